/*
 * Tests placement in ScalableView. Each child's width, height and offsets are given as fractions
 * of the parent, and an aspect ratio (width ÷ height) fills in whichever side is unset. The first
 * test lays three children inside a 1000 × 2000 parent and checks the pixels. The second builds
 * ResizedVideoADActivity from an intent with a scale and an aspect but no margins, and checks that
 * the video box is centred. `layout` measures and lays out a view tree at an exact size, so no
 * looper pass is needed, and ResizedAdTest uses it too.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.dratevia.SDK.margin.ScalableView;
import com.dratevia.SDK.margin.ViewTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScalableViewTest {

    @Test
    public void percentsSizeAndPlaceChildrenAndAspectDerivesTheUnsetSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScalableView parent = new ScalableView(activity);
        View both = new View(activity), byWidth = new View(activity), byHeight = new View(activity);
        parent.addView(both);
        parent.addView(byWidth);
        parent.addView(byHeight);
        // Adding a child to ScalableView gives it ScalableLayoutParams, whose transform params are
        // set in place here.
        ViewTransform.Params p = ((ScalableView.ScalableLayoutParams) both.getLayoutParams()).getTransformParams();
        p.widthPercent = 0.5f;
        p.heightPercent = 0.25f;
        p.aspectRatio = 3f;
        p.leftPercent = 0.1f;
        p.topPercent = 0.2f;
        p = ((ScalableView.ScalableLayoutParams) byWidth.getLayoutParams()).getTransformParams();
        p.widthPercent = 0.5f;
        p.aspectRatio = 2f;
        p = ((ScalableView.ScalableLayoutParams) byHeight.getLayoutParams()).getTransformParams();
        p.heightPercent = 0.1f;
        p.aspectRatio = 0.5f;

        layout(parent, 1000, 2000);

        // Both percents set: the aspect ratio is not used.
        assertEquals(100, both.getLeft());
        assertEquals(400, both.getTop());
        // 0.5 × 1000 = 500 wide and 0.25 × 2000 = 500 high; an aspect of 3 would have made them
        // differ.
        assertEquals(500, both.getWidth());
        assertEquals(500, both.getHeight());
        // 0.5 × 1000 = 500 wide, so at aspect 2 the height is 500 ÷ 2 = 250.
        assertEquals(250, byWidth.getHeight());
        // 0.1 × 2000 = 200 high, so at aspect 0.5 the width is 200 × 0.5 = 100.
        assertEquals(100, byHeight.getWidth());
        // Unset offsets leave the child where RelativeLayout puts it.
        assertEquals(0, byWidth.getLeft());
        assertEquals(0, byHeight.getTop());
    }

    @Test
    public void videoWithoutMarginsIsCentred() {
        // The extra keys are spelled exactly as the activity reads them, "oriention" included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResizedVideoADActivity.class)
                .putExtra("oriention", "default").putExtra("path", "/v.mp4").putExtra("endcard", "/e.html")
                .putExtra("aspect_ratio", 0.5f).putExtra("videoScale", 0.4f);
        Activity ad = Robolectric.buildActivity(ResizedVideoADActivity.class, intent).setup().get();
        View decor = ad.getWindow().getDecorView();
        layout(decor, 1000, 2000);
        View box = (View) ResizedAdTest.find(decor, VideoView.class).getParent();
        View screen = (View) box.getParent();

        // videoScale 0.4 of 1000 gives 400 px wide, and aspect 0.5 gives 400 ÷ 0.5 = 800 px high.
        assertEquals(400, box.getWidth());
        assertEquals(800, box.getHeight());
        // With no margin extras, the box sits at half the leftover space on each axis.
        assertEquals((screen.getWidth() - 400) / 2, box.getLeft());
        assertEquals((screen.getHeight() - 800) / 2, box.getTop());
    }

    static void layout(View view, int width, int height) {
        // EXACTLY specs force this size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
