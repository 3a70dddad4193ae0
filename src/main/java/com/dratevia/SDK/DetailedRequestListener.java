package com.dratevia.SDK;

import org.json.JSONObject;

/**
 * Adds a callback that delivers an ApiResponse together with the JSON data.
 */
interface DetailedRequestListener extends RequestListener {

    void onResponse(ApiResponse ret, JSONObject data);
}
