/*
 * Assembles the app, device and extended Android JSON objects sent with requests. For most fields
 * a value set on the current SessionManager session wins, and the value is read live, mostly from
 * DeviceUtils, only when that session value is unset. Unset means null for most fields, 0 or less
 * for diskSize, and -1 for volume and network. getDeviceInfo nests getExtInfo, which wraps
 * getCentrixlinkInfo, which wraps getAndroidInfo, giving ext.centrixlink.android. Each method
 * builds a fresh HashMap and turns it into a JSONObject, keeping no state between calls.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfoBuilder {

    /**
     * appID falls back to the API key held by the shared Centrixlink instance, and stays null if
     * both are null. The name, bundle and version fall back to values read through the context.
     */
    public static JSONObject getAppInfo(Context context) {

        Map<String, Object> map = new HashMap<>();

        // AppID
        String appID = null;
        if (SessionManager.getInstance().getSession().getAppId() != null) {
            appID = SessionManager.getInstance().getSession().getAppId();
        } else if (Centrixlink.sharedInstance().getAppInfo().getApiKey() != null) {
            appID = Centrixlink.sharedInstance().getAppInfo().getApiKey();
        }
        map.put("appID", appID);

        // 应用名
        String appName = null;
        if (SessionManager.getInstance().getSession().getAppName() != null) {
            appName = SessionManager.getInstance().getSession().getAppName();
        } else {
            appName = DeviceUtils.getAppName(context);
        }
        map.put("appName", appName);

        // 包名
        String bundle = null;
        if (SessionManager.getInstance().getSession().getBundleId() != null) {
            bundle = SessionManager.getInstance().getSession().getBundleId();
        } else {
            bundle = DeviceUtils.getPackageName(context);
        }
        map.put("bundle", bundle);

        // 版本号
        String appVer = null;
        if (SessionManager.getInstance().getSession().getAppVersion() != null) {
            appVer = SessionManager.getInstance().getSession().getAppVersion();
        } else {
            appVer = DeviceUtils.getAppVersion(context);
        }
        map.put("appVer", appVer);

        return new JSONObject(map);
    }

    /**
     * Combines session overrides with live device readings into one flat object, except the nested
     * screen, cellInfo and ext objects.
     */
    public static JSONObject getDeviceInfo(Context context) {
        Map<String, Object> map = new HashMap<>();

        String make = null;
        if (SessionManager.getInstance().getSession().getMake() != null) {
            make = SessionManager.getInstance().getSession().getMake();
        } else {
            make = DeviceUtils.getManufacturer();
        }
        map.put("make", make);

        String model = null;
        if (SessionManager.getInstance().getSession().getModel() != null) {
            model = SessionManager.getInstance().getSession().getModel();
        } else {
            model = DeviceUtils.getModel();
        }
        map.put("model", model);
        // os is fixed to "Android". ua, product, dpi, isRoot and country are always read from the
        // device, never from the session.
        map.put("os", "Android");

        map.put("ua", DeviceUtils.getUserAgent());

        String model1 = null;
        if (SessionManager.getInstance().getSession().getModel() != null) {
            model1 = SessionManager.getInstance().getSession().getModel();
        } else {
            model1 = DeviceUtils.getModel();
        }
        map.put("model", model1);
        map.put("product", DeviceUtils.getProduct());

        String osv = null;
        if (SessionManager.getInstance().getSession().getOsVersion() != null) {
            osv = SessionManager.getInstance().getSession().getOsVersion();
        } else {
            osv = DeviceUtils.getOsVersion();
        }
        map.put("osv", osv);

        // dpi is stored as a string, while diskSize below stays a number.
        map.put("dpi", String.valueOf(DeviceUtils.getDensityDpi(context)));

        map.put("isRoot", DeviceUtils.isRooted());

        long diskSize = 0;
        // A session disk size of 0 or less counts as unset, so the device's total storage is used.
        if (SessionManager.getInstance().getSession().getDiskSize() > 0) {
            diskSize = SessionManager.getInstance().getSession().getDiskSize();
        } else {
            diskSize = DeviceUtils.getStorageTotal(context);
        }
        map.put("diskSize", diskSize);

        JSONObject screen1 = null;
        if (SessionManager.getInstance().getSession().getScreen() != null) {
            screen1 = SessionManager.getInstance().getSession().getScreen();
        } else {
            screen1 = DeviceUtils.getScreenSize(context);
        }
        map.put("screen", screen1);

        JSONObject screen = null;
        if (SessionManager.getInstance().getSession().getScreen() != null) {
            screen = SessionManager.getInstance().getSession().getScreen();
        } else {
            screen = DeviceUtils.getScreenSize(context);
        }
        map.put("screen", screen);

        map.put("ext", getExtInfo(context));

        String carrier = null;
        if (SessionManager.getInstance().getSession().getCarrier() != null) {
            carrier = SessionManager.getInstance().getSession().getCarrier();
        } else {
            carrier = DeviceUtils.getNetworkOperator(context);
        }
        map.put("carrier", carrier);

        String country = DeviceUtils.getCountry();
        map.put("country", country);

        // Location has no device fallback. The key is added only when the session holds one, as
        // text and not a JSON object: latitude 31.2 and longitude 121.5 give "{31.2,121.5}".
        Location loc = SessionManager.getInstance().getSession().getLocation();
        if (loc != null) {
            map.put("location", "{" + loc.getLatitude() + "," + loc.getLongitude() + "}");
        }

        JSONObject cellInfo = null;
        if (SessionManager.getInstance().getSession().getCellInfo() != null) {
            cellInfo = SessionManager.getInstance().getSession().getCellInfo();
        } else {
            cellInfo = DeviceUtils.getCellInfo(context);
        }
        map.put("cellInfo", cellInfo);

        // SDK版本号
        map.put("sdkVer", Centrixlink.Centrixlink_SDK_VERSION_STRING);
        map.put("sdkVerCode", Centrixlink.Centrixlink_SDK_VERSIONCODE);

        return new JSONObject(map);
    }

    /**
     * Produces {"centrixlink":{"android":{...}}}; a JSONException while wrapping is only logged,
     * leaving the wrapper empty.
     */
    public static JSONObject getExtInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("centrixlink", getCentrixlinkInfo(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getCentrixlinkInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("android", getAndroidInfo(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * sound is always taken from the session. Volume and network use -1 as their unset marker, and
     * the remaining identifiers fall back to device readings when the session value is null.
     */
    public static JSONObject getAndroidInfo(Context context) {
        Map<String, Object> map = new HashMap<>();

        map.put("sound", SessionManager.getInstance().getSession().getSound());

        int volume = 0;
        // Only -1 marks the session volume as unset; any other value, 0 included, is sent as is.
        if (SessionManager.getInstance().getSession().getVolume() != -1) {
            volume = SessionManager.getInstance().getSession().getVolume();
        } else {
            volume = DeviceUtils.getVolumePercent(context);
        }
        map.put("volume", volume);

        map.put("battery_state", DeviceUtils.getBatteryStatus(context));
        map.put("battery_level", DeviceUtils.getBatteryLevel(context));
        map.put("language", DeviceUtils.getLanguage());

        Number network = null;
        // The session network is used when it is set (not -1); otherwise the connection type is
        // read from the device.
        network = SessionManager.getInstance().getSession().getNetworkType() == -1 ? DeviceUtils.getNetworkConnectionType(context) : SessionManager.getInstance().getSession().getNetworkType();
        map.put("network", network);

        map.put("storage_bytes_available", DeviceUtils.getInternalStorageFree());
        map.put("sd_card_available", DeviceUtils.getExternalMountedFlag());
        map.put("battery_saver_enabled", DeviceUtils.getPowerSaveMode(context));

        String imei = null;
        if (SessionManager.getInstance().getSession().getDeviceId() != null) {
            imei = SessionManager.getInstance().getSession().getDeviceId();
        } else {
            imei = DeviceUtils.getDeviceId(context);
        }
        map.put("imei", imei);

        String imsi = null;
        if (SessionManager.getInstance().getSession().getImsi() != null) {
            imsi = SessionManager.getInstance().getSession().getImsi();
        } else {
            imsi = DeviceUtils.getSimSerial(context);
        }
        map.put("imsi", imsi);

        String mac = null;
        if (SessionManager.getInstance().getSession().getMacAddress() != null) {
            mac = SessionManager.getInstance().getSession().getMacAddress();
        } else {
            mac = DeviceUtils.getMacAddress(context);
        }
        map.put("mac", mac);

        // gaid is filled only when the ad ID tracker reports the advertising ID type; any other
        // type sends null, not the other ID.
        String gaid = Centrixlink.sharedInstance().getAdIdTracker().getIdType() == AdIdProvider.AdIdType.ADVERTISING_ID ? Centrixlink.sharedInstance().getAdIdTracker().getId()
                : null;
        map.put("gaid", gaid);

        String android_id = null;
        if (SessionManager.getInstance().getSession().getAndroidId() != null) {
            android_id = SessionManager.getInstance().getSession().getAndroidId();
        } else {
            android_id = DeviceUtils.getAndroidId(context);
        }
        map.put("android_id", android_id);

        String os_name = null;
        if (SessionManager.getInstance().getSession().getOsName() != null) {
            os_name = SessionManager.getInstance().getSession().getOsName();
        } else {
            // os_name falls back to the build fingerprint read from the device.
            os_name = DeviceUtils.getBuildFingerprint(context);
        }
        map.put("os_name", os_name);

        String time_zone = null;
        if (SessionManager.getInstance().getSession().getTimeZone() != null) {
            time_zone = SessionManager.getInstance().getSession().getTimeZone();
        } else {
            time_zone = DeviceUtils.getTimeZone(context);
        }
        map.put("time_zone", time_zone);

        return new JSONObject(map);
    }


}
