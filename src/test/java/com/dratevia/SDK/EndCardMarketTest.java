/*
 * Checks that a tap on the end card of an ad whose action is a market URL starts a view intent for
 * exactly that URL.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndCardMarketTest {

    @Test
    public void aTapOnAMarketAdOpensTheMarketLink() throws Exception {
        StubServer stub = new StubServer();
        String market = "market://details?id=com.example.game";
        // The market URL is passed as the ad's action target; listener events are not checked
        // here.
        Centrixlink sdk = AdScreen.tapEndCardOfAdWith(market, new AdScreen.Events());

        Intent view = shadowOf((Application) sdk.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL must arrive unchanged as the intent's data.
        assertEquals(market, view.getDataString());
        stub.stop();
    }
}
