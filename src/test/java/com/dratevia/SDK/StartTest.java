package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithAppIdInitialisesTheSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();

        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        assertEquals("app-1", sdk.getAppId());
        assertEquals("true", sdk.getPreferences().getString("firstLaunch"));
    }
}
