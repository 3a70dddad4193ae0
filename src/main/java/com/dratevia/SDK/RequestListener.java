/*
 * Callback pair passed by RequestTask to the body builder and to the dispatcher.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

interface RequestListener {
    void onSuccess(JSONObject data);

    void onError(Error err);
}
