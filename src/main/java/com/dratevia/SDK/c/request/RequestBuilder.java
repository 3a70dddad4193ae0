/*
 * Collects the parts of an OpenRTB bid request through setters that return the builder, and writes
 * the JSON in one pass. Each part is serialized by its own toJson only when build runs, so changes
 * made to a part after it was set still show. The id is fixed when the builder is made, so calling
 * build twice gives the same id, and a new id needs a new builder.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Assembles an OpenRTB BidRequest. Each builder gets its own id (a random UUID: letters, digits
 * and '-'), which the reply echoes and which names the ad's cached files.
 */
public class RequestBuilder {
    private final String id = UUID.randomUUID().toString();

    private Impression[] impressions;
    private DeviceSpec device;
    private User user;
    private RegsSpec regs;
    private JSONObject ext;

    public RequestBuilder setImpressions(Impression[] impressions) {
        this.impressions = impressions;
        return this;
    }

    public RequestBuilder setDevice(DeviceSpec device) {
        this.device = device;
        return this;
    }

    public RequestBuilder setUser(User user) {
        this.user = user;
        return this;
    }

    public RequestBuilder setRegs(RegsSpec regs) {
        this.regs = regs;
        return this;
    }

    public RequestBuilder setExt(JSONObject ext) {
        this.ext = ext;
        return this;
    }

    /**
     * "id" and "imp" are always written; device, user, regs and ext only when set.
     */
    public JSONObject build() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);

            JSONArray jArray = new JSONArray();
            // With no impressions set, "imp" is written as an empty array rather than left out.
            if (impressions != null) {
                // Each element must be non-null: toJson is called on it, and only JSONException is
                // caught.
                for (Impression s : impressions) {
                    jArray.put(s.toJson());
                }
            }
            jo.put("imp", jArray);

            if (device != null)
                jo.put("device", device.toJson());

            if (user != null)
                jo.put("user", user.toJson());

            if (regs != null)
                jo.put("regs", regs.toJson());

            // ext is stored by reference, so the result shares the JSONObject the caller passed
            // in.
            if (ext != null)
                jo.put("ext", ext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
