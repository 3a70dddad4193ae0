/*
 * Runs the SDK's first server call on a new thread, so start-up never blocks the calling thread.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

/**
 * Start-up hook called at the end of startWithAppID(). It makes the first server call off the
 * caller's thread: active while no UDID is stored, since only active returns one, else the
 * first-launch check.
 */
class SdkStarter {
    /**
     * Eagerly created singleton. Each start() spawns a fresh thread, so two calls make two server
     * calls.
     */
    private static final SdkStarter instance = new SdkStarter();

    static SdkStarter getInstance() {
        return instance;
    }

    void start() {
        new Thread() {
            @Override
            public void run() {
                Centrixlink centrixlink = Centrixlink.sharedInstance();
                // The choice is made on the worker thread, from the user ID in the app info at the
                // moment it runs.
                if (TextUtils.isEmpty(centrixlink.getAppInfo().getUserId())) {
                    centrixlink.preloadAds();
                } else {
                    centrixlink.checkFirstLaunch();
                }
            }
        }.start();
    }
}
