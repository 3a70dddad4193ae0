/*
 * Serializes an OpenRTB location, its coordinates and address fields plus an optional ext, into
 * JSON.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class Geo {
    // null leaves the value out of the JSON
    private Double lat, lon;

    private String country, region, city, zip;

    private Object ext;

    /**
     * Only set values are serialized; null or empty ones are left out.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (lat != null)
                jo.put("lat", lat.doubleValue());

            if (lon != null)
                jo.put("lon", lon.doubleValue());

            if (country != null && !country.isEmpty())
                jo.put("country", country);

            if (region != null && !region.isEmpty())
                jo.put("region", region);

            if (city != null && !city.isEmpty())
                jo.put("city", city);

            if (zip != null && !zip.isEmpty())
                jo.put("zip", zip);

            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
