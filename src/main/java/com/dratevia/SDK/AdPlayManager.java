/*
 * Tracks the ad being shown and starts its playback. playAd records the item as current, saves its
 * campaign id under lastCampaignId, clears the pending key and id, and stamps the start time. It
 * then opens either the full-screen or the interstitial view, depending on isPlayRequested, and
 * reports analytics event 5 with the ad's cache key.
 */
package com.dratevia.SDK;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the ad item that is currently played.
 */

class AdPlayManager {
    private Centrixlink centrixlink;

    private AtomicReference<AdItem> currentAd = new AtomicReference<AdItem>();
    private String pendingKey;
    private String pendingId;
    private long timeStamp;
    private long lastShowTime;

    AdPlayManager(Centrixlink centrixlink) {
        this.centrixlink = centrixlink;
    }

    public AdItem getCurrentAd() {
        return currentAd.get();
    }

    public void setCurrentAd(AdItem ad) {
        if (currentAd != null) {
            AdItem current = currentAd.get();
            // The swap succeeds only if no other thread changed the reference since the read
            // above; otherwise this ad is not stored.
            currentAd.compareAndSet(current, ad);
        }
    }

    protected void playAd(AdItem item, AdConfig adConfig) {
        if (item == null) {
            return;
        }
        setCurrentAd(item);
        centrixlink.getPreferences().commitString("lastCampaignId", String.valueOf(getCurrentAd().getCampaignId()));
        pendingId = null;
        pendingKey = null;
        setTimeStamp(System.currentTimeMillis());
        if (centrixlink.isPlayRequested()) {
            centrixlink.startFullScreenAD(adConfig);
        } else {
            centrixlink.startInterstitialAD(adConfig);
        }
        //play ad
        Map<String, String> m = new HashMap<String, String>();
        m.put("adid", getCurrentAd().getCacheKey());
        Analytics.reportEvent("AdPlayManager", m, 5);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLastShowTime(long ls) {
        lastShowTime = ls;
    }
}
