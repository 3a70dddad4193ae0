/*
 * Checks the order in which isAdPlayable checks its refusal reasons. All four causes are set at
 * once: a sleep window, an ad already playing, a recent play and an exceed count. They are then
 * cleared one at a time, so each refusal reports the next error code: 2, 3, 4, 5. Before start-up,
 * a refusal tells listeners nothing.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayableTest {

    /** The show failures listeners hear from one isAdPlayable() call, which must refuse. */
    static List<String> refusal(Centrixlink sdk, PreloadTest.Heard heard) {
        // Only the calls made after this index are scanned, so earlier events from the shared
        // listener are ignored.
        int n = heard.calls.size();
        assertFalse(sdk.isAdPlayable());
        List<String> fails = new ArrayList<>();
        for (String call : heard.calls.subList(n, heard.calls.size())) {
            if (call.startsWith("fail")) {
                fails.add(call);
            }
        }
        return fails;
    }

    @Test
    public void isAdPlayableRefusesInAFixedOrder() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();
        PreloadTest.Heard heard = new PreloadTest.Heard();
        sdk.addEventListeners(heard);
        // Not initialised: listeners hear nothing.
        assertEquals("[]", refusal(sdk, heard).toString());

        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        // The second preload follows the active reply, whose config is then applied.
        for (int i = 0; i < 200 && StubServer.count("POST /ssp/ad") < 2; i++) {
            StubServer.idle(50);
        }
        // No more replies: a refusal's fresh preload must not reset the exceed count, nor may a
        // reply already on its way, so it is given time to be handled.
        stub.stop();
        StubServer.idle(1000);
        long now = System.currentTimeMillis();
        // The sleep window ends 60 s after the given server time, so the SDK is asleep for the
        // whole test.
        SdkConfig.getInstance().parseConfig(new JSONObject().put("currentServerTime", now).put("sleepEndTime", now + 60000));
        // There is no setter used for this flag, so reflection sets it to mark an ad as playing.
        Field playing = Centrixlink.class.getDeclaredField("adPlaying");
        playing.setAccessible(true);
        playing.set(sdk, true);
        // A last play time of now places every check inside the play interval.
        sdk.setLastPlayTime(now);
        sdk.setExceedCount(1);

        assertEquals("[fail 2]", refusal(sdk, heard).toString()); // asleep
        // Setting the sleep end time to 0 ends the sleep, so the playing check is reached next.
        SdkConfig.getInstance().parseConfig(new JSONObject().put("sleepEndTime", 0));
        assertEquals("[fail 3]", refusal(sdk, heard).toString()); // an ad plays
        // Resetting the play status clears the playing flag, exposing the interval check.
        sdk.resetPlayStatus();
        assertEquals("[fail 4]", refusal(sdk, heard).toString()); // within the play interval
        // A last play time of 0 is far in the past, so only the exceed count is left to refuse.
        sdk.setLastPlayTime(0);
        assertEquals("[fail 5]", refusal(sdk, heard).toString()); // exceed count
    }
}
