/*
 * Builds a request body by taking the client's app and device JSON and nesting under "request" an
 * object with a fresh request id made from the current date and the client's user id. Errors while
 * filling either object are only logged, so the body can lack those entries.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyProcessor extends RequestBodyBuilder {

    @Override
    public JSONObject buildRequest(ApiClient client, RequestListener listener) {
        JSONObject appDeviceObject = client.buildAppDeviceInfo();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
            requestObject.putOpt("UDID", client.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            appDeviceObject.putOpt("request", requestObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appDeviceObject;
    }

}
