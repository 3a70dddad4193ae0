package com.dratevia.SDK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import stubs.adserver.AdServer;

/**
 * Starts the stand-in ad server from stubs/ on a free port and points the SDK's two addresses at it.
 */
public final class StubServer {
    private final HttpServer server;
    public final String base;

    public StubServer() throws IOException {
        server = AdServer.start(0, new File("stubs/adserver/creatives"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Centrixlink.apiEndpoint = base + "/api/";
        Centrixlink.adEndpoint = base + "/ssp/ad";
    }

    /** Runs the main looper until the stand-in has seen a request line containing every part. */
    public static boolean waitFor(long millis, String... parts) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (count(parts) > 0) {
                return true;
            }
            idle(50);
        }
        return false;
    }

    public static int count(String... parts) {
        int n = 0;
        for (String line : AdServer.REQUESTS) {
            boolean all = true;
            for (String p : parts) {
                all &= line.contains(p);
            }
            if (all) {
                n++;
            }
        }
        return n;
    }

    /** Lets background work run for a while, handling what it posts to the main looper. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        server.stop(0);
    }
}
