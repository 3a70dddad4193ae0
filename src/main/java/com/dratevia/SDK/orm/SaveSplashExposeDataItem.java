/*
 * Stores one JSON string as a row of the "SaveExpose" table and reaches that table only through
 * the DbOperator passed to each call, which receives the callback. Insert builds the row from the
 * held value, while delete, update, find and getCount forward their arguments under the same table
 * name.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.HashMap;
import java.util.Map;

public class SaveSplashExposeDataItem implements IDataItem {

    /**
     * Stays null until the setter runs, and insert writes whatever it holds at that moment,
     * including null.
     */
    String exposeitem_json = null;

    public String getExposeitemJson() {
        return exposeitem_json;
    }

    public void setExposeitemJson(String exposeitem_json) {
        this.exposeitem_json = exposeitem_json;
    }

    @Override
    public void insert(DbOperator dbOperator, DbCallback callback) {
        // Keys must match SaveExpose column names, and the token column is written as an empty
        // string on each insert.
        HashMap items = new HashMap<String,String>();
        items.put("token", "");
        items.put("exposeitem_json", this.getExposeitemJson());

        dbOperator.insert("SaveExpose", items, callback);
    }

    @Override
    public void multiInsert(DbOperator dbOperator, IDataItem[] dataItems, DbCallback callback) {

    }

    @Override
    public void delete(DbOperator dbOperator, String where, String[] whereArgs, DbCallback callback) {
        // The where clause and its arguments reach DbOperator unchanged under the same table name
        // used by insert.
        dbOperator.delete("SaveExpose", where, whereArgs, callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator dbOperator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback) {

    }

    @Override
    public void update(DbOperator dbOperator, Map map, String where, String[] whereArgs, DbCallback callback) {
        dbOperator.update("SaveExpose", map, where, whereArgs, callback);
    }

    @Override
    public void find(DbOperator dbOperator, String[] columns, String where, String[] whereArgs, String orderBy, DbCallback callback, boolean sync) {
        // Columns, filter, ordering and the sync flag are all forwarded as given.
        dbOperator.find("SaveExpose", columns, where, whereArgs, orderBy, callback, sync);
    }

    @Override
    public void getCount(DbOperator dbOperator, DbCallback callback) {
        dbOperator.getCount("SaveExpose", callback);
    }


}
