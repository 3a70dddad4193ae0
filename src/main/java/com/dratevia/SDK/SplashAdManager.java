/*
 * Sends splash impressions to the impressionSplashAD endpoint and stores failed ones in the
 * database. requestImpression builds a SplashImpressionRequest and a fresh SplashResponseCallback,
 * which createCallback then hands out. While building the body, the request stores its JSON text
 * in the listener it is given. On error, unless the server reports status 01202 or 01204, that
 * stored text is saved as a SaveExposeDataItem keyed by the body's request.requestID.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dratevia.SDK.orm.SaveExposeDataItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashAdManager extends BaseApi {
    private SplashResponseCallback responseCallback;
    SplashAdManager(Centrixlink centrixlink) {
        super(centrixlink);
    }

    /**
     * Null until the first requestImpression call.
     */
    @Override
    public RequestListener createCallback() {
        return responseCallback;
    }

    @Override
    public void initHandler(Context context) {

    }

    /**
     * Each call replaces responseCallback, so createCallback returns only the callback of the
     * latest request.
     */
    protected void requestImpression(SplashAdInfo ad, String preRequestID, String requestId) {
        SplashImpressionRequest requester = new SplashImpressionRequest(ad, preRequestID, requestId);
        responseCallback = new SplashResponseCallback();
        post("impressionSplashAD", requester);
    }

    class SplashResponseCallback implements RequestListener {
        /**
         * Body text set by SplashImpressionRequest.buildRequest; still null if an error arrives
         * before the body is built.
         */
        String json;

        public String getJson() {
            return json;
        }

        public void setJson(String s) {
            json = s;
        }

        @Override
        public void onSuccess(JSONObject json) {
        }

        @Override
        public void onError(Error error) {

            // The error message is parsed as JSON, and only an object is checked for a status. For
            // example, {"status":"01204"} returns without saving, while plain text or any other
            // status leads to saving. A null error or an empty message is saved too.
            Object value = null;
            try {
                value = (error != null && !TextUtils.isEmpty(error.getMessage())) ? new JSONTokener(error.getMessage()).nextValue() : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject errorJson = null;
            if (value instanceof JSONObject) {
                try {
                    errorJson = new JSONObject(error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // If errorJson stayed null after a parse failure, the NullPointerException is
                    // caught here and the error is saved like any other.
                    if (errorJson.has("status") && (errorJson.optString("status").equals("01202") || errorJson.optString("status").equals("01204"))) {
                        return;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // The impression could not be delivered, so keep it for a later upload
            saveExposeData(getJson());
        }
    }

    /**
     * Null or empty text saves nothing. The token comes from request.requestID; if that is
     * missing, the JSONException is logged and the item is stored without a token. Insert results
     * are ignored.
     */
    private void saveExposeData(String json) {
        JSONObject jsonObject = null;
        if (json == null || json.equals("")) {
            return;
        }
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SaveExposeDataItem saveExposeDataItem = new SaveExposeDataItem();
        try {
            saveExposeDataItem.setToken(jsonObject.getJSONObject("request").getString("requestID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveExposeDataItem.setExposeitemJson(json);
        DbManager.getInstance(Centrixlink.sharedInstance().getContext())
                .insert(saveExposeDataItem, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
    }
}
