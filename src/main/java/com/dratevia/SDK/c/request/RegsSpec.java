/*
 * Serializes the OpenRTB regulations object: coppa when it is 0 or more, and ext when set. With
 * neither, the result is {}.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsSpec {
    // -1 leaves the value out of the JSON
    private int coppa = -1;

    private Object ext;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (coppa > -1)
                jo.put("coppa", coppa);

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
