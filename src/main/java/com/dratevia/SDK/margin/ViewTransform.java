/*
 * Holds the percent settings for ScalableView children and applies them to ordinary margin layout
 * params. apply and restore work as a pair. apply saves the original width, height, left and top
 * margin only on its first call after a restore, so repeated apply calls within one pass keep the
 * first saved values. restore writes those back and clears the flag, ready for the next pass.
 */
package com.dratevia.SDK.margin;

import android.view.ViewGroup;

/**
 * Percent sizing for the children of {@link ScalableView}.
 */
public final class ViewTransform {

    /**
     * Never instantiated. Only the nested Params class is used.
     */
    private ViewTransform() {
    }

    /**
     * Sizes and offsets as fractions of the parent. A value of 0 or less is unset. aspectRatio is
     * width / height and sizes the side whose percent is unset from the side that is set.
     */
    public static class Params {
        public float aspectRatio = -1f;
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float topPercent = -1f;
        public float leftPercent = -1f;

        private boolean applied;
        private int width, height, leftMargin, topMargin;

        /**
         * Sizes params from the parent's inner size and keeps the old values for restore.
         */
        public void apply(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            if (!applied) {
                width = params.width;
                height = params.height;
                leftMargin = params.leftMargin;
                topMargin = params.topMargin;
                applied = true;
            }
            if (widthPercent > 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent > 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            // Example: widthHint 800 with widthPercent 0.5 and aspectRatio 2 gives width 400 and
            // height 200. When both percents are set, the ratio is ignored, and when neither is,
            // it changes nothing.
            if (aspectRatio > 0) {
                if (widthPercent > 0 && !(heightPercent > 0)) {
                    params.height = Math.round(params.width / aspectRatio);
                } else if (heightPercent > 0 && !(widthPercent > 0)) {
                    params.width = Math.round(params.height * aspectRatio);
                }
            }
            // Example: widthHint 800 with leftPercent 0.25 gives leftMargin 200. A percent of 0 or
            // less leaves the margin untouched.
            if (leftPercent > 0) {
                params.leftMargin = Math.round(widthHint * leftPercent);
            }
            if (topPercent > 0) {
                params.topMargin = Math.round(heightHint * topPercent);
            }
        }

        /**
         * Puts back the values apply replaced.
         */
        public void restore(ViewGroup.MarginLayoutParams params) {
            // Without a prior apply this does nothing, so an extra call changes no values.
            if (applied) {
                params.width = width;
                params.height = height;
                params.leftMargin = leftMargin;
                params.topMargin = topMargin;
                applied = false;
            }
        }
    }
}
