/*
 * Download task for video files that starts with the config's video retry count; the executor
 * repeats it while the count stays above zero, and giveUp cancels it with a failure callback.
 */
package com.dratevia.SDK.download;

import android.content.Context;

import com.dratevia.SDK.SdkConfig;

class VideoDownloader extends DownloadTask implements DownloadExecutor.RetryPolicy {

    public VideoDownloader(Context context, DownloadRequest request, DownloadListener listener, boolean overwrite) {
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
        return "DownloadVideo: Retry Count =" + getRetryCount();
    }
}
