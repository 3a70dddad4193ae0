/*
 * Tests a tap on a shown splash. The tap should report the action, close the splash, send the
 * click to the service and its tracking URL, and open the landing page. The package manager is
 * given a handler for the landing URL so that an ACTION_VIEW intent for it resolves and can be
 * recorded as a started activity.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTapTest {

    @Test
    public void tapSendsTheClickAndOpensTheLandingPageOnClose() throws Exception {
        new StubServer();
        Activity activity = SplashTest.startWithCachedSplash();
        String landing = Centrixlink.sharedInstance().getAppInfo().getEndpoint().replace("/api/", "/landing");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Without a matching ResolveInfo the view intent would find no handler to record.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(landing)), browser);
        SplashTest.Recorder listener = new SplashTest.Recorder();

        Centrixlink.sharedInstance().playSplashAD(activity, listener);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = content.getChildCount();
        // The splash is the last child added to the content view, and its first child takes the
        // tap.
        ViewGroup splash = (ViewGroup) content.getChildAt(shown - 1);
        assertTrue(splash.getChildAt(0).performClick());

        assertEquals("[DidShow, Action, Closed]", listener.heard.toString());
        // Closing removes the splash view from the content view.
        assertEquals(shown - 1, content.getChildCount());
        assertTrue(StubServer.waitFor(10000, "POST /api/clickSplashAD/app-1?timestamp="));
        assertTrue(StubServer.waitFor(10000, "GET /track/splash-click?x="));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(landing, opened.getDataString());
    }
}
