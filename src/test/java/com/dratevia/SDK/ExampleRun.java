/*
 * Drives the example host activity through a whole session against a local ad server. It plays the
 * first ad to its end, taps and closes the end card, shows the splash ad for four seconds, then
 * starts the app again. Progress is marked by waiting for requests reaching the server. Nothing is
 * asserted: the waitFor results are ignored, and two loops have no time limit.
 */
package com.dratevia.SDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.dratevia.example.ExampleActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.adserver.AdServer;

/**
 * Runs the example host app under Robolectric against the stand-in ad service from stubs/.
 * Started by the README's command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port; creatives are served from the given
        // directory.
        HttpServer server = AdServer.start(0, new File("stubs/adserver/creatives"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The example activity reads the server's base URL from this extra.
        Intent intent = new Intent().putExtra("server", base);
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        StubServer.waitFor(20000, "/ssp/ad");

        // The example plays the first playable ad: run its screen through the video, tap the end
        // card, then close it.
        Application application = (Application) Centrixlink.sharedInstance().getContext();
        // This loop has no limit, so the run hangs if the ad screen is never started.
        while (shadowOf(application).peekNextStartedActivity() == null) {
            StubServer.idle(50);
        }
        AdScreen screen = new AdScreen(Centrixlink.sharedInstance());
        screen.playVideoToEnd();
        AdScreen.installViewerFor(base + "/landing");
        screen.tapEndCard(base + "/landing");
        StubServer.idle(50);
        System.out.println("example: tap started " + shadowOf(application).getNextStartedActivity());
        // The close button is only clicked while the screen is still open, since the tap may
        // already have finished it.
        if (!screen.activity.isFinishing()) {
            screen.find(ImageView.class).performClick();
        }
        StubServer.waitFor(20000, "/track/companion-click");

        // Then the splash ad, once its image is cached, shown for its time.
        while (app.getSharedPreferences("splash", Context.MODE_PRIVATE).getString("splash_adid", "").isEmpty()) {
            StubServer.idle(50);
        }
        app.playSplash();
        // Advancing the main looper's clock by 4 s lets the splash run out its display time and
        // report its status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StubServer.waitFor(20000, "/api/reportSplashADStatus/");

        // The app starts again, as in a new process: the stored UDID makes it send config.
        Centrixlink.sharedInstance().setInitialized(false);
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        StubServer.waitFor(20000, "/api/config/");
        server.stop(0);
    }
}
