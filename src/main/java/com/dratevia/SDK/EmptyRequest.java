/*
 * Request body builder for calls that carry no body: buildRequest always returns null, whatever
 * client it is given.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

public class EmptyRequest extends RequestBodyBuilder {


    @Override
    public JSONObject buildRequest(ApiClient client, RequestListener listener) {
        return null;
    }
}
