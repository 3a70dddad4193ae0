/*
 * Builds the body of a splash impression request: the client's app and device info plus a request
 * object with requestID and UDID. When an ad is set, that object also holds a splasherAd block
 * with campaign id, creative id, play count and an optional preload request id. Before returning,
 * it passes the serialized body, with requestType 1 added, to the listener.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashImpressionRequest extends RequestBodyBuilder {
    private volatile SplashAdInfo adInfo;
    private String requestId;
    private String preloadRequestId;

    public SplashImpressionRequest(SplashAdInfo adInfo, String preloadRequestId, String requestID) {
        this.adInfo = adInfo;
        this.requestId = requestID;
        this.preloadRequestId = preloadRequestId;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, RequestListener listener) {
        JSONObject json = client.buildAppDeviceInfo();
        JSONObject requestJson = new JSONObject();

        try {
            // Without a given id, one is generated from the current date.
            if (requestId == null) {
                requestJson.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
            } else {
                requestJson.putOpt("requestID", requestId);
            }
            requestJson.putOpt("UDID", client.getUserId());
            if (adInfo != null) {
                JSONObject campaign = new JSONObject();
                campaign.put("campaignID", adInfo.getCampaignId());
                campaign.put("creativeID", adInfo.getCreativeId());
                campaign.put("playCount", adInfo.getPlayCount());
                if (preloadRequestId != null) {
                    campaign.put("preloadRequestID", preloadRequestId);
                }
                requestJson.put("splasherAd", campaign);
            }
        } catch (Exception e) {
            // An error here reports onError(null), but building continues, so a partly filled
            // request object is still attached and returned.
            if (listener != null) {
                listener.onError(null);
            }
            e.printStackTrace();
        }

        try {
            json.putOpt("request", requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // requestType is in the string handed to the listener for saving on failure, and is
        // removed from the returned body. The listener must be a SplashResponseCallback or the
        // cast throws.
        try {
            json.put("requestType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((SplashAdManager.SplashResponseCallback) listener).setJson(json.toString());
        json.remove("requestType");
        return json;
    }
}
