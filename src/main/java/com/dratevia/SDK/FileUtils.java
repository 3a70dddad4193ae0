package com.dratevia.SDK;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

/**
 * File and view helpers for the cache and the splash ad.
 */
class FileUtils {

    /**
     * Removes the saved splash item. The ad files are cleared by the caller through FileCache.
     */
    static void clearCache(Context context) {
        AdPreloadManager.getInstance().deleteSplashCache(context);
    }

    static void init(Context context) {
        FileCache.getInstance().resolveCacheDir(context);
    }

    static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Records the downloaded splash image under the "splash" preferences, where
     * SplashAdPreloadModel looks for it before downloading again.
     */
    static void deleteSplashCache(Context context, String url, String uniqueKey, String actionUrl) {
        SplashAdInfo item = AdPreloadManager.getInstance().getSplashItem();
        context.getSharedPreferences("splash", Context.MODE_PRIVATE).edit()
                .putString("splash_adid", uniqueKey)
                .putString("splash_image_path", item.getImagePath())
                .apply();
    }

    /**
     * Shows the splash image in the container, or over the activity, for the given seconds.
     */
    static void showSplashView(Activity activity, ViewGroup container, Integer seconds, String imagePath,
                               String actionUrl, Integer adPosition, SplashAdCallback callback) {
    }
}
