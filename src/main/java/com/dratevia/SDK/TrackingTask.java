package com.dratevia.SDK;

import android.text.TextUtils;

import org.json.JSONObject;

public class TrackingTask extends RequestBodyBuilder {
    String trackingUrl;
    String eventTime;
    TrackingTask(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }
    TrackingTask(String trackingUrl, String eventTime) {
        this.trackingUrl = trackingUrl;
        this.eventTime = eventTime;
    }

    /**
     * Always returns null and acts only when trackingUrl and callback are non-null. A
     * TrackingCallback receives the URL so that a failed request can be recorded. Any other
     * callback must be a TaggedApiModel.ApiCallback whenever eventTime is non-empty.
     */
    @Override
    public JSONObject buildRequest(ApiClient api, RequestListener callback) {
        if (trackingUrl != null && callback != null) {
            if (callback instanceof TrackingModule.TrackingCallback) {
                ((TrackingModule.TrackingCallback) callback).setTrackingUrl(trackingUrl);
            } else {
                if (!TextUtils.isEmpty(eventTime)) {
                    ((TaggedApiModel.ApiCallback) callback).setEventTime(eventTime);
                }
            }
        }
        return null;
    }
}
