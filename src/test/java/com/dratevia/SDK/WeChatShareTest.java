package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    @Test
    public void endCardShareReachesTheHostsWeChatApi() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        Centrixlink sdk = Centrixlink.sharedInstance();
        WXApiImplV10 api = new WXApiImplV10();
        sdk.setWXAPIObject(api);
        assertTrue(sdk.startWithAppID(activity, "app-1", "key-1"));
        // What the end card is told (isSupportIECShare) and the preload request carries.
        assertTrue(sdk.shareManager.isShareSupported());
        // The end card shows while an ad plays.
        sdk.getAdManager().setCurrentAd(new AdItem());

        AdWebView endCard = new AdWebView(activity);
        AdWebView bridge = (AdWebView) shadowOf(endCard).getJavascriptInterface("Centrixlink");
        bridge.share("https://example.com/page", "Title", "Desc", "");
        StubServer.idle(0);

        SendMessageToWX.Req req = (SendMessageToWX.Req) api.lastReq;
        assertEquals("https://example.com/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Desc", req.message.description);

        // Without a thumbnail path the page is still shared.
        api.lastReq = null;
        bridge.share("https://example.com/bare", "Title", "Desc", null);
        StubServer.idle(0);
        assertEquals("https://example.com/bare", ((WXWebpageObject) ((SendMessageToWX.Req) api.lastReq).message.mediaObject).webpageUrl);

        // An address that is not http(s) is refused before WeChat is reached.
        api.lastReq = null;
        bridge.share("ftp://example.com/page", "Title", "Desc", "");
        StubServer.idle(0);
        assertNull(api.lastReq);

        // An API object of another class is refused and the accepted one is kept.
        sdk.setWXAPIObject(new Object());
        bridge.share("https://example.com/other", "Title", "Desc", "");
        StubServer.idle(0);
        assertEquals("https://example.com/other", ((WXWebpageObject) ((SendMessageToWX.Req) api.lastReq).message.mediaObject).webpageUrl);
        stub.stop();
    }
}
