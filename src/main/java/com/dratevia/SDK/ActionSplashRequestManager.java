/*
 * Sends a splash-ad click to the "clickSplashAD" endpoint and reports the outcome through
 * Analytics. clickSplashAd creates a fresh ActionCallback and then posts a ClickSplashRequest,
 * whose buildRequest writes the serialized body into that callback, so the same object hands the
 * body back in onError. On error the body is written to DbManager as a SaveExposeDataItem keyed by
 * its requestID. The exception is an error message that is a JSON object whose status is "01202"
 * or "01204".
 */
package com.dratevia.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dratevia.SDK.orm.SaveExposeDataItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends the splash click action; on failure the request body is stored as expose data.
 */

class ActionSplashRequestManager extends BaseApi {
    /**
     * Set in clickSplashAd before post, so createCallback returns null until the first click.
     */
    private ActionCallback callback;
    /**
     * Identifier included in the analytics event sent when the click request fails.
     */
    private String playId;
    /**
     * Ad whose unique key is reported on success; the posted request instead describes
     * centrixlink.getCurrentItem().
     */
    private SplashAdInfo campaign;
    public ActionSplashRequestManager(Centrixlink centrixlink,SplashAdInfo campaign, String playId) {
        super(centrixlink);
        this.campaign = campaign;
        this.playId = playId;
    }
    protected void clickSplashAd(Centrixlink centrixlink,String clickPos,String requestId){
        // clickPos is passed as the request's playId argument; a null requestId makes the request
        // generate its own.
        ClickSplashRequest request = new ClickSplashRequest(centrixlink.getCurrentItem(),clickPos,requestId);
        // A new callback per click, so the body it stores belongs to the request built for this
        // click.
        callback = new ActionCallback();
        post("clickSplashAD",request);
    }

    @Override
    public RequestListener createCallback() {
        return callback;
    }

    @Override
    public void initHandler(Context context) {

    }

    class ActionCallback implements RequestListener {

        /**
         * Serialized request body set by ClickSplashRequest.buildRequest, including requestType 3,
         * which the posted body drops.
         */
        String requestJson;

        public String getRequestJson() {
            return requestJson;
        }

        public void setRequestJson(String requestJson) {
            this.requestJson = requestJson;
        }

        @Override
        public void onSuccess(JSONObject response) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("adid", campaign.getUniqueKey());
            Analytics.reportEvent("ActionSlpashRequestManager", m, 11);
        }

        @Override
        public void onError(Error error) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("playid", playId);
            if(error != null){
                m.put("error", error.toString());
            }else {
                m.put("error", "");
            }
            Analytics.reportEvent("ActionSlpashRequestManager", m, 12);
            Logger.e("ActionSlpashRequestManager", ErrorCode.API_ERROR_CODE_ACTION.toString());
            // Null errors and empty messages skip parsing and go straight to storage below.
            if (error == null || TextUtils.isEmpty(error.getMessage())) {
            } else {
                Object json = null;
                try {
                    JSONTokener jsonParser = new JSONTokener(error.getMessage());
                    if (jsonParser != null) {
                        json = jsonParser.nextValue();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONObject jsonObject = null;
                // Only a JSON object is checked for status; arrays, plain strings and unparsable
                // text fall through to storage. Example: {"status":"01204"} returns without
                // storing, while {"status":"500"} is stored.
                if (json instanceof JSONObject) {
                    try {
                        jsonObject = new JSONObject(error.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (jsonObject != null && jsonObject.has("status") && (jsonObject.optString("status").equals("01202")
                                || jsonObject.optString("status").equals("01204"))) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sendExposeData(getRequestJson());
        }
    }

    private void sendExposeData(String requestJson){
        JSONObject jb=null;
        try {
            // A parse failure is only printed; the stored token comes from the body's
            // request.requestID, which ClickSplashRequest always sets.
            jb = new JSONObject(requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(requestJson != null && !requestJson.equals("")){
            SaveExposeDataItem exposeDataItem =new SaveExposeDataItem();
            exposeDataItem.setToken(jb.optJSONObject("request").optString("requestID"));
            exposeDataItem.setExposeitemJson(requestJson);

            // The insert result is ignored in both callbacks, so a failed save is not retried
            // here.
            DbManager.getInstance(context).insert(exposeDataItem, new DbCallback() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onError(Error error) {

                }
            });
        }
    }
}
