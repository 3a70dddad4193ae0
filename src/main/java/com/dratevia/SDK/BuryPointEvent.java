/*
 * Mutable holder for one tracked event: its type, subtype, duration and info map, plus a timestamp
 * that can be set but has no getter.
 */
package com.dratevia.SDK;

import java.util.Map;

public class BuryPointEvent {

    private int eventType;
    private float timestamp;
    private long duration;
    /**
     * EventReporter turns this map into JSON through new JSONObject(map), but only when it is not
     * null.
     */
    private Map info;

    private int subType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setTimestamp(float timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Map getInfo() {
        return info;
    }

    public void setInfo(Map info) {
        this.info = info;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
