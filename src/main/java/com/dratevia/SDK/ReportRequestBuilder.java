/*
 * Builds the JSON body of an event report. The device info from ApiClient gets a nested "request"
 * object holding a new request ID, the user ID, an events array and, when an AdConfig is given,
 * its options. The incentivized flag from that config goes on the device object itself.
 */
package com.dratevia.SDK;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportRequestBuilder extends RequestBodyBuilder {

    private List<VideoAdEvent> events;
    private AdConfig adConfig;

    ReportRequestBuilder(List<VideoAdEvent> events, AdConfig adConfig) {
        this.events = events;
        this.adConfig = adConfig;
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

            //events
            JSONArray jsonArray = new JSONArray();
            // Iterating over a copy means the caller's list can change while the body is built
            // without breaking this loop.
            CopyOnWriteArrayList<VideoAdEvent> cpList = new CopyOnWriteArrayList<>(events);
            for (VideoAdEvent event : cpList) {
                // Each event's toString() is parsed as JSON. Null events and ones whose text is
                // not valid JSON are skipped, so the array can be shorter than the list.
                if (event == null || event.toString() == null)
                    continue;
                try {
                    JSONObject eventMap = new JSONObject(event.toString());
                    jsonArray.put(eventMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            request.put("events", jsonArray);

            if (adConfig != null)
                request.putOpt("options", SdkUtils.adConfigToJson(adConfig));

            if (adConfig != null)
                device.putOpt("incentivized", adConfig.isIncentivized());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if filling request failed part way, so the device info is still returned with
        // whatever parts were added.
        try {
            device.putOpt("request", request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return device;
    }
}
