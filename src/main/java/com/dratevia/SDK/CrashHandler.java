/*
 * Process-wide uncaught-exception handler that records a crash before letting the usual handling
 * end it. The handler that was default when this class loaded is kept, and setReporter installs
 * this singleton in its place. On a crash it writes the stack trace, and again each cause's trace,
 * into one string, hands it to the reporter, waits, and then passes the crash on to the kept
 * handler.
 */
package com.dratevia.SDK;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read during class initialization, before any setReporter call can run, so it holds the
     * earlier default and not this handler.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();
    private static CrashHandler instance = new CrashHandler();
    private CrashReporter reporter;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * The reporter is set before the handler is installed because uncaughtException calls it
     * without a null check.
     */
    public void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A null throwable goes straight to the earlier handler; with no earlier handler it is
        // only logged.
        if (e == null && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else if (e != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            // The marker line is prefixed so the stored trace can be told apart in the saved
            // event.
            String stackTrace = "↓↓↓↓exception↓↓↓↓\n" + stringWriter.toString();
            reporter.reportCrash(e, "CrashHandler", stackTrace);
            try {
                // Holds the crashing thread for one second after the report call.
                Thread.sleep(1000
                );
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The earlier default then ends the process as it would without this handler.
            if (defaultHandler != null)
                defaultHandler.uncaughtException(t, e);
        } else
            Logger.e("CrashHandler", ErrorCode.LOGREPORT_ERROR_CRASH_THREAD_NULL.toString());
    }
}
