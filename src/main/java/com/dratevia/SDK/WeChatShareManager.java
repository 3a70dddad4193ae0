/*
 * Shares a web page to WeChat by building the WeChat SDK request objects through reflection, so
 * the SDK classes are needed only at run time. setWxApi stores a weak reference to the caller's
 * API object, and setEnabled gates sharing. shareWebPage fills a WXWebpageObject, a WXMediaMessage
 * and a SendMessageToWX.Req and passes the request to sendReq. isReady also requires the WeChat
 * package to be installed.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WeChatShareManager {

    private boolean enabled;

    /**
     * Weak, so if the caller drops the API object it may be collected, and shares then silently
     * stop.
     */
    private WeakReference<Object> wxApiRef;

    public void shareWebPage(String url, String title, String description, String thumbPath, String scene) {

        if (!isEnabled()) {
            return;
        }

        try {
            Object wxApi = wxApiRef.get();
            if (wxApi == null) {
                return;
            }

            //create wxWebpageObject
            Class WXWebpageObjectClass = Class.forName("com.tencent.mm.sdk.openapi.WXWebpageObject");
            Object wxWebpageObject = WXWebpageObjectClass.newInstance();
            Field webpageUrlField = WXWebpageObjectClass.getDeclaredField("webpageUrl");
            webpageUrlField.set(wxWebpageObject, url);

            //create wxMediaMessage
            Class WXMediaMessageClass = Class.forName("com.tencent.mm.sdk.openapi.WXMediaMessage");
            Object wxMsg = WXMediaMessageClass.newInstance();
            Field mediaObjectField = WXMediaMessageClass.getDeclaredField("mediaObject");
            Field titleField = WXMediaMessageClass.getDeclaredField("title");
            Field thumbDataField;
            Field descriptionField = WXMediaMessageClass.getDeclaredField("description");
            // The thumbnail is optional: no path, a missing file, or one that fails to decode or scale,
            // leaves thumbData unset and the page is still sent.
            if (thumbPath != null && new File(thumbPath).exists()) {
                thumbDataField = WXMediaMessageClass.getDeclaredField("thumbData");
                Bitmap bm = BitmapFactory.decodeFile(thumbPath);
                if (null != bm) {
                    bm = scaleThumbnail(bm);
                    if (null != bm)
                        thumbDataField.set(wxMsg, SdkUtils.bitmapToPngBytes(bm, true));
                }
            }
            mediaObjectField.set(wxMsg, wxWebpageObject);
            titleField.set(wxMsg, title);
            descriptionField.set(wxMsg, description);

            //create SendMessageToWX.Req
            Class reqClass = Class.forName("com.tencent.mm.sdk.openapi.SendMessageToWX$Req");
            Object req = reqClass.newInstance();
            // transaction is looked up with getField, which also finds public fields inherited
            // from a superclass, while getDeclaredField sees only fields the class itself
            // declares.
            Field transactionField = reqClass.getField("transaction");
            Field messageField = reqClass.getDeclaredField("message");
            Field sceneField = reqClass.getDeclaredField("scene");

            transactionField.set(req, createTransaction("webPage"));
            messageField.set(req, wxMsg);
            sceneField.setInt(req, 1);

            Class WXAPIClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
            Class baseReqClass = Class.forName("com.tencent.mm.sdk.openapi.BaseReq");
            Method sendReq = WXAPIClass.getMethod("sendReq", baseReqClass);
            sendReq.invoke(wxApi, req);

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String createTransaction(String type) {
        // The transaction is the type followed by the current millisecond count, for example
        // webPage plus that number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    boolean isShareSupported() {
        // Uses the shared Centrixlink instance's context for the install check.
        return isEnabled() && isReady(Centrixlink.sharedInstance().getContext());
    }

    public boolean isReady(Context context) {
        return wxApiRef != null && wxApiRef.get() != null && isWeixinInstalled(context);
    }

    private boolean isWeixinInstalled(Context context) {
        // Scans every installed package for the exact name com.tencent.mm; a null list counts as
        // not installed.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0, j = pinfo.size(); i < j; ++i) {
                PackageInfo pi = pinfo.get(i);
                if (pi.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Bitmap scaleThumbnail(Bitmap src) {
        int newWidth = 99;
        int newHeight = 99;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Scales each side independently to 99 pixels, ignoring aspect ratio: a 198x396 image gets
        // factors 0.5 and 0.25 and comes out 99x99.
        float scaleWidth = newWidth / ((float) srcWidth);
        float scaleHeight = newHeight / ((float) srcHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The true argument turns on bitmap filtering for the scaled copy.
        return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    // Accepts only a WXApiImplV10 instance
    public void setWxApi(Object api) {
        try {
            Class weixin = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
            // Requires an exact class match: a subclass or wrapper is rejected and only logged,
            // which leaves any earlier reference in place.
            if (api.getClass().equals(weixin)) {
                wxApiRef = new WeakReference<Object>(api);
            } else {
                Logger.e("WeixinManager", ErrorCode.WEIXIN_ERROR_CODE_INVAILD.toString() + api.getClass());
            }
        } catch (Exception e) {
            // If the SDK class is absent the lookup throws, which is printed, and no reference is
            // stored.
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
