/*
 * Checks that an ad whose deep link belongs to an installed app is given action type 3. A tap on
 * its end card opens the deep link rather than the landing page. The deep link is supplied through
 * a system property, and the target app is installed through the package manager shadow.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndCardDeepLinkTest {

    @Test
    public void aTapOnAnAdWhoseDeepLinkAppIsInstalledOpensTheDeepLink() throws Exception {
        StubServer stub = new StubServer();
        String link = "openApp.jdMobile://virtual?params=sku";
        // The ad served for this test is expected to carry this link; the landing page URL below
        // is not what the tap opens.
        System.setProperty("STUB_DEEP_LINK", link);
        PackageInfo jd = new PackageInfo();
        jd.packageName = "com.jingdong.app.mall";
        // Installing the package makes the deep link's app count as present, which is what selects
        // the deep-link action.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(jd);
        AdScreen.Events events = new AdScreen.Events();
        Centrixlink sdk = AdScreen.tapEndCardOfAdWith(stub.base + "/landing", events);

        // Action type 3 is the value the SDK assigns to this ad; the tap is checked against it
        // next.
        assertEquals(3, sdk.getCurrentAdItem().getActionType());
        assertEquals(Arrays.asList("WillShow", "DidShow", "Action"), events.seen);
        Intent view = shadowOf((Application) sdk.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The started intent carries the deep link, not the landing URL passed to the tap helper.
        assertEquals(link, view.getDataString());
        stub.stop();
    }
}
