/*
 * Builds a session time body: device info from ApiClient plus a nested "request" object with a
 * fresh request ID and the user ID.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SessionTimeRequest extends RequestBodyBuilder {

    private long startTime;
    private long endTime;


    SessionTimeRequest(long start, long end) {
        endTime = end;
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

            // start and end go on the device object at top level, beside request rather than
            // inside it. Each is the raw long given to the constructor.
            device.putOpt("start", startTime);
            device.putOpt("end", endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            device.putOpt("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return device;
    }
}
