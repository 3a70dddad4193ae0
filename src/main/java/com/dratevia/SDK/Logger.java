/*
 * Every public method maps to one log level and calls print. print builds the text, writes it with
 * Log.println and mirrors it to Centrixlink's debug callback. Several names are aliases of the
 * same level: d, log and logDebug equal debug; e and logError equal error; logInfo and logWarn
 * equal info and warn.
 */
package com.dratevia.SDK;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. The message goes through String.format only when
 * arguments are given, and the raw text is logged when formatting fails. When debug is enabled on
 * Centrixlink, the text is also passed to its DebugLogCallBack. No method here throws.
 */
public class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg, Object... args) {
        print(Log.VERBOSE, tag, msg, null, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, null, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, null, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, null, args);
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, null, args);
    }

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, null, args);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, null, args);
    }

    public static void log(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, null, args);
    }

    public static void logDebug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, null, args);
    }

    public static void logInfo(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, null, args);
    }

    public static void logWarn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, null, args);
    }

    public static void logError(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, null, args);
    }

    /**
     * Logs at error level with the stack trace of t appended.
     */
    public static void logException(String tag, String msg, Throwable t, Object... args) {
        print(Log.ERROR, tag, msg, t, args);
    }

    /**
     * Same as logException.
     */
    public static void logThrowable(String tag, String msg, Throwable t, Object... args) {
        print(Log.ERROR, tag, msg, t, args);
    }

    private static void print(int priority, String tag, String msg, Throwable t, Object... args) {
        try {
            // String.valueOf turns a null message into the text null instead of failing.
            String text = String.valueOf(msg);
            // Without arguments the text is kept as is, so a message with % signs logs unchanged.
            // With arguments, logInfo(t, "%d items", 3) logs 3 items.
            if (args != null && args.length > 0) {
                try {
                    text = String.format(text, args);
                } catch (Exception e) {
                    // A format that does not match its arguments is logged as the raw text.
                }
            }
            if (t != null) {
                // The stack trace is added after formatting, so % signs in it are never read as
                // format specifiers.
                text = text + "\n" + Log.getStackTraceString(t);
            }
            // A null tag is logged as the text null.
            Log.println(priority, String.valueOf(tag), text);
            // Looked up only after the platform log is written, so a failing sharedInstance never
            // loses the Logcat line.
            Centrixlink centrixlink = Centrixlink.sharedInstance();
            if (centrixlink.isDebugEnable()) {
                DebugLogCallBack callBack = centrixlink.getDebugCallBack();
                if (callBack != null) {
                    // The callback receives the final text and the android.util.Log priority, for
                    // example Log.WARN for warn.
                    callBack.onLogMessage(text, priority);
                }
            }
        } catch (Throwable ignored) {
            // Logging must never break the caller.
        }
    }
}
