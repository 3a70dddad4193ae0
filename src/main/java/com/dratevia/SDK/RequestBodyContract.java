/*
 * Contract for producing one request's JSON body from the API client and listener.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

/**
 * Builds the body of one request. RequestTask calls it on the worker thread.
 */
interface RequestBodyContract {

    JSONObject buildRequest(ApiClient client, RequestListener listener);
}
