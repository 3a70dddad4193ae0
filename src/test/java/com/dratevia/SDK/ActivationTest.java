/*
 * Robolectric test of the SDK's start sequence against StubServer. A first start must post active,
 * session start and an ad request, and store a UDID. Pausing the host activity must post session
 * end. A later start with the UDID still stored must post config and no active request.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Test
    public void startActivatesThenASecondStartSendsConfig() throws Exception {
        StubServer stub = new StubServer();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        Centrixlink sdk = Centrixlink.sharedInstance();

        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        assertTrue(StubServer.waitFor(10000, "POST /api/active/app-1?timestamp="));
        assertTrue(StubServer.waitFor(10000, "POST /api/sessionStart/app-1"));
        // The UDID is checked only after session start was seen, since it is stored on the
        // background thread.
        assertNotNull(sdk.getPreferences().getUDID());
        assertTrue(StubServer.waitFor(10000, "POST /ssp/ad"));
        // The host's activity pauses: the session ends.
        controller.pause();
        assertTrue(StubServer.waitFor(10000, "POST /api/sessionEnd/app-1"));

        // A new process: the stored UDID is read back and the start goes to config.
        AdServer.REQUESTS.clear();
        sdk.setInitialized(false);
        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        assertTrue(StubServer.waitFor(10000, "POST /api/config/app-1?timestamp="));
        assertEquals(0, StubServer.count("/api/active/"));
        stub.stop();
    }
}
