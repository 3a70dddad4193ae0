/*
 * Tests the order in which splash refusals are checked. Config is set so that a splash is switched
 * off, the SDK is asleep, and no splash is cached, and then each cause is cleared in turn. Each
 * play call should fail with only the highest-ranking cause, reported through the recorder as its
 * error code.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashRefusalTest {

    @Test
    public void refusalsComeInOrderWithTheirCodes() throws Exception {
        new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();
        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        SplashTest.Recorder listener = new SplashTest.Recorder();
        long now = System.currentTimeMillis();
        SdkConfig config = SdkConfig.getInstance();

        // Switched off by config wins over sleep; sleep wins over the missing cache.
        config.parseConfig(new JSONObject().put("osaSwitch", false).put("currentServerTime", now).put("sleepEndTime", now + 60000));
        sdk.playSplashAD(activity, listener);
        config.setOsaSwitch(true);
        sdk.playSplashAD(activity, listener);
        config.parseConfig(new JSONObject().put("sleepEndTime", 0));
        // Sleep and switch are cleared; this call is expected to fail only for lack of a cached
        // splash.
        sdk.playSplashAD(activity, listener);

        assertEquals("[ShowFail " + PlayErrorCode.ERROR_SPLASH_IS_FORBIDDEN.getCode() + ", ShowFail " + PlayErrorCode.SDK_IS_SLEEP.getCode()
                + ", ShowFail " + PlayErrorCode.ERROR_NO_SPLASH_CACHE.getCode() + "]", listener.heard.toString());
    }
}
