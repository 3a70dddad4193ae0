/*
 * Keeps SDK state in two places: key-value settings in a private SharedPreferences file named
 * "Centrixlink_STORE", and in-memory lists of video and splash ad events. Typed getters wrap the
 * preferences. The put variants write asynchronously, while the commit variants write
 * synchronously and report success. Event lists are created on the first add, read or copied out,
 * and cleared in place. The video list can be serialized to a cache file through saveEvents.
 * Preference methods synchronize on the store instance.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

class LocalStore {

    public SharedPreferences getPrefs() {
        return prefs;
    }

    private Context context;
    /**
     * Opened once in the constructor and reused for every read and write, so all keys live in the
     * same private preferences file.
     */
    private final SharedPreferences prefs;

    private ArrayList<VideoAdEvent> events;
    private ArrayList<TrackingEventRecord> trackingEvents;
    private ArrayList<SplashAdEvent> splashEvents;


    public LocalStore(Context ctx) {
        // Rejecting null here ensures context and prefs are set for every later call, including
        // saveEvents, which passes context to the cache-path lookup.
        if (ctx == null) throw new IllegalArgumentException("must provide valid context");
        context = ctx;
        prefs = context.getSharedPreferences("Centrixlink_STORE", Context.MODE_PRIVATE);
    }

    // Returns copies of the stored campaign events.
    public ArrayList<SplashAdEvent> getSplashEvents() {
        // The result is always a new list, empty when nothing was added, so callers can change it
        // without touching the stored events.
        ArrayList<SplashAdEvent> copy = new ArrayList<>();
        if (this.splashEvents != null) {
            for (SplashAdEvent event : this.splashEvents) {
                copy.add(new SplashAdEvent(event.getCampaignId(), event.getCreativeId(), event.getEventId(), event.getEventTime(), event.getEventType(), event.getActionResult(), event.getPlayId()));

            }
        }
        return copy;
    }

    public void clearSplashEvents() {
        // Clears in place rather than setting the field to null, so later additions reuse the same
        // list.
        if (splashEvents != null && splashEvents.size() > 0)
            splashEvents.clear();
    }

    public void addSplashEvent(SplashAdEvent event) {
        // Created lazily, so splashEvents stays null until the first addition.
        if (splashEvents == null) splashEvents = new ArrayList<>();
        splashEvents.add(event);

    }

    /**
     * As with splash events, the list is created on first use, so it is null until the first call.
     */
    public void addEvent(VideoAdEvent event) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);

    }

    public void setDeviceID(String deviceid) {
        putString("DeviceID", deviceid);
    }

    public String getDeviceID() {


        return getString("DeviceID");
    }

    public void setAndroidID(String androidid) {

        putString("AndroidID", androidid);

    }

    public String getAndroidID() {

        return getString("AndroidID");
    }


    public void clearEvents() {
        if (events != null && events.size() > 0) {
            events.clear();

        }
    }


    public void clearTrackingEvents() {
        if (trackingEvents != null && trackingEvents.size() > 0)
            trackingEvents.clear();
    }

    /**
     * Returns the live list, not a copy, and null before the first addEvent; changes made by the
     * caller also change what saveEvents writes.
     */
    public ArrayList<VideoAdEvent> getEvents() {
        return events;
    }

    public void saveEvents() {
        // Nothing is saved when no cache directory path is available. Otherwise the list, possibly
        // null, is written to "eventLists" under that directory.
        String path = SdkUtils.cacheDirPath(context);
        if (path != null) {
             SdkUtils.saveObject(path + "/" + "eventLists", events);
            Logger.d("Centrixlink", "saveEvents: ");
        }
    }


    public String getUDID() {
        return getString("uDID");
    }


    public synchronized String getString(final String key) {

        // Yields null when the key was never stored or was removed by a null put.
        return prefs.getString(key, null);
    }

    public synchronized boolean getBoolean(final String key, final boolean defaultValue) {

        return prefs.getBoolean(key, defaultValue);
    }

    public synchronized int getInt(final String key, final int defaultValue) {

        return prefs.getInt(key, defaultValue);
    }

    public synchronized long getLong(final String key, final long defaultValue) {

        return prefs.getLong(key, defaultValue);
    }

    // Stores the value asynchronously; a null value removes the key.
    public synchronized void putString(final String key, final String value) {

        // Removing on null means getString later returns null for this key rather than a stored
        // value.
        if (value == null) {
            prefs.edit()
                    .remove(key)
                    .apply();
        } else {
            prefs.edit()
                    .putString(key, value)
                    .apply();
        }

    }

    public synchronized void remove(final String key) {
        // A null key is ignored rather than passed to the editor.
        if (key != null) {
            prefs.edit().remove(key).apply();
        }
    }

    // Stores the value synchronously; a null value removes the key.
    public synchronized boolean commitString(final String key, final String value) {

        // commit blocks until the write finishes and returns whether it succeeded, unlike the
        // apply used by putString.
        if (value == null) {
            return prefs.edit()
                    .remove(key)
                    .commit();
        } else {
            return prefs.edit()
                    .putString(key, value)
                    .commit();
        }
    }

    public synchronized boolean commitBoolean(final String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public synchronized boolean commitInt(final String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public synchronized boolean commitLong(final String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    void setFirstLoad(boolean isFirstLoad) {
        // Written synchronously so the flag is persisted before returning; isFirstLoad reads false
        // until this is first called.
        commitBoolean("key_is_first_load", isFirstLoad);
    }

    boolean isFirstLoad() {
        return getBoolean("key_is_first_load", false);
    }
}
