/*
 * Analytics calls reportEvent and reportApm on the instance that BuryPointManager.start keeps.
 */
package com.dratevia.SDK;

import java.util.Map;

/**
 * Receives tracking events, APM events and uncaught crashes.
 */
public interface CrashReporter {

    void reportEvent(String matchCode, Map info, int eventType);

    void reportApm(String matchCode, Map info, int eventType, long duration);

    void reportCrash(Throwable e, String threadName, String stackTrace);
}
