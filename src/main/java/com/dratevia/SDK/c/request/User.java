/*
 * Serializes a user into JSON. String fields are added only when non-null and non-empty, geo and
 * data are nested through their own toJson, and ext is put as given.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String id, buyerUid, gender;
    private int yob;

    private String customData;

    private Geo geo;
    private Data data;
    private Object ext;

    private String keywords;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (id != null && !id.isEmpty())
                jo.put("id", id);

            if (buyerUid != null && !buyerUid.isEmpty())
                jo.put("buyeruid", buyerUid);

            // yob is always written, so a year that was never set goes out as 0.
            jo.put("yob", yob);

            if (gender != null && !gender.isEmpty())
                jo.put("gender", gender);

            if (keywords != null && !keywords.isEmpty())
                jo.put("keywords", keywords);

            if (customData != null && !customData.isEmpty())
                jo.put("customdata", customData);

            // The JSON objects built by Geo and Data are nested under "geo" and "data".
            if (geo != null)
                jo.put("geo", geo.toJson());

            if (data != null)
                jo.put("data", data.toJson());

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }
}
