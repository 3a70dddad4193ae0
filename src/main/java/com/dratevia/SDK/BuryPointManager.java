package com.dratevia.SDK;

import android.content.Context;

import java.util.ArrayList;

/**
 * Process-wide set-up of event tracking. The setters only store their values and return this for
 * chaining; start installs the crash handler and keeps the reporter that Analytics forwards to.
 */
public class BuryPointManager {

    private static final BuryPointManager instance = new BuryPointManager();

    /**
     * Stored only; nothing reads them yet.
     */
    private long maxFileSize;
    private String logDir;
    private boolean enabled;
    private CrashLogReporter crashLogReporter;
    /**
     * The reporter kept by start, or null before start or when tracking is disabled.
     */
    private volatile CrashReporter reporter;

    private BuryPointManager() {
    }

    public static BuryPointManager getInstance() {
        return instance;
    }

    public BuryPointManager setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public BuryPointManager setLogDir(Context context, String logDir) {
        this.logDir = logDir;
        return this;
    }

    public BuryPointManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public BuryPointManager setCrashLogReporter(CrashLogReporter crashLogReporter) {
        this.crashLogReporter = crashLogReporter;
        return this;
    }

    /**
     * When enabled, installs the reporter as the uncaught-exception reporter and keeps it for
     * Analytics. Otherwise nothing is reported.
     */
    public void start(Context context) {
        if (!enabled) {
            return;
        }
        CrashHandler.getInstance().setReporter(crashLogReporter);
        reporter = crashLogReporter;
    }

    CrashReporter getReporter() {
        return reporter;
    }

    /**
     * Moves the queued events into the database.
     */
    public void flush() {
        EventReporter.flushEvents();
    }

    /**
     * Not written yet: the rows are not sent to EndpointConfig.logEndpoint and stay in
     * BuryingPointTable.
     */
    public void upload(ArrayList rows) {
    }
}
