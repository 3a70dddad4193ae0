/*
 * Download task for end card files whose attempts come from the SDK config's video retry count; as
 * a RetryPolicy it asks for another run while attempts remain, and giveUp cancels the task, which
 * always sends the failure callback.
 */
package com.dratevia.SDK.download;

import android.content.Context;

import com.dratevia.SDK.SdkConfig;

/**
 * Downloading end card files
 */

class EndCardDownloader extends DownloadTask implements DownloadExecutor.RetryPolicy {

    public EndCardDownloader(Context context, DownloadRequest request, DownloadListener listener, boolean overwrite) {
        super(context, request, listener, overwrite);
        SdkConfig config = SdkConfig.getInstance();
        setRetryCount(config.getLoadvideoRetryTimes());
    }

    @Override
    public boolean shouldRetry() {
        return getRetryCount() > 0;
    }

    @Override
    public void giveUp() {
        cancel();
    }

    @Override
    public String toString() {
        return "DownloadSplash: Retry Count =" + getRetryCount();
    }
}
