/*
 * Collects video placement settings and writes them as a JSON object. The setters fill a few of
 * the fields. toJson then walks every field: a scalar is added only when it is 0 or more, and an
 * array only when it is non-null and non-empty, copied element by element into a JSONArray.
 * Companion ads are nested through each Companion's own toJson, and fields that are never set keep
 * their defaults and are left out.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    /**
     * Written as the "mimes" array; a null or empty array leaves the key out.
     */
    private String[] mimes;

    // -1 leaves the value out of the JSON
    private int minDuration = -1, maxDuration = -1, width = -1, height = -1, startDelay = -1, placement = -1, linearity = -1, skip = -1, skipMin = -1, skipAfter = -1, maxExtended = -1, minBitrate = -1, maxBitrate = -1, boxingAllowed = -1, playbackEnd = -1, pos = -1, sequence = -1;
    private Object ext;

    /**
     * Integer code lists, each written as a JSON array under its own key (blockedAttributes as
     * "battr", playbackMethod as "playbackmethod"); a null or empty array is left out.
     */
    private int[] protocols, api, blockedAttributes, playbackMethod, delivery, companionTypes;

    /**
     * Every element must be non-null, since toJson calls toJson on each one.
     */
    private Companion[] companionAds;

    public void setMimes(String[] mimes) {
        this.mimes = mimes;
    }

    public void setProtocols(int[] protocols) {
        this.protocols = protocols;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLinearity(int linearity) {
        this.linearity = linearity;
    }

    /**
     * The array reference is stored as given, so later changes to its elements show up in the next
     * toJson.
     */
    public void setCompanionAds(Companion[] companionAds) {
        this.companionAds = companionAds;
    }

    public void setCompanionTypes(int[] companionTypes) {
        this.companionTypes = companionTypes;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // The test is > -1, so 0 is sent and every negative value, not only -1, is dropped:
            // width 0 gives "w":0, and width -5 gives no "w".
            if (width > -1)
                jo.put("w", width);

            if (height > -1)
                jo.put("h", height);

            if (pos > -1)
                jo.put("pos", pos);

            if (startDelay > -1)
                jo.put("startdelay", startDelay);

            if (minDuration > -1)
                jo.put("minduration", minDuration);

            if (maxDuration > -1)
                jo.put("maxduration", maxDuration);

            if (maxExtended > -1)
                jo.put("maxextended", maxExtended);

            if (minBitrate > -1)
                jo.put("minbitrate", minBitrate);

            if (maxBitrate > -1)
                jo.put("maxbitrate", maxBitrate);

            // Each list keeps its element order in the JSONArray.
            if (api != null && api.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : api) {
                    jArray.put(s);
                }
                jo.put("api", jArray);
            }

            if (protocols != null && protocols.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : protocols) {
                    jArray.put(s);
                }
                jo.put("protocols", jArray);
            }

            if (mimes != null && mimes.length > 0) {
                JSONArray jArray = new JSONArray();
                for (String s : mimes) {
                    jArray.put(s);
                }
                jo.put("mimes", jArray);
            }

            if (linearity > -1)
                jo.put("linearity", linearity);

            if (boxingAllowed > -1)
                jo.put("boxingallowed", boxingAllowed);


            if (playbackMethod != null && playbackMethod.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : playbackMethod) {
                    jArray.put(s);
                }
                jo.put("playbackmethod", jArray);
            }

            if (delivery != null && delivery.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : delivery) {
                    jArray.put(s);
                }
                jo.put("delivery", jArray);
            }

            if (blockedAttributes != null && blockedAttributes.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : blockedAttributes) {
                    jArray.put(s);
                }
                jo.put("battr", jArray);
            }

            // "companionad" holds one JSON object per Companion, in array order.
            if (companionAds != null && companionAds.length > 0) {
                JSONArray jArray = new JSONArray();
                for (Companion s : companionAds) {
                    jArray.put(s.toJson());
                }
                jo.put("companionad", jArray);
            }

            if (companionTypes != null && companionTypes.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int s : companionTypes) {
                    jArray.put(s);
                }
                jo.put("companiontype", jArray);
            }

            if (placement > -1)
                jo.put("placement", placement);

            if (skip > -1)
                jo.put("skip", skip);

            if (skipMin > -1)
                jo.put("skipmin", skipMin);

            if (skipAfter > -1)
                jo.put("skipafter", skipAfter);

            if (sequence > -1)
                jo.put("sequence", sequence);

            if (playbackEnd > -1)
                jo.put("playbackend", playbackEnd);

            // ext is added as given, with no conversion.
            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            // A JSONException skips the remaining puts, and the keys added so far are returned.
            e.printStackTrace();
        }

        return jo;
    }
}
