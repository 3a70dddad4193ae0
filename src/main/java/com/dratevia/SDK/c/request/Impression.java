/*
 * One OpenRTB impression, an id and an optional video, serialized into an object of the "imp"
 * array that RequestBuilder writes.
 */
package com.dratevia.SDK.c.request;

import org.json.JSONException;
import org.json.JSONObject;

public class Impression {
    private String id;

    private Video video;

    public void setId(String id) {
        this.id = id;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * A null or empty id and a null video are left out.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            if (id != null && !id.isEmpty())
                jo.put("id", id);

            // The video is serialized on every call, so changes made to it after setVideo still
            // show.
            if (video != null)
                jo.put("video", video.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
