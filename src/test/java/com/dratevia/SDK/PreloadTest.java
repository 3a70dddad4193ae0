/*
 * Checks that start-up preloads a video ad, downloads its video and end card, and reports
 * playability to listeners before the first-load callback runs, which happens exactly once. Heard
 * is also reused by PlayableTest to collect show failures.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    /** Records what listeners hear: "true"/"false" for playability, the error code for a show failure. */
    static class Heard implements CentrixlinkVideoADListener {
        final List<String> calls = new ArrayList<>();
        public void centrixLinkAdPlayability(boolean adPlayable) { calls.add(String.valueOf(adPlayable)); }
        /**
         * Show failures arrive as a map whose "error" entry holds the AD_PlayError; only its code
         * is kept.
         */
        public void centrixLinkVideoADShowFail(Map error) { calls.add("fail " + ((AD_PlayError) error.get("error")).getErrorCode()); }
        public void centrixLinkVideoADWillShow(Map extras) { }
        public void centrixLinkVideoADDidShow(Map extras) { }
        public void centrixLinkVideoADClose(Map extras) { }
        public void centrixLinkVideoADAction(Map extras) { }
    }

    @Test
    public void startPreloadsAVideoAdUntilItIsPlayable() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();
        Heard heard = new Heard();
        sdk.addEventListeners(heard);
        // The callback is registered before start-up so the first load cannot finish unheard.
        sdk.setFirstLoadCallback(() -> heard.calls.add("first load"));

        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        // The video is fetched with the preload's request ID in the query.
        assertTrue(StubServer.waitFor(10000, "GET /media/video.mp4?requestID="));
        for (int i = 0; i < 200 && !heard.calls.contains("first load"); i++) {
            StubServer.idle(50);
        }
        // The extra 300 ms gives a second first-load call time to appear before the count is
        // checked.
        StubServer.idle(300);
        // The first load ends once, after the downloaded ad is stored and listeners heard it is playable.
        List<String> calls = heard.calls;
        assertEquals(calls.toString(), 1, Collections.frequency(calls, "first load"));
        // Listeners must hear "true" before the first load ends, which places the first load after
        // the ad was stored.
        assertTrue(calls.toString(), calls.contains("true") && calls.indexOf("true") < calls.indexOf("first load"));
        List<AdItem> ads = AdPreloadManager.getInstance().getAdList();
        assertFalse(ads.isEmpty());
        // Both the video and the end-card file must be on disk before the ad counts as playable.
        assertTrue(ads.get(0).getVideoFile().exists());
        assertTrue(ads.get(0).getEndCardFile().exists());
        assertTrue(sdk.isAdPlayable());
        stub.stop();
    }
}
