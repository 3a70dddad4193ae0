/*
 * Builds a session-start body: device info from ApiClient with a nested "request" object carrying
 * a fresh request ID, the user ID and the start time given to the constructor.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SessionStartRequest extends RequestBodyBuilder {

    private long startTime;

    SessionStartRequest(long start) {
        startTime = start;
    }


    @Override
    public JSONObject buildRequest(ApiClient apiClient, RequestListener callback) {
        //request device info
        JSONObject device = apiClient.buildAppDeviceInfo();

        //request info
        JSONObject request = new JSONObject();
        try {
            request.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
            request.putOpt("UDID", apiClient.getUserId());

            // start is sent as the raw long passed in, with no unit conversion here.
            request.putOpt("start", startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached even if filling request failed part way, so the device info is always returned.
        try {
            device.putOpt("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return device;
    }


}
