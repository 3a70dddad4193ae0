/*
 * Tests the preloaded-ad cache. A preload reply is stored under its request ID once its video is
 * downloaded. With a cache limit of one, inserting a higher-scored ad pushes the earlier ad out
 * and deletes its video file. Start-up preloading is allowed to settle and the cache is emptied
 * first, so only the ads this test adds are counted.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void aPreloadVideosAdIsStoredUnderItsRequestIdAndTheCacheKeepsTheTopAds() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Centrixlink.sharedInstance().startWithAppID(activity, "app-1", "key-1"));
        AdPreloadManager preload = AdPreloadManager.getInstance();
        // Start-up preloads twice; once both downloads ended and the stored ad is listed, empty the cache.
        for (int i = 0; i < 200 && (StubServer.count("GET /media/video.mp4") < 2 || preload.isDownloading()
                || preload.getAdList().isEmpty()); i++) {
            // Each pass idles the looper for 50 ms, so the wait lasts at most 200 × 50 ms = 10 s.
            StubServer.idle(50);
        }
        // The extra 300 ms lets work queued after the last download finish before the cache is
        // cleared, so it cannot refill the list afterwards.
        StubServer.idle(300);
        preload.clearAdCache(activity);
        // A cache top of 1 means the list holds one ad, so each new ad must compete for that
        // single place.
        SdkConfig.getInstance().setCacheTop(1);

        // The reply carries a request ID and one bid whose video is served by the stub;
        // handlePreloadResponse downloads it before the ad shows up in the list.
        preload.handlePreloadResponse(new JSONObject().put("requestID", "r1")
                .put("preloadVideos", new JSONArray().put(VastTest.bid("5", stub.base + "/media/video.mp4"))));
        for (int i = 0; i < 200 && preload.getAdList().isEmpty(); i++) {
            StubServer.idle(50);
        }
        AdItem r1 = preload.getAdList().get(0);
        assertEquals("r1", r1.getRequestId());
        // The ad is only listed after its download has completed.
        assertTrue(r1.isDownloaded());

        // A better-scored ad takes the only place; the ad it pushes out loses its row and files.
        AdItem top = VastTest.ad("5");
        top.setCampaignId(7);
        // Score 9 beats the ad already stored, which is what lets it take the only place.
        top.setScore(9);
        preload.insertAd(top);
        // The evicted ad's files are removed off the calling thread, so the test waits until its
        // video file is gone.
        for (int i = 0; i < 200 && r1.getVideoFile().exists(); i++) {
            StubServer.idle(50);
        }
        StubServer.idle(300);
        // The list still holds one ad, and it is the new one, campaign 7.
        assertEquals(1, preload.getAdList().size());
        assertEquals(7, preload.getAdList().get(0).getCampaignId());
        assertFalse(r1.getVideoFile().exists());
        stub.stop();
    }
}
