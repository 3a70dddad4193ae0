/*
 * Thin static wrappers around the MarginLayoutParams methods added in API level 17, each passing
 * the params and value straight through to the platform. @TargetApi(17) lets them build against a
 * lower minimum SDK. MarginCompat reaches them only through MarginCompatImpl17, which it selects
 * on API 17 and higher.
 */
package com.dratevia.SDK.margin;

import android.annotation.TargetApi;
import android.view.ViewGroup;

class MarginCompatApi17 {
    /**
     * Returns the start margin in pixels.
     */
    @TargetApi(17)
    public static int getMarginStart(ViewGroup.MarginLayoutParams p) {
        return p.getMarginStart();
    }

    /**
     * Returns the end margin in pixels.
     */
    @TargetApi(17)
    public static int getMarginEnd(ViewGroup.MarginLayoutParams p) {
        return p.getMarginEnd();
    }

    /**
     * Sets the start margin in pixels.
     */
    @TargetApi(17)
    public static void setMarginStart(ViewGroup.MarginLayoutParams p, int marginStart) {
        p.setMarginStart(marginStart);
    }

    /**
     * Sets the end margin in pixels.
     */
    @TargetApi(17)
    public static void setMarginEnd(ViewGroup.MarginLayoutParams p, int marginEnd) {
        p.setMarginEnd(marginEnd);
    }

    /**
     * Resolves the layout parameters for the given layout direction.
     *
     * @param layoutDirection the direction of the layout
     */
    @TargetApi(17)
    public static void resolveLayoutDirection(ViewGroup.MarginLayoutParams p, int layoutDirection) {
        // Lets the platform work out the left and right margins from start and end for the given
        // direction.
        p.resolveLayoutDirection(layoutDirection);
    }
}
