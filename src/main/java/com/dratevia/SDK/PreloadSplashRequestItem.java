/*
 * Builds the JSON body of a splash preload request from the client's app and device info, plus a
 * request object holding a new request id and the user id; the held splash item decides what else
 * is added.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PreloadSplashRequestItem extends RequestBodyBuilder {
    private SplashAdInfo splashItem;

    PreloadSplashRequestItem(SplashAdInfo item) {
        this.splashItem = item;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, final RequestListener callback) {

        JSONObject json = client.buildAppDeviceInfo();

        JSONObject reqBase = new JSONObject();
        try {
            reqBase.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
            reqBase.putOpt("UDID", client.getUserId());
            // attach the current splash item when it has a campaign id but no creative id
            if (splashItem != null && splashItem.getCampaignId() > 0 && TextUtils.isEmpty(splashItem.getCreativeId())) {
                reqBase.put("splasherAd", new JSONObject(splashItem.toMap()));
            }
            // report the campaign id of the current splash item
            if (splashItem != null) {
                long campaignId = splashItem.getCampaignId();
                if (campaignId > 0) {
                    try {
                        // Goes into the top-level body, not the request object. A splash item with
                        // campaign 15 and creative id abc sends only lastCampaignId; with an empty
                        // creative id, the whole item is also attached as splasherAd.
                        json.put("lastCampaignId", campaignId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            json.putOpt("request", reqBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "PreloadSplashADRequestItem{" +
                "item=" + splashItem +
                '}';
    }
}
