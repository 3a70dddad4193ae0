/*
 * Builds the minimal request body: the dispatcher's app and device info, plus a "request" object
 * holding a requestID generated from the current date. JSON errors are only printed, and the body
 * is still returned.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class BasicRequest extends RequestBodyBuilder {
    @Override
    public JSONObject buildRequest(ApiClient dispatcher, RequestListener listener) {
        JSONObject value = dispatcher.buildAppDeviceInfo();
        //r is requests message
        JSONObject r = new JSONObject();
        //Set request id
        try {
            r.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            value.putOpt("request", r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
