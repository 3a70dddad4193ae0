/*
 * Stores a tracking record, a time string and a tracking URL, in the TrackingTable table through
 * DbOperator. insert builds a map from the two fields, keyed by column name. delete,
 * deleteBeyondMaxCount, update and find forward their arguments with that table name, so they run
 * on DbOperator's background thread and answer through the callback. multiInsert and getCount have
 * empty bodies and never invoke the callback.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.HashMap;
import java.util.Map;

public class SaveDefaultTrackDataItem implements IDataItem {
    String time = null;
    String trackingURL = null;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }

    @Override
    public void insert(DbOperator db, DbCallback callback) {
        // A null field is put as a null value, which DbOperator.insert passes on as a null column
        // value. The map holds the current String references, so later setter calls do not change
        // the queued insert.
        HashMap map = new HashMap();
        map.put("time",getTime());
        map.put("trackingURL",getTrackingURL());
        db.insert("TrackingTable",map,callback);
    }

    @Override
    public void multiInsert(DbOperator db, IDataItem[] items, DbCallback callback) {

    }

    @Override
    public void delete(DbOperator db, String key, String[] value, DbCallback callback) {
        db.delete("TrackingTable",key,value,callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator operator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback) {
        operator.deleteBeyondMaxCount("TrackingTable",where,orderId,orderMode,limit,offset,callback);
    }

    @Override
    public void update(DbOperator db, Map map, String key, String[] value, DbCallback callback) {
        db.update("TrackingTable",map,key,value,callback);
    }

    @Override
    public void find(DbOperator db, String[] columns, String selection, String[] selectionArgs, String orderBy, DbCallback callback,boolean sync) {
        db.find("TrackingTable",columns,selection,selectionArgs,orderBy,callback,sync);
    }

    @Override
    public void getCount(DbOperator operator, DbCallback callback) {

    }
}
