/*
 * Stores a token together with a JSON text in the SaveExpose table through DbOperator. insert maps
 * the two fields to columns of the same names. delete, update, find and getCount forward to
 * DbOperator with that table name, so they run on the shared background thread and report through
 * the callback. multiInsert and deleteBeyondMaxCount have empty bodies, so they neither touch the
 * table nor call the callback.
 */
package com.dratevia.SDK.orm;

import com.dratevia.SDK.DbCallback;

import java.util.HashMap;
import java.util.Map;

public class SaveExposeDataItem implements IDataItem {
        String token = null;
        String exposeitem_json = null;

        public String getExposeitemJson() {
            return exposeitem_json;
        }

        public void setExposeitemJson(String exposeitem_json) {
            this.exposeitem_json = exposeitem_json;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public void insert(DbOperator db, DbCallback callback) {
            // The map captures the current String references, so setter calls after insert do not
            // alter the queued row. A null field becomes a null column value.
            HashMap map = new HashMap();
            map.put("token",getToken());
            map.put("exposeitem_json",getExposeitemJson());
            db.insert("SaveExpose",map,callback);
        }

        @Override
        public void multiInsert(DbOperator db, IDataItem[] items, DbCallback callback) {

        }

        @Override
        public void delete(DbOperator db, String key, String[] value, DbCallback callback) {
            db.delete("SaveExpose",key,value,callback);
        }

        @Override
        public void deleteBeyondMaxCount(DbOperator operator, String where, String[] orderId, String[] orderMode, String limit, String offset, DbCallback callback) {

        }

        @Override
        public void update(DbOperator db, Map map, String key, String[] value, DbCallback callback) {
            db.update("SaveExpose",map,key,value,callback);
        }

        @Override
        public void find(DbOperator db, String[] columns, String selection, String[] selectionArgs, String orderBy, DbCallback callback,boolean sync) {
            db.find("SaveExpose",columns,selection,selectionArgs,orderBy,callback,sync);
        }

        @Override
        public void getCount(DbOperator operator, DbCallback callback) {
            // Reports the row count as a long, creating the SaveExpose table first if it is
            // missing, so a fresh database yields 0.
            operator.getCount("SaveExpose",callback);

        }

}
