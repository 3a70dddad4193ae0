/*
 * Turns a list of event maps into one JSON body of the form {"events": [...]} and hands it, with
 * the copied list and the callback, to a subclass's postEvents.
 */
package com.dratevia.SDK;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventBatchSender implements EventSender {

    public Context context;

    public EventBatchSender(Context context) {
        this.context = context;
    }

    @Override
    public void sendEvents(List trackingList, SendCallback callback) {
        // Copies first, so the loop and postEvents see a fixed snapshot even if the caller's list
        // changes; an empty list returns without calling postEvents or the callback.
        CopyOnWriteArrayList<Map> events = new CopyOnWriteArrayList<>(trackingList);
        if (events.size() == 0) {
            return;
        }
        // 构建请求逻辑（例如格式化数据）
        JSONObject jsonEvents = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try{
            for (Map event : events) {
                jsonArray.put(new JSONObject(event));
            }
            jsonEvents.put("events",jsonArray);
        }catch (Exception e){
            e.printStackTrace();
        }
        postEvents(jsonEvents, events, callback);
    }

    protected abstract void postEvents(JSONObject events, List trackingList, SendCallback callback);
}
