/*
 * Forwards events and timed APM records to the CrashReporter that BuryPointManager holds at the
 * moment of each call. The reporter is read fresh every time, so events sent before start are lost
 * rather than queued.
 */
package com.dratevia.SDK;

import java.util.Map;

/**
 * Static entry points for tracking events. They forward to the reporter that
 * BuryPointManager.start kept; before that, or when tracking is off, events are dropped. No
 * method here throws.
 */
public class Analytics {

    private Analytics() {
    }

    /**
     * Same as reportEvent.
     */
    public static void report(String tag, Map info, int code) {
        reportEvent(tag, info, code);
    }

    public static void reportEvent(String tag, Map info, int code) {
        try {
            CrashReporter reporter = BuryPointManager.getInstance().getReporter();
            if (reporter != null) {
                reporter.reportEvent(tag, info, code);
            }
        } catch (Throwable e) {
            // A failing reporter is logged and swallowed, so tracking never breaks the calling
            // code.
            Logger.error("Analytics", "reportEvent failed: " + e);
        }
    }

    /**
     * Reports an APM event that took ms milliseconds.
     */
    public static void record(String tag, Map info, int code, long ms) {
        try {
            CrashReporter reporter = BuryPointManager.getInstance().getReporter();
            if (reporter != null) {
                // ms goes through unchanged as the reporter's duration argument.
                reporter.reportApm(tag, info, code, ms);
            }
        } catch (Throwable e) {
            Logger.error("Analytics", "record failed: " + e);
        }
    }
}
