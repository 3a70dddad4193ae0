package com.dratevia.SDK;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dratevia.example.ExampleActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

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
        HttpServer server = AdServer.start(0, new File("stubs/adserver/creatives"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Intent intent = new Intent().putExtra("server", base);
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        runUntil(20000, "/ssp/ad");

        // The app starts again, as in a new process: the stored UDID makes it send config.
        Centrixlink.sharedInstance().setInitialized(false);
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        runUntil(20000, "/api/config/");
        server.stop(0);
    }

    /** Lets the SDK work, running the main looper, until the stand-in has seen the request. */
    static void runUntil(long millis, String request) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && AdServer.REQUESTS.stream().noneMatch(l -> l.contains(request))) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
