/*
 * Records tracking and APM events in memory and writes them to the database in batches.
 * reportEvent and reportApm check their switches in the shared SdkConfig. On a two-thread pool
 * they build a BuryPointDataItem and append it to the SDK's shared tracking list while holding the
 * EventReporter class lock. flushEvents copies that list and inserts the copy through DbManager.
 * On success it removes the copied items.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.orm.BuryPointDataItem;
import com.dratevia.SDK.orm.IDataItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class EventReporter implements CrashReporter {

    public Context context;
    /**
     * Both fields are set once when the class loads, so todayDate keeps the date of that day and
     * does not change at midnight.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final String todayDate = dateFormat.format(new Date(System.currentTimeMillis()));

    /**
     * Each EventReporter object has its own pool, but saves started by reportEvent and reportApm
     * all lock EventReporter.class, so their appends never run at the same time.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);

    public EventReporter(Context context) {
        this.context = context;
    }

    @Override
    public void reportEvent(String matchCode, final Map info, final int eventType) {
        // The flag is read at call time on the caller's thread; when tracking is off the event is
        // dropped, not queued, and only the flag's value is logged.
        boolean isEnable = SdkConfig.getInstance().getEnableTracking();
        if (!isEnable) {
            Logger.log("LOG_REPORT", "是否开始埋点上报" + SdkConfig.getInstance().getEnableTracking());
            return;
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Same lock as flushEvents, so an append cannot interleave with the flush's copy
                // or with its removeAll.
                synchronized (EventReporter.class) {
                    saveEvent(info, eventType);
                }
            }
        });
    }

    @Override
    public void reportApm(String matchCode, final Map info, final int eventType, final long duration) {
        boolean isEnable = SdkConfig.getInstance().getEnableApmTracking();
        if (!isEnable) {
            Logger.log("LOG_REPORT", "是否开始APM埋点上报" + SdkConfig.getInstance().getEnableApmTracking());
            return;
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (EventReporter.class) {
                    saveApmEvent(info, eventType, duration);
                }
            }
        });
    }

    /**
     * Same steps as saveEvent except that the given duration is kept instead of 0. Only the event
     * type, duration, subtype, info JSON and the time of saving reach the stored item; the
     * BuryPointEvent timestamp is set but never copied into it.
     */
    public void saveApmEvent(Map info, int eventType, long duration) {

        BuryPointEvent event = new BuryPointEvent();

        event.setInfo(info);
        event.setEventType(eventType);
        event.setDuration(duration);
        event.setSubType(0);
        event.setTimestamp((float) System.currentTimeMillis());

        BuryPointDataItem eventItem = new BuryPointDataItem();
        eventItem.setCurrentTimeMillis(System.currentTimeMillis());
        eventItem.setEventType(event.getEventType());
        // With null info the item's info is left unset rather than stored as an empty JSON object.
        if (info != null) {
            JSONObject infoJson = new JSONObject(event.getInfo());
            eventItem.setInfo(infoJson.toString());
        }
        eventItem.setDuration(event.getDuration());
        eventItem.setSubType(event.getSubType());

        Centrixlink.sharedInstance().getTrackingList().add(eventItem);

    }

    /**
     * Builds the item for a plain tracking event, with duration and subtype both 0.
     */
    public void saveEvent(Map info, int eventType) {

        BuryPointEvent event = new BuryPointEvent();

        event.setInfo(info);
        event.setEventType(eventType);
        event.setDuration(0);
        event.setSubType(0);
        event.setTimestamp((float) System.currentTimeMillis());

        BuryPointDataItem eventItem = new BuryPointDataItem();
        eventItem.setCurrentTimeMillis(System.currentTimeMillis());
        eventItem.setEventType(event.getEventType());
        if (info != null) {
            JSONObject infoJson = new JSONObject(event.getInfo());
            eventItem.setInfo(infoJson.toString());
        }
        eventItem.setDuration(event.getDuration());
        eventItem.setSubType(event.getSubType());

        Centrixlink.sharedInstance().getTrackingList().add(eventItem);

    }

    /**
     * Inserts a copy, then on success removes exactly those items. Events added during the insert
     * stay for the next flush. On error nothing is removed, so the same events are inserted again
     * next time. Reading and removing hold the class-wide lock that the appends take.
     */
    public static synchronized void flushEvents() {
        Logger.log("LOG_REPORT", "onPause save to document = \n" + Centrixlink.sharedInstance().getTrackingList().toString());
        ArrayList list = (ArrayList) Centrixlink.sharedInstance().getTrackingList();
        CopyOnWriteArrayList<IDataItem> events = new CopyOnWriteArrayList<>(list);

        // Whether the callback runs before or after flushEvents returns depends on DbManager,
        // which is why the removal takes the class lock itself instead of relying on the method's
        // lock.
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).multiInsert(BuryPointDataItem.class, events, new DbCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.log("LOG_REPORT", "success" + obj);
                synchronized (EventReporter.class) {
                    // Removes the snapshot's items only; with five items copied and two appended
                    // during the insert, the two new ones stay in the list.
                    Centrixlink.sharedInstance().getTrackingList().removeAll(events);
                }
            }

            @Override
            public void onError(Error err) {
                // Only the message is logged; the caller of flushEvents gets no signal that the
                // insert failed.
                Logger.log("LOG_REPORT", "fail" + err.getMessage());
            }
        });
    }




}
