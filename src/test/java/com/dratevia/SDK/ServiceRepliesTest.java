/*
 * Tests replies from the ad service that the preload, active and report callbacks must handle
 * without stalling or crashing. After the SDK has started and fetched its first video, the preload
 * callback is built directly and fed hand-made bids from `bid`, and `stored` polls the ad table
 * for the reply's request id. The report case uses its own local server, which stores a new event
 * while the report is in flight. The test then checks that only the rows the report sent are
 * deleted.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Replies of the ad service that the callbacks of the preload, active and report calls must still handle. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRepliesTest {

    @Test
    public void evictListsErrorsAndOddStatusesStillEndTheirCalls() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();
        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        // Waiting for the video download means the startup preload has run before hand-made
        // replies are fed in.
        assertTrue(StubServer.waitFor(10000, "GET /media/video.mp4?requestID="));
        RequestListener preload = new PreloadApiModel(sdk).createCallback();

        // An empty evict list: the reply's ad is still loaded.
        preload.onSuccess(bid(stub, "r-empty", "[]"));
        assertTrue(stored("r-empty"));

        // An evict list while no ad is stored: the reply's ad is still loaded.
        DbManager.getInstance(sdk.getContext()).deleteAll(AdItem.class, null);
        // Waits until the ad table is empty, so the evict list names an ad that is not stored.
        ResendTest.waitForRows(AdItem.class, 0);
        preload.onSuccess(bid(stub, "r-none", "[{\"campaignID\":1,\"expireTime\":0}]"));
        assertTrue(stored("r-none"));

        // A failed preload with an empty error body still ends the round.
        sdk.setAdReady(true);
        preload.onError(new Error(""));
        assertFalse(sdk.isAdReady());

        // A failed active call whose body has an empty status is no retry, and no crash.
        new ActiveApiModel(sdk).createCallback().onError(new Error("{\"status\":\"\"}"));
        StubServer.idle(100);

        // A report's success deletes the rows it sent, not one stored while it was in flight.
        AtomicBoolean served = new AtomicBoolean();
        HttpServer report = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        report.createContext("/", ex -> {
            // The new row is written while the report request is open, before the reply is sent.
            store("http://h/later");
            byte[] out = "{\"status\":\"1000\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
            served.set(true);
        });
        report.start();
        // Points reports at this server rather than the SDK's configured endpoint.
        EndpointConfig.reportEndpoint = "http://127.0.0.1:" + report.getAddress().getPort() + "/report";
        store("http://h/sent");
        new ReportRequestManager(sdk).reportStoredEvents();
        // Up to 200 × 50 ms = 10 s for the report to be served.
        for (int i = 0; i < 200 && !served.get(); i++) {
            StubServer.idle(50);
        }
        // Extra time for the success callback's deletes to finish after the reply.
        StubServer.idle(500);
        // Rows print as maps, so only the row stored mid-flight should remain.
        assertEquals("[{trackingUrl=http://h/later}]", ResendTest.rows(VideoAdEvent.class).toString());
        report.stop(0);
        stub.stop();
    }

    private static void store(String url) {
        VideoAdEvent event = new VideoAdEvent();
        event.setTrackingUrl(url);
        // A null callback: the insert's result is not awaited here, and `stored`/`rows` polling or
        // later steps observe it.
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(event, null);
    }

    /** Idles until an ad of the given request id is downloaded and stored. */
    private static boolean stored(String id) {
        long end = System.currentTimeMillis() + 10000;
        // A substring match on the rows' text, so an id that appears inside another value also
        // counts.
        while (!ResendTest.rows(AdItem.class).toString().contains(id) && System.currentTimeMillis() < end) {
            StubServer.idle(50);
        }
        return ResendTest.rows(AdItem.class).toString().contains(id);
    }

    /** The stand-in's bid for a new request id, as the preload callback gets it, with the given evict list. */
    private static JSONObject bid(StubServer stub, String id, String evict) throws Exception {
        // POSTs a bid request with the new id to the local server's "/ssp/ad" path and reads its
        // JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(stub.base + "/ssp/ad").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id\":\"" + id + "\",\"imp\":[{\"video\":{}}]}").getBytes(StandardCharsets.UTF_8));
        }
        // The `\A` delimiter makes the Scanner return the whole body as one token.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Adds the request id and evict list fields that the preload callback reads from a reply.
        return reply.put("request_params", new JSONObject().put("requestId", id)).put("evictCampaignIds", new JSONArray(evict));
    }
}
