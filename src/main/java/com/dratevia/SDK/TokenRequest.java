/*
 * Request body builder that sends a prepared JSON object. When requestType is 0 it adds a token
 * computed by SdkUtils.md5Join from the object's imei, imsi, mac and requestID.
 */
package com.dratevia.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request文件的生成类。
 */
public class TokenRequest extends RequestBodyBuilder {

    JSONObject body;

    /**
     * 为 0 时请求体中附加 token
     */
    int requestType;

    TokenRequest(JSONObject request, int type) {
        this.body = request;
        this.requestType = type;
    }

    @Override
    public JSONObject buildRequest(ApiClient apiClient, RequestListener callback) {

        // request and body are the same object, so the token put on body is in the returned value.
        // The stored object is modified in place, and building again replaces the token.
        JSONObject request = body;

        try {
            if (requestType == 0) {
                String imei = request.getString("imei");
                String imsi = request.getString("imsi");
                String mac = request.getString("mac");
                String requestID = request.getString("requestID");
                String token = SdkUtils.md5Join(imei, imsi, mac, requestID);
                body.put("token", token);
            }
        } catch (JSONException e) {
            // If any of the four keys is missing, getString throws and the callback gets
            // onError(null). The body is still returned, without a token.
            if (callback != null)
                callback.onError(null);
            e.printStackTrace();
        }
        //the body has data
        return request;
    }
}
