package com.dratevia.SDK;

/**
 * Start-up hook called at the end of startWithAppID(). It makes the first server call, active or
 * config, off the caller's thread.
 */
class SdkStarter {
    private static final SdkStarter instance = new SdkStarter();

    static SdkStarter getInstance() {
        return instance;
    }

    void start() {
        new Thread() {
            @Override
            public void run() {
                Centrixlink.sharedInstance().checkFirstLaunch();
            }
        }.start();
    }
}
