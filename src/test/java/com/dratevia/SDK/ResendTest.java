/*
 * Tests that failed splash impressions and failed tracking URLs are saved to the database, kept
 * while offline, and resent and deleted once the service answers again. `rows` reads a whole table
 * through `DbManager.findAll`, and `waitForRows` polls it, idling in 50 ms steps for up to 10 s,
 * until it has the expected row count. The main test stops the server, triggers both sends, checks
 * the saved rows, checks that removals for unloaded tokens keep those rows, then restarts the ad
 * server on the same port and waits for the resends and the empty tables.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratevia.SDK.orm.SaveDefaultTrackDataItem;
import com.dratevia.SDK.orm.SaveExposeDataItem;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    static List<Map> rows(Class<?> table) {
        final List<Map> rows = new ArrayList<>();
        // `rows` is read as soon as `findAll` returns, so the list is only complete if the
        // callback has run by then; an error leaves it empty.
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findAll(table, new DbCallback() {
            public void onSuccess(Object result) { rows.addAll((List<Map>) result); }
            public void onError(Error error) { }
        }, true);
        return rows;
    }

    /** Idles until the table holds the given number of rows, then returns them. */
    static List<Map> waitForRows(Class<?> table, int count) {
        long end = System.currentTimeMillis() + 10000;
        // Each check runs a fresh query. The result after the deadline is returned even if the
        // count is still wrong, so callers must assert it.
        while (rows(table).size() != count && System.currentTimeMillis() < end) {
            StubServer.idle(50);
        }
        return rows(table);
    }

    @Test
    public void anImpressionErrorBeforeItsBodyIsBuiltIsNoCrash() {
        // SplashImpressionRequest reports onError(null) when building fails, before the body is set.
        new SplashAdManager(Centrixlink.sharedInstance()).new SplashResponseCallback().onError(null);
    }

    @Test
    public void failedTrackingAndImpressionAreStoredThenResentAndDeleted() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = SplashTest.startWithCachedSplash();
        Centrixlink sdk = Centrixlink.sharedInstance();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the preload to fill the ad list before taking its first ad.
        while (AdPreloadManager.getInstance().getAdList().isEmpty() && System.currentTimeMillis() < end) {
            StubServer.idle(50);
        }
        AdItem video = AdPreloadManager.getInstance().getAdList().get(0);
        // The first tracking URL is the impression URL that should be saved when sending fails.
        String impressionUrl = video.getTrackingUrls().get(0);

        // Offline: the splash impression and the video's impression URL fail and are stored.
        stub.stop();
        sdk.playSplashAD(activity, new SplashTest.Recorder());
        sdk.sendAdTrackingUrls(video);
        List<Map> exposes = waitForRows(SaveExposeDataItem.class, 1);
        List<Map> tracks = waitForRows(SaveDefaultTrackDataItem.class, 1);
        assertEquals(1, exposes.size());
        assertEquals(impressionUrl, tracks.get(0).get("trackingURL"));

        // A success for a token not loaded from the table leaves its row.
        sdk.removeExposeItem((String) exposes.get(0).get("token"));
        sdk.removeTrackingEvent((String) tracks.get(0).get("time"));
        assertEquals(1, rows(SaveExposeDataItem.class).size());
        assertEquals(1, rows(SaveDefaultTrackDataItem.class).size());

        // Back online: the next config success resends both, and their rows go.
        AdServer.REQUESTS.clear();
        // Restarts the ad server on the port taken from `stub.base`, so the SDK's configured
        // endpoint reaches it again.
        AdServer.start(new URI(stub.base).getPort(), new File("stubs/adserver/creatives"));
        // Starting the config call is what triggers the resend of saved rows.
        sdk.checkFirstLaunch();
        assertTrue(StubServer.waitFor(10000, "POST /api/impressionSplashAD/app-1?timestamp="));
        // Cutting the URL at "/track/" keeps its path and query, so the wait matches the GET
        // whatever host the URL names.
        assertTrue(StubServer.waitFor(10000, "GET " + impressionUrl.substring(impressionUrl.indexOf("/track/"))));
        assertEquals(0, waitForRows(SaveExposeDataItem.class, 0).size());
        assertEquals(0, waitForRows(SaveDefaultTrackDataItem.class, 0).size());
    }
}
