/*
 * Sends session start and end requests as POSTs to the endpoints in EndpointConfig, through a
 * callback that ignores both success and error.
 */
package com.dratevia.SDK;

import android.content.Context;

import org.json.JSONObject;

class ReportApi extends BaseApi {
    ReportApi(Centrixlink sdk) {
        super(sdk);
    }

    @Override
    public RequestListener createCallback() {

        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onError(Error err) {

            }
        };
    }

    @Override
    public void initHandler(Context context) {


    }

    /**
     * A null request sends nothing, because post drops it.
     */
    protected void sendSessionStart(SessionStartRequest request) {
        post(EndpointConfig.sessionStartEndpoint, request);
    }

    /**
     * As with sendSessionStart, a null request is dropped by post.
     */
    protected void sendSessionEnd(SessionTimeRequest request) {
        post(EndpointConfig.sessionEndEndpoint, request);
    }

}
