/*
 * Checks that analytics reach storage and then the server: an event reported after start-up is
 * queued in memory, written to the database when the activity pauses, joined by a crash row from
 * an uncaught exception, and uploaded and deleted on the next start. A second test checks that the
 * debug callback hears formatted log lines only while debug is enabled. Both tests share the
 * process-wide Centrixlink instance. The helpers poll the database through DbManager while the
 * main looper is idled.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.dratevia.SDK.orm.BuryPointDataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    @Test
    public void eventsAndACrashAreStoredOnPauseAndUploadedAfterActivation() throws Exception {
        StubServer stub = new StubServer();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Centrixlink sdk = Centrixlink.sharedInstance();
        assertTrue(sdk.startWithAppID(controller.get(), "app-1", "key-1"));
        // The session start must be acknowledged first, so the event below is reported to an SDK
        // that has already started.
        assertTrue(StubServer.waitFor(10000, "POST /api/sessionStart/app-1"));

        Analytics.reportEvent("test", Collections.singletonMap("k", "v"), 3);
        // The event first sits in the in-memory tracking list; the database is checked only after
        // pause, so a row seen there comes from the pause flush.
        assertTrue(waitUntil(() -> sdk.getTrackingList().stream().anyMatch(i -> ((BuryPointDataItem) i).getEventType() == 3)));
        controller.pause();
        // The map {"k":"v"} is expected in the row's info column as its JSON text.
        assertTrue(waitUntil(() -> hasRow(3, "{\"k\":\"v\"}")));

        // An uncaught crash goes through CrashHandler to CrashLogReporter: a type-0 row, flushed at once.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        assertTrue(waitUntil(() -> hasRow(0, "IllegalStateException: boom")));

        // The next activation (config on a second start) uploads the rows and deletes them.
        AdServer.REQUESTS.clear();
        controller.resume();
        // Clearing the initialised flag is what lets the second startWithAppID run its start-up
        // again instead of returning early.
        sdk.setInitialized(false);
        assertTrue(sdk.startWithAppID(controller.get(), "app-1", "key-1"));
        // Both the log path and a body that opens an events array must appear in one recorded
        // request.
        assertTrue(StubServer.waitFor(10000, "POST /api/log/app-1?timestamp=", "{\"events\":[{"));
        // An empty table after the upload shows the rows were deleted once the server accepted
        // them.
        assertTrue(waitUntil(() -> rows().isEmpty()));
        stub.stop();
    }

    @Test
    public void debugCallbackGetsFormattedLinesOnlyWhileEnabled() {
        // Each line is recorded as its numeric level, a space and the message, so with Log.INFO =
        // 4 the first expected entry reads "4 cLLogEventReport: 7".
        List<String> got = new ArrayList<>();
        Centrixlink sdk = Centrixlink.sharedInstance();
        sdk.setDebugCallBack((message, level) -> got.add(level + " " + message));
        // Debug is still off here, so this call must add nothing to the list.
        sdk.logEvent(7, null);
        sdk.setDebugEnable(true);
        sdk.logEvent(7, null);
        // "%d" does not fit the string argument "x"; the expected list holds the raw "bad %d", so
        // a format that fails is delivered unformatted and does not throw.
        Logger.warn("T", "bad %d", "x");
        sdk.setDebugEnable(false);
        // Debug is off again, so this error must not reach the callback.
        Logger.error("T", "off");
        assertEquals(Arrays.asList(Log.INFO + " cLLogEventReport: 7", Log.WARN + " bad %d"), got);
    }

    /**
     * Polls the condition every 50 ms, idling the main looper between checks, and returns false
     * once more than 10000 ms have passed; it never throws on timeout.
     */
    private static boolean waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            StubServer.idle(50);
        }
        return true;
    }

    private static boolean hasRow(long type, String info) {
        // The type parameter is boxed to a Long, and Long.equals is false for an Integer, so a
        // stored type only matches when it is itself a Long. A null info becomes the text "null"
        // and never matches.
        return rows().stream().anyMatch(r -> r.get("type").equals(type) && String.valueOf(r.get("info")).contains(info));
    }

    private static List<Map> rows() {
        List<Map> rows = new ArrayList<>();
        // The rows are read after findAll returns, so this only sees data if the callback has
        // already run by then; otherwise the list comes back empty.
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findAll(BuryPointDataItem.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                rows.addAll((List<Map>) result);
            }

            @Override
            public void onError(Error error) {
            }
        }, true);
        return rows;
    }
}
