/*
 * Picks the DownloadTask subclass for an ad type; all three take their starting retry count from
 * the same config value.
 */
package com.dratevia.SDK.download;

import android.content.Context;

import com.dratevia.SDK.FileAdType;

public class DownloadTaskFactory {

    public static DownloadTask create(FileAdType type, Context context, DownloadRequest request, DownloadListener listener, boolean overwrite) {
        DownloadTask task = null;
        // Types without a case return null, and a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case FILE_AD_VIDEO_TYPE:
                task = new VideoDownloader(context, request, listener, overwrite);
                break;
            case FILE_AD_ENDCARD_TYPE:
                task = new EndCardDownloader(context, request, listener, overwrite);
                break;
            case FILE_AD_SPLASHIMG_TYPE:
                task = new SplashDownloader(context, request, listener, overwrite);
                break;
        }
        return task;
    }
}
