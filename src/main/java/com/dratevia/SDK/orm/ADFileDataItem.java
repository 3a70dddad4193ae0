/*
 * Adapts the IDataItem contract to the ADFileTable table for reads only. find passes its query
 * arguments and the sync flag unchanged to DbOperator.find with that table name. The other
 * operations have empty bodies, so they neither touch the database nor invoke the callback.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.Map;

public class ADFileDataItem implements IDataItem {
    @Override
    public void insert(DbOperator db, DbCallback listener) {

    }

    @Override
    public void multiInsert(DbOperator db, IDataItem[] items, DbCallback listener) {
    }

    @Override
    public void delete(DbOperator db, String key, String[] value, DbCallback listener) {

    }

    @Override
    public void deleteBeyondMaxCount(DbOperator operator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback) {

    }

    @Override
    public void update(DbOperator db, Map map, String key, String[] value, DbCallback listener) {
    }

    @Override
    public void find(DbOperator db, String[] columns, String selection, String[] selectionArgs, String orderBy, DbCallback listener,boolean sync) {
        db.find("ADFileTable", columns, selection, selectionArgs, orderBy, listener,sync);
    }

    @Override
    public void getCount(DbOperator operator, DbCallback callback) {

    }

}
