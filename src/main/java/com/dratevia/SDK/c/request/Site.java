/*
 * Builds the JSON form of a site with the same keys as App: empty strings, an empty category array
 * and a null ext are left out.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site {

    private String id;

    private String name;

    private String domain;

    private String[] categories;

    private Object ext;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (!id.isEmpty())
                jo.put("id", id);

            if (!name.isEmpty())
                jo.put("name", name);

            if (categories != null && categories.length > 0) {
                JSONArray jArray = new JSONArray();
                for (String s : categories) {
                    jArray.put(s);
                }
                jo.put("cat", jArray);
            }

            // Unlike App, domain has no null check here, so it must be non-null, like id and name.
            if (!domain.isEmpty())
                jo.put("domain", domain);

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            // A JSONException still returns the partial object.
            e.printStackTrace();
        }
        return jo;
    }
}
