/*
 * Defines the per-table operations a record type exposes. Implementations fix a table name and
 * forward to the matching DbOperator method, which runs asynchronously and answers through the
 * callback. multiInsert writes the items in its array rather than the receiver.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.Map;

public interface IDataItem {
    void insert(DbOperator db,DbCallback callback);
    void multiInsert(DbOperator db,IDataItem[] items,DbCallback callback);
    void delete(DbOperator db,String where,String[] whereValue,DbCallback callback);
    void deleteBeyondMaxCount(DbOperator operator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback);
    void update(DbOperator db,Map map, String where,String[] whereValue, DbCallback callback);
    void find(DbOperator db, String[] columns, String selection, String[] selectionArgs, String orderBy, DbCallback callback,boolean sync);
    void getCount(DbOperator operator,DbCallback callback);
}
