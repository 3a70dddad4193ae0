/*
 * Serializes an app description into a JSON object. toJson copies each set field under its short
 * key and leaves out empty strings, an empty category array and a null ext.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {

    private String id;

    private String name;

    private String domain;

    private String[] categories;

    private Object ext;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // id and name are read with no null check, so both must be non-null before toJson
            // runs; an empty one is simply left out.
            if (!id.isEmpty())
                jo.put("id", id);

            if (!name.isEmpty())
                jo.put("name", name);

            // Categories go out as one JSON array under "cat", in array order.
            if (categories != null && categories.length > 0) {
                JSONArray jArray = new JSONArray();
                for (String s : categories) {
                    jArray.put(s);
                }
                jo.put("cat", jArray);
            }

            if (domain != null && !domain.isEmpty())
                jo.put("domain", domain);

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return jo;
    }
}
