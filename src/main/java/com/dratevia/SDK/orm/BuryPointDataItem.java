/*
 * Holds one event record (timestamp, type, info, duration, subType) and stores it in the
 * BuryingPointTable table through DbOperator. Every IDataItem call forwards to the matching
 * DbOperator method with that table name. The work therefore runs on DbOperator's shared
 * background thread, and results arrive later through the callback. Writes go through toMap, whose
 * keys are the column names the values are stored under.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuryPointDataItem implements IDataItem {
    private long currentTimeMillis;
    private int eventType;
    private String info;
    private long duration;
    private int subType;

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Boxes each field under its column key. DbOperator later turns every value into its toString
     * text, so numbers are stored as decimal strings (duration 1500 becomes "1500") and a null
     * info becomes a null column value.
     */
    public HashMap toMap()
    {
        HashMap map = new HashMap();
        map.put("timestamp", getCurrentTimeMillis());
        map.put("type", getEventType());
        map.put("info", getInfo());
        map.put("duration", getDuration());
        map.put("subType", getSubType());
        return map;
    }

    @Override
    public void insert(DbOperator db, DbCallback listener) {
        db.insert("BuryingPointTable",toMap(),listener);
    }

    /**
     * The receiver's own fields are not written; only the elements of bps are. Elements of other
     * IDataItem types are skipped without notice, so two BuryPointDataItems and one
     * SaveExposeDataItem give two rows, written in one transaction.
     */
    @Override
    public void multiInsert(DbOperator db, IDataItem[] bps, DbCallback listener) {
        ArrayList arrayList = new ArrayList();
        for(IDataItem bp : bps)
        {
            if(bp instanceof BuryPointDataItem)
            {
                arrayList.add(((BuryPointDataItem) bp).toMap());
            }
        }
        db.multiInsert("BuryingPointTable",arrayList,listener);
    }

    @Override
    public void delete(DbOperator db, String key, String[] value, DbCallback listener) {
        db.delete("BuryingPointTable",key,value,listener);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator operator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback) {
        operator.deleteBeyondMaxCount("BuryingPointTable",where,orderId,orderMode,limit,offset,callback);
    }

    @Override
    public void update(DbOperator db, Map map, String key, String[] value, DbCallback listener) {
        db.update("BuryingPointTable",map,key,value,listener);
    }

    @Override
    public void find(DbOperator db, String[] columns, String selection, String[] selectionArgs, String orderBy, DbCallback listener,boolean sync) {
        db.find("BuryingPointTable", columns,selection,selectionArgs,orderBy,listener,sync);
    }

    @Override
    public void getCount(DbOperator db,DbCallback callback)
    {
        db.getCount("BuryingPointTable",callback);
    }

}
