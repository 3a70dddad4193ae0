/*
 * Reloads stored expose items first, then tracking events, on its own thread.
 */
package com.dratevia.SDK;

/**
 * Runs after each active or config success, once the UDID and endpoints are known: resends the
 * stored expose items and tracking events.
 */
class ConfigUpdateTask extends Thread {
    /**
     * Passed in rather than looked up, so the task acts on the instance that created it.
     */
    private final Centrixlink centrixlink;

    ConfigUpdateTask(Centrixlink centrixlink) {
        this.centrixlink = centrixlink;
    }

    @Override
    public void run() {
        centrixlink.loadExposeItems();
        centrixlink.loadTrackingEvents();
    }
}
