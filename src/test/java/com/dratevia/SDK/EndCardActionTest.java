/*
 * Checks that tapping the end card of an ad whose action is a web page opens that page in a view
 * intent and requests the companion click-tracking URL. The AdScreen helpers play the ad, record
 * listener events and perform the tap.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on the end card of an ad whose action is a web page (EndCardMarketTest, EndCardApkTest: the other kinds). */
@RunWith(RobolectricTestRunner.class)
public class EndCardActionTest {

    @Test
    public void aTapOpensThePageAndRequestsTheCompanionClickTracking() throws Exception {
        StubServer stub = new StubServer();
        String page = stub.base + "/landing";
        // Prepares the URL before the tap, the same step the APK test takes for its URL.
        AdScreen.installViewerFor(page);
        AdScreen.Events events = new AdScreen.Events();
        Centrixlink sdk = AdScreen.tapEndCardOfAdWith(page, events);

        // The tap must add Action after WillShow and DidShow, and nothing else.
        assertEquals(Arrays.asList("WillShow", "DidShow", "Action"), events.seen);
        // getNextStartedActivity removes and returns the oldest started intent, so this reads the
        // intent started by the tap.
        Intent view = shadowOf((Application) sdk.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());
        // The tracking request is sent asynchronously, so the test waits up to 5 s for it.
        assertTrue(StubServer.waitFor(5000, "GET /track/companion-click?id="));
        stub.stop();
    }
}
