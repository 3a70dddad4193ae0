package com.dratevia.SDK;

import org.json.JSONObject;

/**
 * Adds a callback that delivers the ResponseHeaders together with the JSON data.
 */
interface DetailedRequestListener extends RequestListener {

    void onResponse(ResponseHeaders ret, JSONObject data);
}
