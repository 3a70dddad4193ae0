/*
 * Serializes one data entry into JSON, leaving out empty strings and a null ext.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItem {
    private String id, name, value;

    private Object ext;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // id, name and value all get isEmpty with no null check, so each must be set before
            // toJson.
            if (!id.isEmpty())
                jo.put("id", id);

            if (!name.isEmpty())
                jo.put("name", name);

            if (!value.isEmpty())
                jo.put("value", value);

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
