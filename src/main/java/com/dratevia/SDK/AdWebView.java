/*
 * Builds the WebView used for end cards and bridges one page call, share, to the SDK. The page's
 * four strings are packed into a map and posted to the Centrixlink handler as a share message, so
 * all further work leaves the JavaScript thread.
 */
package com.dratevia.SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView for end cards: JavaScript, file access and DOM storage are on, so a local index.html
 * loaded through file:// can run its scripts. The page shares itself to WeChat through
 * window.Centrixlink.share(url, title, desc, thumbImage).
 */
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // The view itself is the bridge object, so pages can reach only its @JavascriptInterface
        // methods, here share.
        addJavascriptInterface(this, "Centrixlink");
    }

    /**
     * Runs on the WebView's JavaScript thread; Centrixlink's handler checks the values and shares
     * on the main thread.
     */
    @JavascriptInterface
    public void share(String url, String title, String desc, String thumbImage) {
        Map<String, String> page = new HashMap<String, String>();
        page.put("url", url);
        page.put("title", title);
        page.put("desc", desc);
        page.put("thumbImage", thumbImage);
        Message.obtain(Centrixlink.sharedInstance().getHandler(), ApiModel.CENTRIXLINK_API_MODEL_SHARE.getCode(), page).sendToTarget();
    }
}
