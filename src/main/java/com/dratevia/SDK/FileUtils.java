/*
 * Small static helpers for the cache and the splash ad, plus the splash overlay. showSplashView
 * reads the image file and decodes it as a GIF Movie or a bitmap. It then wraps the image in a
 * SplashView, attaches it, reports onShown and starts the countdown. From then on SplashView
 * drives the callback until it closes itself once.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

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
        // Null and empty paths count as missing without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Records the downloaded splash image under the "splash" preferences, where
     * SplashAdPreloadModel looks for it before downloading again.
     */
    static void recordSplashImage(Context context, String url, String uniqueKey, String actionUrl) {
        // The image path comes from AdPreloadManager's current splash item, so that item must
        // already be set.
        SplashAdInfo item = AdPreloadManager.getInstance().getSplashItem();
        context.getSharedPreferences("splash", Context.MODE_PRIVATE).edit()
                .putString("splash_adid", uniqueKey)
                .putString("splash_image_path", item.getImagePath())
                .apply();
    }

    /**
     * Shows the splash image (a GIF animates) in the container, or over the activity, for the given
     * seconds, with a skip button that counts them down. An image that cannot be read is reported
     * through onShowFailed and nothing is shown.
     */
    static void showSplashView(Activity activity, ViewGroup container, Integer seconds, String imagePath,
                               String actionUrl, Integer adPosition, SplashAdCallback callback) {
        // A null result leads to onShowFailed below.
        byte[] data = SdkUtils.readFileBytes(imagePath);
        GifImageView image = new GifImageView(activity);
        // GIF files begin with the ASCII bytes GIF, so the first three bytes choose the decoder;
        // every other format goes to BitmapFactory.
        if (data != null && data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            image.setMovie(Movie.decodeByteArray(data, 0, data.length));
        } else {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                // Returns before any view is added, so an unreadable image leaves the screen
                // unchanged and onShown is never called.
                callback.onShowFailed(new AD_PlayError(PlayErrorCode.RESOURCE_CAN_NOT_ACCESS, "splash image unreadable: " + imagePath));
                return;
            }
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(bitmap);
        }
        // seconds must be non-null, because it is unboxed for the SplashView constructor.
        SplashView view = new SplashView(activity, image, seconds, callback);
        if (container != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // onShown comes before the first tick, so the host hears of the show before any skip or
        // end callback.
        callback.onShown(new HashMap());
        // The first tick runs at once on the calling thread and shows the full count; later ticks
        // run from the handler.
        view.run();
    }

    /**
     * The splash image with a skip button in the top right corner. A tap on the image closes the
     * view when onAction returns true; skip calls onSkip and the end of the time onPlayEnd, each
     * followed by onClosed. After closing, nothing more is called.
     */
    private static class SplashView extends FrameLayout implements Runnable {
        /**
         * Bound to the main looper, so every tick after the first runs on the main thread,
         * whatever thread built the view.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView skip;
        private final SplashAdCallback callback;
        /**
         * The seconds still to show. With 3, the label reads Skip 3, then Skip 2, then Skip 1, and
         * onPlayEnd comes about three seconds after showing.
         */
        private int remaining;
        /**
         * Set only by close. Every click and tick checks it first, which keeps onClosed to a
         * single call.
         */
        private boolean closed;

        SplashView(Context context, View image, int seconds, final SplashAdCallback callback) {
            super(context);
            this.callback = callback;
            this.remaining = seconds;
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            skip = new TextView(context);
            skip.setTextColor(Color.WHITE);
            // Translucent black keeps the white label readable over any image.
            skip.setBackgroundColor(0x99000000);
            skip.setPadding(30, 15, 30, 15);
            addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onAction decides whether a tap ends the splash; when it returns false the
                    // countdown keeps running.
                    if (!closed && callback.onAction(new HashMap())) {
                        close();
                    }
                }
            });
            skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!closed) {
                        callback.onSkip(new HashMap());
                        close();
                    }
                }
            });
        }

        /**
         * Shows the seconds left and runs again a second later; at zero the play has ended.
         */
        @Override
        public void run() {
            if (closed) {
                return;
            }
            // A start value of zero or less ends the play on the first tick without showing a
            // number.
            if (remaining <= 0) {
                callback.onPlayEnd(new HashMap());
                close();
                return;
            }
            skip.setText("Skip " + remaining);
            remaining--;
            handler.postDelayed(this, 1000);
        }

        private void close() {
            closed = true;
            // Drops the queued tick; the closed check in run covers any tick that still arrives.
            handler.removeCallbacks(this);
            // The parent is looked up at close time, so closing works whether the view sits in the
            // container or in the activity content.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            callback.onClosed(new HashMap());
        }
    }
}
