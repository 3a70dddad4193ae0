/*
 * Crash reporter that, while SdkConfig has tracking enabled, stores the stack trace under the
 * callbackStack key through the inherited saveEvent, then has BuryPointManager flush straight
 * away.
 */
package com.dratevia.SDK;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashLogReporter extends EventReporter {
    public static final String crashLogFileName = "CrashLog" + CrashLogReporter.todayDate + ".txt";

    private static final String action_callback_stack = "callbackStack";

    public CrashLogReporter(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * synchronized, so crashes on two threads save and flush one at a time.
     */
    @Override
    public synchronized void reportCrash(Throwable e, String threadName, String stackTrace) {
        if (!SdkConfig.getInstance().getEnableTracking()) {
            Logger.debug("upload", "" + SdkConfig.getInstance().getEnableTracking());
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(action_callback_stack, stackTrace);
        saveEvent(eventValue, 0);
        BuryPointManager.getInstance().flush();
    }
}
