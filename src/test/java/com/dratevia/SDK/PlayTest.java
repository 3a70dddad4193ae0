/*
 * Plays ads through the real screen against a local server that sets a play interval of 1 s. The
 * first test plays a preloaded ad to its end, checks each quartile tracking request, the end
 * card's SSL handling, the close and its extras, then the refusal inside the play interval. The
 * second builds an ad from inline VAST and checks which progress and skip trackers fire. The SDK
 * and the stub server are shared between the two tests, which run in name order.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.SslErrorHandler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK is one per JVM: the job test runs first on a fresh start, the rule test reuses it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Shared by both tests; null until started() runs for the first time.
     */
    private static StubServer stub;

    /**
     * Starts the stub and the SDK only once. The play interval property is set before the stub is
     * created so the server hands out the 1-second interval.
     */
    private static Centrixlink started() throws Exception {
        Centrixlink sdk = Centrixlink.sharedInstance();
        if (stub == null) {
            System.setProperty("STUB_PLAY_INTERVAL", "1");
            stub = new StubServer();
            assertTrue(sdk.startWithAppID(Robolectric.buildActivity(Activity.class).setup().get(), "app-1", "key-1"));
        }
        return sdk;
    }

    /**
     * Polls up to 200 × 50 ms for a preloaded ad. It does not fail on timeout; the isAdPlayable
     * assertion that follows does.
     */
    private static void waitForPreloadedAd() {
        for (int i = 0; i < 200 && AdPreloadManager.getInstance().getNextAd() == null; i++) {
            StubServer.idle(50);
        }
    }

    @Test
    public void a_playRunsToTheCloseAndTheNextPlayWaitsForThePlayInterval() throws Exception {
        Centrixlink sdk = started();
        AdScreen.Events events = new AdScreen.Events();
        sdk.addEventListeners(events);
        waitForPreloadedAd();
        assertTrue(sdk.isAdPlayable());

        sdk.playAD(Robolectric.buildActivity(Activity.class).setup().get());
        AdScreen screen = new AdScreen(sdk);
        screen.playVideoToEnd();
        // Each checkpoint must reach the server as its own tracking request within 5 s.
        for (String event : new String[] {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertTrue(event, StubServer.waitFor(5000, "GET /track/" + event + "?id="));
        }
        // A certificate error on the end card cancels its load, with nothing to continue past.
        AdWebView card = screen.find(AdWebView.class);
        final List<String> ssl = new ArrayList<>();
        // The error argument is null; the client must still call cancel and never proceed.
        shadowOf(card).getWebViewClient().onReceivedSslError(card, new SslErrorHandler() {
            public void proceed() { ssl.add("proceed"); }
            public void cancel() { ssl.add("cancel"); }
        }, null);
        assertEquals(Arrays.asList("cancel"), ssl);
        ImageView close = screen.find(ImageView.class);
        // The close button's image must be a real bitmap, loaded from assets.
        assertNotNull("close button art from assets", ((BitmapDrawable) close.getDrawable()).getBitmap());
        close.performClick();
        // Idling the main looper delivers the close to listeners before the checks.
        StubServer.idle(0);
        assertEquals(Arrays.asList("WillShow", "DidShow", "Close"), events.seen);
        // The extras report that the video played to the end and that there was no click.
        assertEquals(true, events.closeExtras.get("playFinished"));
        assertEquals(false, events.closeExtras.get("isClick"));
        assertTrue(screen.activity.isFinishing());

        // Refused within the play interval (1 s from the stand-in), accepted after it.
        assertFalse(sdk.isAdPlayable());
        assertEquals(PlayErrorCode.PLAYAD_TIME_NOT_ALLOW.getCode(), events.error.getErrorCode());
        // Sleeping 1100 ms passes the 1 s interval; a new ad must also be preloaded before play is
        // allowed again.
        Thread.sleep(1100);
        waitForPreloadedAd();
        assertTrue(sdk.isAdPlayable());
        sdk.playAD(Robolectric.buildActivity(Activity.class).setup().get());
        // Only the start of the new play is checked, by its last event.
        assertEquals("WillShow", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void b_trackingUrlsFireOnExactCheckpointsAndCarryThePlayTime() throws Exception {
        Centrixlink sdk = started();
        String t = stub.base + "/track/rule-";
        // The VAST sets quartile and midpoint trackers and a skip tracker whose URL holds the
        // play-time macro; its skip offset is 5.
        String vast = "<VAST version=\"3.0\"><Ad id=\"rule\"><InLine><AdSystem>rule</AdSystem>"
                + "<Impression>" + t + "impression</Impression><Creatives><Creative><Linear skipoffset=\"5\"><TrackingEvents>"
                + "<Tracking event=\"firstQuartile\">" + t + "q1</Tracking><Tracking event=\"midpoint\">" + t + "mid</Tracking>"
                + "<Tracking event=\"skip\">" + t + "skip?ms={_PLAYMSEC_}</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>";
        AdItem ad = AdItem.fromRtbResponse(new JSONObject().put("adm", vast), null);
        // Setting the ad directly makes it current without preloading or showing it.
        sdk.getAdManager().setCurrentAd(ad);

        // Progress 0.26 is past a quarter but not exactly on it, so the firstQuartile tracker must
        // not fire; 0.5 is exactly the midpoint and must.
        sdk.sendProgressUrls(0.26f);
        sdk.sendProgressUrls(0.5f);
        assertTrue(StubServer.waitFor(5000, "GET /track/rule-mid"));
        // The extra 200 ms gives a late q1 request time to arrive before its count is checked as
        // zero.
        StubServer.idle(200);
        assertEquals(0, StubServer.count("/track/rule-q1"));

        // 2.5 seconds of play is sent as milliseconds in the macro: 2.5 × 1000 gives "2500.0", a
        // float's text.
        sdk.sendEventUrls(ad, AdEventType.AD_EVENT_TYPE_Skip, 2.5f);
        assertTrue(StubServer.waitFor(5000, "GET /track/rule-skip?ms=2500.0"));
    }
}
