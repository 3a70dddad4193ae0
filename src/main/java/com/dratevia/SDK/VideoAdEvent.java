/*
 * Holds one video ad's tracking URL and stores it in the VideoADEventTable table through a
 * DbOperator. Each IDataItem operation passes that table name and its arguments on to the matching
 * operator method. insert and multiInsert first turn each event into a one-key map with toMap, and
 * fromMap rebuilds an event from a query row.
 */
package com.dratevia.SDK;

import com.dratevia.SDK.orm.DbOperator;
import com.dratevia.SDK.orm.IDataItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoAdEvent implements IDataItem, Serializable {
    private static final long serialVersionUID = -7418107889515253869L;

    private String trackingUrl;

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    @Override
    public String toString() {
        // Builds the same one-key map as toMap, so the text looks like {trackingUrl=...}.
        Map<String, Object> params = new HashMap<>();
        params.put("trackingUrl", trackingUrl);
        return params.toString();
    }

    /**
     * The map holds only the trackingUrl key, and its value is null when no URL was set.
     */
    Map toMap() {
        Map params = new HashMap<>();
        params.put("trackingUrl", trackingUrl);
        return params;
    }

    /**
     * A row without the trackingUrl key gives an event whose URL stays null; a value that is
     * present must be a String or the cast throws ClassCastException.
     */
    public static VideoAdEvent fromMap(HashMap<String, Object> searchResult) {
        VideoAdEvent events = new VideoAdEvent();
        if (searchResult.containsKey("trackingUrl")) {
            events.setTrackingUrl((String) searchResult.get("trackingUrl"));
        }
        return events;
    }

    @Override
    public void insert(DbOperator operator, DbCallback callback) {
        // The raw cast holds because toMap builds a HashMap.
        operator.insert("VideoADEventTable", (HashMap) toMap(), callback);
    }

    @Override
    public void multiInsert(DbOperator operator, IDataItem[] bulkData, DbCallback callback) {
        // An empty array returns without calling the operator or the callback.
        if (bulkData.length <= 0) {
            return;
        }
        ArrayList<HashMap> data = new ArrayList<>(bulkData.length);
        for (IDataItem item : bulkData) {
            // Every element must be a VideoAdEvent, because the cast throws ClassCastException for
            // any other IDataItem.
            HashMap<String, Object> map = (HashMap<String, Object>) ((VideoAdEvent)item).toMap();
            data.add(map);
        }
        operator.multiInsert("VideoADEventTable", data, callback);
    }

    @Override
    public void delete(DbOperator operator, String selection, String[] selectionArgs, DbCallback callback) {
        operator.delete("VideoADEventTable", selection, selectionArgs, callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator operator, String selection, String[] selectionArgs, String[] columns, String sortOrder, String maxCount, DbCallback callback) {
        operator.deleteBeyondMaxCount("VideoADEventTable", selection, selectionArgs, columns, sortOrder, maxCount, callback);
    }

    @Override
    public void update(DbOperator operator, Map values, String where, String[] selectionArgs, DbCallback callback) {
        operator.update("VideoADEventTable", values, where, selectionArgs, callback);
    }

    @Override
    public void find(DbOperator operator, String[] columns, String selection, String[] selectionArgs, String sortOrder, DbCallback callback, boolean enableSerialQuery) {
        operator.find("VideoADEventTable", columns, selection, selectionArgs, sortOrder, callback, enableSerialQuery);
    }

    @Override
    public void getCount(DbOperator operator, DbCallback callback) {
        operator.getCount("VideoADEventTable", callback);
    }
}
