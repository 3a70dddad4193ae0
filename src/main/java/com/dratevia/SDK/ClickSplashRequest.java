/*
 * Builds the splash click body from the dispatcher's device info plus a "request" object carrying
 * the request id, the UDID and, when the campaign is valid, a splasherAd block.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ClickSplashRequest extends RequestBodyBuilder {
    SplashAdInfo campaign;
    String playId;
    String requestId;
    public ClickSplashRequest(SplashAdInfo campaign,String playId,String requestId) {
        this.campaign = campaign;
        this.playId = playId;
        this.requestId = requestId;
    }
    @Override
    public JSONObject buildRequest(ApiClient dispatcher, RequestListener listener) {
        JSONObject value = dispatcher.buildAppDeviceInfo();
        JSONObject r = new JSONObject();
        //Set request id
        try {
            if(requestId != null){
                r.putOpt("requestID", requestId);
            }else{
                r.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
            }
            r.putOpt("UDID", dispatcher.getUserId());
            // The ad block is added only for a non-null campaign with a positive campaign id and a
            // non-empty creative id; otherwise the request carries just the id and UDID.
            if (campaign != null && campaign.getCampaignId() > 0 && !TextUtils.isEmpty(campaign.getCreativeId())) {
                JSONObject splasherAd = new JSONObject();
                splasherAd.put("campaignID", campaign.getCampaignId());
                splasherAd.put("creativeID", campaign.getCreativeId());
                splasherAd.put("playcount", campaign.getPlayCount());
                splasherAd.put("playid", playId);
                r.put("splasherAd", splasherAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            value.putOpt("request", r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //设置请求的类型
        try {
            // requestType 3 is present only in the copy serialized for the listener and is removed
            // from the returned body. The listener must be an
            // ActionSplashRequestManager.ActionCallback, or the cast throws ClassCastException.
            value.put("requestType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ActionSplashRequestManager.ActionCallback) listener).setRequestJson(value.toString());

        value.remove("requestType");
        return value;
    }
}
