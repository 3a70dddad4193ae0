/*
 * Keeps one device ID and the kind it came from. init first adopts an advertising ID saved by an
 * earlier run, then reads a fresh one. A fresh ID replaces both the cache and the field. The
 * Android ID is used only when neither source gave an ID. Both fields are volatile because a
 * background read can finish while getters run on other threads. A caller that reads right after a
 * background init may still see the cached value or null.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Resolves the device's advertising ID, falling back to the Android ID when it cannot be read.
 * The advertising ID is read by reflection from Google Play Services, since the SDK does not link
 * it, and the result is cached in preferences.
 */
public class AdIdProvider {

    /**
     * Names the source of the current id. AdvertisingIdUtils hands out an ID only for
     * ADVERTISING_ID.
     */
    public enum AdIdType {
        ADVERTISING_ID,
        ANDROID_ID
    }

    private static final String KEY_ADVERTISING_ID = "AdvertisingID";

    /**
     * Starts as the constructor's value and changes only when init finds an ID, so it can name a
     * kind while id is still null.
     */
    private volatile AdIdType idType;
    private volatile String id;

    public AdIdProvider(AdIdType idType) {
        this.idType = idType;
    }

    /**
     * Takes the cached advertising ID at once, then reads the current one. With background true
     * the read runs on a new thread, as Play Services refuses to run on the main thread.
     */
    public void init(final Context context, final LocalStore prefs, boolean background) {
        String cached = prefs.getString(KEY_ADVERTISING_ID);
        if (cached != null && cached.length() > 0) {
            id = cached;
            idType = AdIdType.ADVERTISING_ID;
        }
        Runnable fetch = new Runnable() {
            @Override
            public void run() {
                String advertisingId = readAdvertisingId(context);
                if (advertisingId != null && advertisingId.length() > 0) {
                    prefs.commitString(KEY_ADVERTISING_ID, advertisingId);
                    id = advertisingId;
                    idType = AdIdType.ADVERTISING_ID;
                } else if (id == null) {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (androidId != null && androidId.length() > 0) {
                        id = androidId;
                        idType = AdIdType.ANDROID_ID;
                    }
                }
            }
        };
        if (background) {
            new Thread(fetch, "Centrixlink-AdId").start();
        } else {
            fetch.run();
        }
    }

    public AdIdType getIdType() {
        return idType;
    }

    /**
     * Null until an ID is known.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns null, after logging the reason, when Play Services is missing or gives no ID.
     */
    private static String readAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            // getId is looked up on the returned object's own class, so no Play Services type is
            // needed at compile time. A null info counts as a missing ID.
            String advertisingId = info == null ? null : (String) info.getClass().getMethod("getId").invoke(info);
            if (advertisingId == null) {
                Logger.warn("Centrixlink", ErrorCode.ADVERTISING_ERROR_ID_NOT_DETERMINED.toString());
            }
            return advertisingId;
        } catch (ClassNotFoundException e) {
            Logger.warn("Centrixlink", ErrorCode.ADVERTISING_ERROR_PLAYSERVICE_NOT_ADVAILABLE.toString());
        } catch (Throwable e) {
            Logger.warn("Centrixlink", ErrorCode.ADVERTISING_ERROR_CANNOT_GETID.toString() + ": " + e);
        }
        return null;
    }
}
