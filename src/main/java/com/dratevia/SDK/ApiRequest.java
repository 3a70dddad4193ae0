/*
 * Immutable holder of one request's parts, each set once in the constructor; getBody turns the
 * JSON into the text that is sent.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

/**
 * One request as handed to an HttpRequestTask: body, final URL, API path and the callback for
 * its outcome.
 */
class ApiRequest {
    private final JSONObject data;
    private final String url;
    private final String apiName;
    private final ResponseCallback callback;

    /**
     * No argument is checked; a null data means a request without a body.
     */
    ApiRequest(JSONObject data, String url, String apiName, ResponseCallback callback) {
        this.data = data;
        this.url = url;
        this.apiName = apiName;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The path the request was made for, e.g. "active" or "config".
     */
    public String getApiName() {
        return apiName;
    }

    /**
     * Null for GET requests.
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * The body text; empty when there is no data.
     */
    public String getBody() {
        // Built anew on each call, so later changes to the JSONObject show up in the body.
        return data == null ? "" : data.toString();
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
