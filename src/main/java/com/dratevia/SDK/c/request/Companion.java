/*
 * Serializes a companion banner's id, size, MIME types and ext into OpenRTB JSON, writing only the
 * fields that are set.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A companion banner requested with a video impression (OpenRTB "companionad").
 */
public class Companion {
    private String id;

    // -1 leaves the value out of the JSON
    private int width = -1, height = -1;

    private String[] mimes;

    private Object ext;

    /**
     * With every field unset the result is {}. A width or height of 0 is written as 0, since only
     * negative values are left out. A JSONException is printed, and the object filled so far is
     * returned, so the result is never null.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (id != null && !id.isEmpty())
                jo.put("id", id);

            if (width > -1)
                jo.put("w", width);

            if (height > -1)
                jo.put("h", height);

            if (mimes != null && mimes.length > 0) {
                JSONArray jArray = new JSONArray();
                for (String s : mimes) {
                    jArray.put(s);
                }
                jo.put("mimes", jArray);
            }

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
