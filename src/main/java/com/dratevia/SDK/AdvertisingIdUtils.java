/*
 * Wraps the ID held by the shared Centrixlink's AdIdProvider in an AdvertisingIdInfo and refuses
 * Android IDs; the context parameter is not read.
 */
package com.dratevia.SDK;

import android.content.Context;

/**
 * Main-thread access to the advertising ID that AdIdProvider has already resolved.
 */
public class AdvertisingIdUtils {

    private AdvertisingIdUtils() {
    }

    /**
     * Returns null when AdIdProvider holds no advertising ID (not yet read, or only the Android
     * ID is known). It does not read Play Services itself.
     */
    public static AdvertisingIdInfo getInfo(Context context) {
        AdIdProvider provider = Centrixlink.sharedInstance().getAdIdTracker();
        // The type check keeps an Android ID fallback from being returned as an advertising ID.
        if (provider == null || provider.getIdType() != AdIdProvider.AdIdType.ADVERTISING_ID || provider.getId() == null) {
            return null;
        }
        return new AdvertisingIdInfo(provider.getId());
    }

    /**
     * Immutable holder that only this file can build.
     */
    public static class AdvertisingIdInfo {
        private final String advertisingId;

        AdvertisingIdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }
    }
}
