/*
 * Reads and writes the start and end margins of MarginLayoutParams on any API level. A static
 * initializer picks one MarginCompatImpl when the class loads. On API 17 and higher that
 * implementation forwards to MarginCompatApi17, which calls the platform's relative margin
 * methods; below that, start and end map straight to left and right. The public static methods
 * only forward to the shared IMPL, so callers never branch on the version themselves.
 */
package com.dratevia.SDK.margin;

import android.os.Build;
import android.view.ViewGroup;

/**
 * Helper for accessing the relative (start/end) margins of
 * {@link android.view.ViewGroup.MarginLayoutParams} on all API levels.
 */
public final class MarginCompat {
    /**
     * Interface implemented by classes which expose relative margin access
     * for a given platform level.
     */

    interface MarginCompatImpl {

        public int getMarginStart(ViewGroup.MarginLayoutParams margin);

        public int getMarginEnd(ViewGroup.MarginLayoutParams margin);

        public void setMarginStart(ViewGroup.MarginLayoutParams margin, int marginStart);

        public void setMarginEnd(ViewGroup.MarginLayoutParams margin, int marginEnd);

        /**
         * The direction is a platform layout direction value, and the base implementation ignores
         * it.
         */
        public void resolveLayoutDirection(ViewGroup.MarginLayoutParams margin, int layoutDirection);
    }

    /**
     * Implementation of MarginCompat for platform 17.
     */
    static class MarginCompatImpl17 implements MarginCompatImpl {

        @Override
        public int getMarginStart(ViewGroup.MarginLayoutParams margin) {
            // The platform's relative margin calls are kept in MarginCompatApi17, so they are only
            // reached when this implementation was chosen on API 17 or higher.
            return MarginCompatApi17.getMarginStart(margin);
        }

        @Override
        public int getMarginEnd(ViewGroup.MarginLayoutParams margin) {
            return MarginCompatApi17.getMarginEnd(margin);
        }

        @Override
        public void setMarginStart(ViewGroup.MarginLayoutParams margin, int marginStart) {
            MarginCompatApi17.setMarginStart(margin, marginStart);
        }

        @Override
        public void setMarginEnd(ViewGroup.MarginLayoutParams margin, int marginEnd) {
            MarginCompatApi17.setMarginEnd(margin, marginEnd);
        }

        @Override
        public void resolveLayoutDirection(ViewGroup.MarginLayoutParams margin, int layoutDirection) {
            MarginCompatApi17.resolveLayoutDirection(margin, layoutDirection);
        }
    }


    /**
     * Base implementation of MarginCompat for platforms prior to API level 17.
     */
    static class MarginCompatImplBase implements MarginCompatImpl {

        @Override
        public int getMarginStart(ViewGroup.MarginLayoutParams margin) {
            // Start is always the left margin here, whatever the layout direction: with leftMargin
            // 8 and rightMargin 4, this returns 8 and getMarginEnd returns 4.
            return margin.leftMargin;
        }

        @Override
        public int getMarginEnd(ViewGroup.MarginLayoutParams margin) {
            return margin.rightMargin;
        }

        @Override
        public void setMarginStart(ViewGroup.MarginLayoutParams margin, int marginStart) {
            // Writing start overwrites leftMargin directly, so setMarginStart(p, 12) leaves
            // p.leftMargin at 12.
            margin.leftMargin = marginStart;
        }

        @Override
        public void setMarginEnd(ViewGroup.MarginLayoutParams margin, int marginEnd) {
            margin.rightMargin = marginEnd;
        }

        @Override
        public void resolveLayoutDirection(ViewGroup.MarginLayoutParams margin, int layoutDirection) {
            // no-op on older implementations. Only support LTR.
        }
    }

    /**
     * Select the correct implementation to use for the current platform.
     */
    static MarginCompatImpl IMPL;
    static {
        // The version is checked only once, when the class is first used, and this class never
        // reassigns IMPL afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            IMPL = new MarginCompatImpl17();
        } else {
            IMPL = new MarginCompatImplBase();
        }
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams margin) {
        return IMPL.getMarginStart(margin);
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams margin) {
        return IMPL.getMarginEnd(margin);
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams margin, int marginStart) {
        IMPL.setMarginStart(margin, marginStart);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams margin, int marginEnd) {
        IMPL.setMarginEnd(margin, marginEnd);
    }

    public static void resolveLayoutDirection(ViewGroup.MarginLayoutParams margin, int layoutDirection) {
        IMPL.resolveLayoutDirection(margin, layoutDirection);
    }
}
