/*
 * Holds one tracking event and maps it to a row of TrackingEventTable through the ORM's
 * DbOperator. toMap turns the fields into the column-keyed map that insert hands over. The other
 * IDataItem methods forward their arguments unchanged, adding only the table name. The no-argument
 * constructor leaves every field at its default, zero or null, which toMap then writes as is.
 */
package com.dratevia.SDK;

import com.dratevia.SDK.orm.DbOperator;
import com.dratevia.SDK.orm.IDataItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable tracking record stored as one row of TrackingEventTable. Every database operation
 * here targets that table.
 */
class TrackingEventRecord implements IDataItem, Serializable {
    /**
     * A fixed ID keeps previously serialized instances readable after compatible field changes.
     * Changing it makes old data fail to deserialize.
     */
    private static final long serialVersionUID = 2318634803638306662L;
    private long campaignId;
    private String creativeId;
    private String playId;
    private long eventTime;
    private int eventType;
    private int adType;
    private String trackingUrl;
    private String clickId;

    public TrackingEventRecord() {
    }

    /**
     * Values are stored without checks. A null string stays null and becomes a null value under
     * its key in toMap.
     */
    public TrackingEventRecord(long campaignid, String creativeid, String playid, long eventtime, int eventtype, int adtype, String trackingurl, String clickid) {
        campaignId = campaignid;
        creativeId = creativeid;
        playId = playid;
        eventTime = eventtime;
        eventType = eventtype;
        adType = adtype;
        trackingUrl = trackingurl;
        clickId = clickid;
    }

    @Override
    public String toString() {
        // Uses the same keys as toMap. Because this is a HashMap, the key order in the output is
        // unspecified.
        HashMap<Object, Object> data = new HashMap<Object, Object>();

        data.put("campaignID", campaignId);
        data.put("creativeID", creativeId);
        data.put("playID", playId);
        data.put("eventTime", eventTime);
        data.put("eventType", eventType);
        data.put("adType", adType);
        data.put("trackingURL", trackingUrl);
        data.put("clickid", clickId);
        return data.toString();
    }

    /**
     * These keys serve as the column names for insert, so they must match the table exactly. Note
     * that "clickid" is all lower case while "campaignID" is not. Primitive fields are boxed, e.g.
     * campaignId becomes a Long.
     */
    Map toMap() {
        Map data = new HashMap();
        // Example: campaignId 42 is stored as the Long 42 under "campaignID", and a null clickId
        // becomes a null value under "clickid".
        data.put("campaignID", campaignId);
        data.put("creativeID", creativeId);
        data.put("playID", playId);
        data.put("eventTime", eventTime);
        data.put("eventType", eventType);
        data.put("adType", adType);
        data.put("trackingURL", trackingUrl);
        data.put("clickid", clickId);

        return data;
    }

    @Override
    public void insert(DbOperator dbOperator, DbCallback callback) {
        // The cast holds because toMap always builds a HashMap.
        dbOperator.insert("TrackingEventTable", (HashMap) toMap(), callback);
    }

    @Override
    public void multiInsert(DbOperator dbOperator, IDataItem[] dataItems, DbCallback callback) {
    }

    /**
     * The sql text and params go to DbOperator untouched along with the table name. This record's
     * own fields play no part in choosing the rows.
     */
    @Override
    public void delete(DbOperator dbOperator, String sql, String[] params, DbCallback callback) {
        dbOperator.delete("TrackingEventTable", sql, params, callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator dbOperator, String sql, String[] params, String[] columns, String orderBy, String limit, DbCallback callback) {
        dbOperator.deleteBeyondMaxCount("TrackingEventTable", sql, params, columns, orderBy, limit, callback);
    }

    /**
     * Writes the caller's data map, not this record's fields. A change to a field here reaches the
     * table only through insert.
     */
    @Override
    public void update(DbOperator dbOperator, Map data, String sql, String[] params, DbCallback callback) {
        dbOperator.update("TrackingEventTable", data, sql, params, callback);
    }

    @Override
    public void find(DbOperator dbOperator, String[] columns, String sql, String[] params, String orderBy, DbCallback callback, boolean addWhere) {
        dbOperator.find("TrackingEventTable", columns, sql, params, orderBy, callback, addWhere);
    }

    /**
     * Counts every row in the table, whatever record it is called on.
     */
    @Override
    public void getCount(DbOperator dbOperator, DbCallback callback) {
        dbOperator.getCount("TrackingEventTable", callback);
    }
}
