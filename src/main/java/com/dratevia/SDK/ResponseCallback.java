/*
 * Single callback that receives an HTTP task's headers, parsed JSON body and error together.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

/**
 * Outcome of one HTTP task. Each argument may be null: headers on a failed connection, data
 * on an error or a GET, error on success.
 */
interface ResponseCallback {

    void onComplete(ResponseHeaders resp, JSONObject data, Error err);
}
