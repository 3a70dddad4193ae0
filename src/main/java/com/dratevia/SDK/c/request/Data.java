/*
 * Serializes an OpenRTB data provider entry and its segments into JSON, leaving unset fields out.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
    private String id, name;

    private DataItem[] segment;

    private Object ext;

    /**
     * Null or empty strings and an empty segment array are left out. Each segment is serialized
     * through its own toJson.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (id != null && !id.isEmpty())
                jo.put("id", id);

            if (name != null && !name.isEmpty())
                jo.put("name", name);

            if (segment != null && segment.length > 0) {
                JSONArray jArray = new JSONArray();
                // Each element must be non-null, since toJson is called on it and only
                // JSONException is caught. Example: two segments give a "segment" array of two
                // objects, in array order.
                for (DataItem s : segment) {
                    jArray.put(s.toJson());
                }
                jo.put("segment", jArray);
            }

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
