/*
 * Checks that an uncaught exception reaches the SDK's crash reporter first and is then passed on
 * to whatever default handler was installed before the SDK took over. The order matters because
 * the earlier handler may end the process.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashIsReportedThenHandedToTheEarlierDefaultHandler() throws Exception {
        List<String> heard = new ArrayList<>();
        // The host's handler (on a device the one that ends the process) is in place before the SDK's.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> heard.add("default " + e.getMessage()));
        // A reporter that only records crashes, so the test sees the order of calls without
        // touching storage or the network.
        CrashHandler.getInstance().setReporter(new CrashReporter() {
            public void reportEvent(String matchCode, Map info, int eventType) { }
            public void reportApm(String matchCode, Map info, int eventType, long duration) { }
            public void reportCrash(Throwable e, String threadName, String stackTrace) { heard.add("report " + e.getMessage()); }
        });

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // The report must come before the hand-off. The other order would lose the report if the
        // earlier handler ends the process.
        assertEquals("[report boom, default boom]", heard.toString());
    }
}
