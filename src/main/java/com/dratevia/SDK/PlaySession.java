/*
 * Singleton holding one timestamp. start sets it to the current wall-clock milliseconds and reset
 * sets it to zero, both under the instance lock.
 */
package com.dratevia.SDK;

import android.content.Context;

/**
 * Marks the start of the current splash play.
 */
public class PlaySession {
    private static final PlaySession instance = new PlaySession();

    /**
     * Zero means no play is marked.
     */
    private long startTime;

    private PlaySession() {
    }

    public static PlaySession getInstance() {
        return instance;
    }

    /**
     * Clears the mark of the previous play.
     */
    public synchronized void reset() {
        startTime = 0;
    }

    /**
     * Marks a splash play as started now.
     */
    public synchronized void start(Context context) {
        startTime = System.currentTimeMillis();
    }
}
