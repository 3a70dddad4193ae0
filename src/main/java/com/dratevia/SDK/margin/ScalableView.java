/*
 * Container whose onMeasure has each child's ViewTransform.Params overwrite the child's size and
 * margins from the space left inside padding. RelativeLayout then measures and places the children
 * with those values. After onLayout, the params put the old values back. The layout-params factory
 * methods give every child a ScalableLayoutParams, each owning one Params, so children added by
 * inflation or addView take part too.
 */
package com.dratevia.SDK.margin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children can be sized and offset in percent of it, through the
 * {@link ViewTransform.Params} of their {@link ScalableLayoutParams}. Percents are applied in
 * onMeasure and the original values are restored after layout.
 */
public class ScalableView extends RelativeLayout {

    public ScalableView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken whatever the spec's mode, so under UNSPECIFIED it may be 0 and every
        // percent size becomes 0. Example: a 1000 px spec with 20 px padding on each side gives a
        // hint of 960, and widthPercent 0.5 makes the child 480 px wide.
        int widthHint = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightHint = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (params instanceof ScalableLayoutParams) {
                ScalableLayoutParams scalable = (ScalableLayoutParams) params;
                scalable.getTransformParams().apply(scalable, widthHint, heightHint);
            }
        }
        // The params must be changed before this call, since RelativeLayout reads them while
        // measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Restoring only after placement keeps the percent values in force for both measure and
        // layout. Between passes, each child's params hold the values it was given, and the next
        // apply saves those again.
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (params instanceof ScalableLayoutParams) {
                ScalableLayoutParams scalable = (ScalableLayoutParams) params;
                scalable.getTransformParams().restore(scalable);
            }
        }
    }

    @Override
    public ScalableLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ScalableLayoutParams(getContext(), attrs);
    }

    @Override
    protected ScalableLayoutParams generateDefaultLayoutParams() {
        return new ScalableLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ScalableLayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        // A MarginLayoutParams source keeps its margins, while any other source brings only its
        // width and height.
        if (params instanceof MarginLayoutParams) {
            return new ScalableLayoutParams((MarginLayoutParams) params);
        }
        return new ScalableLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
        return params instanceof ScalableLayoutParams;
    }

    /**
     * RelativeLayout params with percent sizing.
     */
    public static class ScalableLayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Each params object owns its own Params. None of the constructors read percents from
         * attributes, so they must be set on this object directly.
         */
        private final ViewTransform.Params transformParams = new ViewTransform.Params();

        public ScalableLayoutParams(int width, int height) {
            super(width, height);
        }

        public ScalableLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ScalableLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public ScalableLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public ViewTransform.Params getTransformParams() {
            return transformParams;
        }
    }
}
