/*
 * Runs one API request on a worker thread. It builds the JSON body, drops some POSTs that lack a
 * UDID, works out the URL and sends the request through the dispatcher as a POST or a GET.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import org.json.JSONObject;

public class RequestTask implements Runnable {
    private String requestTag;
    private String path, method;
    private RequestListener listener;
    private ApiClient dispatcher;
    private RequestBodyBuilder bodyBuilder;

    private BaseApi api;

    RequestTask(BaseApi api, String method, String path, ApiClient dispatcher, String tag, RequestListener listener, RequestBodyBuilder bodyBuilder) {
        this.api = api;
        this.method = method;
        this.path = path;
        this.dispatcher = dispatcher;
        this.requestTag = tag;
        this.listener = listener;
        this.bodyBuilder = bodyBuilder;
    }


    @Override
    public void run() {
        JSONObject entity = bodyBuilder.buildRequest(api.dispatcher, listener);

        // A path containing "/ssp/ad" is used as the full URL and skips the UDID check; a path
        // such as "active" instead goes through buildRequestUrl.
        boolean isFullUrl = path != null && path.contains("/ssp/ad");


        // POST requests other than activation are dropped when the request carries no UDID
        if (!isFullUrl) {
            if (method.equals("POST") && !path.equals("active") && entity != null) {
                JSONObject requestObject = entity.optJSONObject("request");
                // An empty UDID and the literal string "null", which org.json's optString returns
                // for a JSON null, both count as missing; the listener is not called in that case.
                if (TextUtils.isEmpty(requestObject.optString("UDID")) || requestObject.optString("UDID").equals("null")) {
                    return;
                }
            }
        }


        String url = isFullUrl ? path : SdkUtils.buildRequestUrl(entity, method, path, dispatcher.getEndpoint(), dispatcher.getApiKey(), dispatcher.getAccessToken());

        // Any method other than POST, in any letter case, is sent as a GET; the raw path is passed
        // along with the built URL.
        if (method.equalsIgnoreCase("POST")) {
            dispatcher.post(entity, url, this.path, listener, requestTag);
        } else {
            dispatcher.get(entity, url, this.path, listener, requestTag);
        }
    }
}
