/*
 * Checks playAD and notifyAdClosed when nothing can be preloaded, because both endpoints point at
 * a closed local port. Playing must fail with ERROR_EXCEPTION and leave no ad marked as playing. A
 * close with no current ad must tell listeners nothing more.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** playAD and the close report when no ad is preloaded or current. */
@RunWith(RobolectricTestRunner.class)
public class NoAdPlayTest {

    @Test
    public void playWithoutAPreloadedAdFailsAndLeavesTheNextPlayOpen() throws Exception {
        // No service answers, so nothing is ever preloaded.
        Centrixlink.apiEndpoint = "http://127.0.0.1:1/api/";
        Centrixlink.adEndpoint = "http://127.0.0.1:1/ssp/ad";
        Centrixlink sdk = Centrixlink.sharedInstance();
        AdScreen.Events events = new AdScreen.Events();
        // The listener is added before start-up, so it hears everything from the first call.
        sdk.addEventListeners(events);
        assertTrue(sdk.startWithAppID(Robolectric.buildActivity(Activity.class).setup().get(), "app-1", "key-1"));

        sdk.playAD(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(PlayErrorCode.ERROR_EXCEPTION.getCode(), events.error.getErrorCode());
        // Not playing after the failure is what leaves the next play open.
        assertFalse(sdk.isAdPlaying());

        // A close with no current ad tells no listener and ends quietly.
        sdk.notifyAdClosed(false, false);
        // Only the show failure was heard; the close added nothing.
        assertEquals("[ShowFail]", events.seen.toString());
    }
}
