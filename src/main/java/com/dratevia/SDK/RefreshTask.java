package com.dratevia.SDK;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that repeats the first-launch check while the network is connected. It holds
 * Centrixlink weakly, so the timer does not keep it alive.
 */
public class RefreshTask extends TimerTask {

    private WeakReference<Centrixlink> centrixlinkRef;
    private long periodMillis;

    public RefreshTask(Centrixlink centrixlink, long periodMillis){
        if (centrixlink != null)
            centrixlinkRef = new WeakReference<>(centrixlink);
        this.periodMillis = periodMillis;
    }

    @Override
    public void run() {
        // Without the SDK object (never given, or collected) there is nothing to check, but the
        // timer keeps running.
        Centrixlink centrixlink = centrixlinkRef == null ? null : centrixlinkRef.get();
        if (centrixlink != null && NetworkUtils.isNetworkConnected(centrixlink.getContext()))
            centrixlink.checkFirstLaunch();
        // reschedule when the configured refresh interval (in seconds) has changed
        if (this.periodMillis!=SdkConfig.getInstance().getConfigRefreshInterval()*1000){
            // Cancels this task so the old period stops firing. A new Timer then takes over with
            // the new interval: 30 s gives 30000 ms as both delay and period.
            this.cancel();
            Timer timer = new Timer();
            timer.schedule(new RefreshTask(centrixlink,SdkConfig.getInstance().getConfigRefreshInterval()*1000),
                    SdkConfig.getInstance().getConfigRefreshInterval()*1000,
                    SdkConfig.getInstance().getConfigRefreshInterval()*1000);
        }
    }
}
