/*
 * Tests splash playback and holds helpers the other splash tests share. `Recorder` logs listener
 * callbacks as strings, in order, so tests can compare the whole sequence at once.
 * `startWithCachedSplash` starts the SDK, waits for the splash preload and image download, then
 * polls the "splash" preferences until "splash_adid" is set. The test shows a cached splash,
 * advances main-looper time to check it closes within 2 to 4 s, and then waits for the impression,
 * tracking and status requests.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Records the listener's callbacks by name, failures with their code. */
    static class Recorder implements SplashADEventListener {
        final List<String> heard = new ArrayList<>();

        public void centrixlinkSplashADDidShow(Map m) { heard.add("DidShow"); }
        public void centrixlinkSplashADAction(Map m) { heard.add("Action"); }
        /**
         * Failures are logged with their numeric error code so tests can match specific refusals.
         */
        public void centrixlinkSplashADShowFail(AD_PlayError e) { heard.add("ShowFail " + e.getErrorCode()); }
        public void centrixlinkSplashADClosed(Map m) { heard.add("Closed"); }
        public void centrixlinkSplashADSkip(Map m) { heard.add("Skip"); }
    }

    /** Starts the SDK against a running stand-in and waits until a splash image is downloaded and recorded. */
    static Activity startWithCachedSplash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Centrixlink.sharedInstance().startWithAppID(activity, "app-1", "key-1"));
        assertTrue(StubServer.waitFor(10000, "POST /api/preloadSplashAD/app-1?timestamp="));
        assertTrue(StubServer.waitFor(10000, "GET /media/splash.png?requestID="));
        long end = System.currentTimeMillis() + 10000;
        // Polls in 50 ms steps for up to 10 s; the activity is returned even on timeout, so a
        // missing splash shows up only in the caller's asserts.
        while (activity.getSharedPreferences("splash", Context.MODE_PRIVATE).getString("splash_adid", "").isEmpty()
                && System.currentTimeMillis() < end) {
            StubServer.idle(50);
        }
        return activity;
    }

    @Test
    public void preloadedSplashShowsForItsTimeThenCloses() throws Exception {
        new StubServer();
        Activity activity = startWithCachedSplash();
        Recorder listener = new Recorder();

        Centrixlink.sharedInstance().playSplashAD(activity, listener);
        // The show callback fires during the `playSplashAD` call itself, before any looper time
        // passes.
        assertEquals("[DidShow]", listener.heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s of main-looper time the splash is still up.
        assertEquals("[DidShow]", listener.heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // By 4 s it has closed.
        assertEquals("[DidShow, Closed]", listener.heard.toString());
        assertTrue(StubServer.waitFor(10000, "POST /api/impressionSplashAD/app-1?timestamp="));
        assertTrue(StubServer.waitFor(10000, "GET /track/splash-impression?x="));
        assertTrue(StubServer.waitFor(10000, "POST /api/reportSplashADStatus/app-1?timestamp="));
    }
}
