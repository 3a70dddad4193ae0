/*
 * Holds the device fields of an OpenRTB bid request, filled one at a time through setters, and
 * turns them into the "device" JSON object under OpenRTB key names. toJson writes only the fields
 * that carry a value, so an unset or empty value never appears as null or as an empty string.
 * Setters store exactly what they are given, so a field can be reset to unset by passing null or
 * -1.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSpec {
    private String ua, make, model, os, osv, ifa, language, carrier;

    // -1 leaves the value out of the JSON
    private int connectionType = -1, width = -1, height = -1;

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Stored as given with no range check. Example: 5 is written as "connectiontype": 5, and -1
     * puts back the unset state so the key is left out.
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * 0 is written as "w": 0. Only a negative width drops the key.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Null or empty strings and negative ints are left out.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (ua != null && !ua.isEmpty())
                jo.put("ua", ua);

            if (make != null && !make.isEmpty())
                jo.put("make", make);

            if (model != null && !model.isEmpty())
                jo.put("model", model);

            if (os != null && !os.isEmpty())
                jo.put("os", os);

            if (osv != null && !osv.isEmpty())
                jo.put("osv", osv);

            if (ifa != null && !ifa.isEmpty())
                jo.put("ifa", ifa);

            if (language != null && !language.isEmpty())
                jo.put("language", language);

            if (carrier != null && !carrier.isEmpty())
                jo.put("carrier", carrier);

            // The JSON key is all lower case, unlike the field name.
            if (connectionType > -1)
                jo.put("connectiontype", connectionType);

            if (width > -1)
                jo.put("w", width);

            if (height > -1)
                jo.put("h", height);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
