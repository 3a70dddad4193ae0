/*
 * Opens a deep link in a shopping app only when the app is known and installed. launchApp and
 * isAppInstalled both map the URL to one of two fixed package names through resolvePackageName,
 * then ask the PackageManager of the shared Centrixlink context through isPackageInstalled. A URL
 * matching neither scheme gives false from both. getUrlType stands apart and sorts a URL into an
 * int code by its prefix or suffix.
 */
package com.dratevia.SDK;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppLauncher {
    private static String jdPackageName = "com.jingdong.app.mall";
    private static String taobaoPackageName = "com.taobao.taobao";

    public static boolean launchApp(String url) {
        String appPackageName = resolvePackageName(url);
        if (TextUtils.isEmpty(appPackageName)) {
            return false;
        }
        if (!isPackageInstalled(appPackageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires NEW_TASK, so the
        // flag lets this work whatever context Centrixlink holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Centrixlink.sharedInstance().getContext().startActivity(intent);
        return true;
    }

    protected static boolean isAppInstalled(String url) {
        String appPackageName = resolvePackageName(url);
        if (TextUtils.isEmpty(appPackageName)) {
            return false;
        }
        return isPackageInstalled(appPackageName);
    }

    private static boolean isPackageInstalled(String appPackageName) {
        PackageManager packageManager = Centrixlink.sharedInstance().getContext().getPackageManager();
        try {
            packageManager.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String resolvePackageName(String url) {
        if (url == null) {
            return null;
        }
        // contains, not startsWith, so the scheme may sit anywhere in the URL, and the match is
        // case-sensitive; the JD check runs first, so a URL holding both schemes resolves to the
        // JD package.
        if (url.contains("openApp.jdMobile://")) {
            return jdPackageName;
        } else if (url.contains("taobao://")) {
            return taobaoPackageName;
        } else {
            return null;
        }
    }

    public static int getUrlType(String url) {
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            return 1;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("market://")) {
            return 2;
        } else if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return 0;
        }
        else {
            return -1;
        }
    }
}
