/*
 * Every public operation except getDataCount queues a task. The task opens the database through
 * DatabaseHelper, runs its statement and releases the handle in finally. getCount, update, delete,
 * insert and multiInsert first check sqlite_master and call helper.createTable when the table is
 * missing; find and deleteBeyondMaxCount do not. insert, multiInsert and the Map overload of
 * update turn each value into its toString text before it reaches ContentValues. Opens and
 * releases are tallied in a per-instance counter that decides when the handle is really closed.
 */
package com.dratevia.SDK.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dratevia.SDK.DatabaseHelper;
import com.dratevia.SDK.DbCallback;
import com.dratevia.SDK.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SQLite work for named tables on one background thread shared by every instance, so
 * operations run one at a time in submission order. Results go to DbCallback.onSuccess, and
 * failures arrive at onError as an Error object rather than as a thrown exception.
 */
public class DbOperator {

    /**
     * Created lazily by getExecutorService and shared by all instances. Because it has a single
     * thread, queued tasks from every DbOperator run one after another.
     */
    private static ExecutorService executorService;
    private DatabaseHelper helper;
    /**
     * Incremented by each open and decremented by each release, and closeDatabase closes only at
     * zero. An open held by getDataCount on another thread therefore keeps a queued task's release
     * from closing the database under it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DbOperator(Context context) {
        helper = new DatabaseHelper(context);

    }

    /**
     * Reports the row count as a long through onSuccess. A missing table is created first, so a
     * table that has never been written yields 0 rather than an error. Only SQLException is
     * caught; the cursor and handle are released in finally on either path.
     */
    public void getCount(final String table, final DbCallback listener) {


        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getReadableDatabase(helper);
                if (!isTableExist(table, db)){
                    helper.createTable(db,table);
                }
                Cursor cursor = null;
                try {

                    // The table name is concatenated into the SQL, so it must be a plain
                    // identifier. count(*) always returns exactly one row, which moveToFirst
                    // positions on before column 0 is read.
                    cursor = db.rawQuery("select count(*) from " + table, null);
                    cursor.moveToFirst();
                    long count = cursor.getLong(0);
                    if(listener != null){
                        listener.onSuccess(count);
                    }
                } catch (SQLException e) {
                    if (listener != null) {
                        listener.onError(new Error("get Count failed"));
                    }
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        closeDatabase(db);
                    }
                }

            }

        });


    }


    /**
     * Converts a plain Map into ContentValues, keeping entries with non-null keys and turning each
     * value into its toString text or null, e.g. {"duration": 1500L} becomes duration -> "1500".
     * It then delegates to the ContentValues overload. A null map reaches onError at once and
     * nothing is queued.
     */
    public void update(final String table, Map map, final String key, final String[] value, final DbCallback listener) {
        if (map == null) {
            if (listener != null) {
                listener.onError(new Error("map is null , update nothing"));
            }
            return;
        }

        ContentValues dbMap = new ContentValues();
        Iterator<Map.Entry<String,Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,Object> entry = it.next();
            if(entry.getKey() != null){
                String text = null;
                if(entry.getValue()!=null){
                    text = entry.getValue().toString();
                }

                dbMap.put(entry.getKey(), text);
            }
        }
        update(table,dbMap,key,value,listener);

    }

    /**
     * Builds a WHERE clause matching key against any of the values, e.g. key "id" with values
     * {"4","9"} gives "id=? OR id=?" bound to 4 and 9. An empty or null key sets where to null, so
     * every row is updated. A non-empty key requires a non-null value array.
     */
    public void update(final String table, final ContentValues map, final String key, final String[] value, final DbCallback listener) {

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase(helper);
                if (!isTableExist(table, db)){
                    helper.createTable(db,table);
                }

                String where = "";
                if (!TextUtils.isEmpty(key)) {
                    if(value.length > 0){
                        int count = value.length;
                        for (int i = 0; i < count; i++) {
                            if(i == count - 1){
                                where = where + key + "=?";
                            }else{
                                where = where + key + "=? OR ";
                            }

                        }
                    }

                } else {
                    where = null;
                }
                // An empty projection array is treated as all columns. getColumnNames therefore
                // lists every column of the table, which is used to drop map keys that are not
                // real columns.
                Cursor cursor = db.query(table, new String[]{}, null, null, null, null, null);

                String[] columnName = cursor.getColumnNames();
                ContentValues args = new ContentValues();
                int columnCount = columnName.length;
                for (int i = 0; i < columnCount; i++) {
                    if (map.containsKey(columnName[i])){
                        args.put(columnName[i], map.getAsString(columnName[i]));
                    }
                }

                try {

                    // SQLiteDatabase.update returns the number of rows changed, which the success
                    // message carries, e.g. "update success:2" when both bound ids matched.
                    int status = db.update(table, args, where, value);
                    if (status == -1) {
                        if (listener != null) {
                            listener.onError(new Error("update failed:" + status));
                        }
                    } else {
                        if (listener != null) {
                            listener.onSuccess("update success:" + status);
                        }
                    }
                } catch (SQLException e1) {
                    if (listener != null) {
                        listener.onError(new Error("update failed"));
                    }
                    e1.printStackTrace();
                    return;
                } catch (Exception e){
                    if (listener != null) {
                        listener.onError(new Error("update failed:" + e.getMessage()));
                    }
                    e.printStackTrace();
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        closeDatabase(db);
                    }
                }


            }

        });
    }

    /**
     * Removes rows whose key equals any of the values, using the same OR-joined clause as update.
     * An empty or null key gives a null WHERE, which deletes every row. The clause is built inside
     * try, so an exception there also reaches onError. Success carries no row count.
     */
    public void delete(final String table, final String key, final String[] value, final DbCallback listener) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase(helper);
                if (!isTableExist(table, db)){
                    helper.createTable(db,table);
                }

                try {
                    String where = "";
                    if (!TextUtils.isEmpty(key)) {
                        if(value.length > 0){
                            int count = value.length;
                            for (int i = 0; i < count; i++) {
                                if(i == count - 1){
                                    where = where + key + "=?";
                                }else{
                                    where = where + key + "=? OR ";
                                }

                            }
                        }

                    } else {
                        where = null;
                    }
                    db.delete(table, where, value);
                    if (listener != null) {
                        listener.onSuccess("delete success:");
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(new Error("delete failed:" + e.getMessage()));
                    }
                    return;
                } finally {
                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * A null key makes delete use a null WHERE clause, so every row is removed and the null value
     * array is never read.
     */
    public void deleteAll(final String table, final DbCallback listener) {
        delete(table,null,null,listener);
    }

    /**
     * Deletes the rows that a subquery over key selects with ORDER BY, LIMIT and OFFSET. Example:
     * key "id", orderId {"time"}, orderMode {"DESC"}, limit "-1", offset "100" removes every row
     * after the 100 newest, since a negative LIMIT means no limit in SQLite. All parts are
     * concatenated into raw SQL. The table is not created here, so a missing table ends in
     * onError.
     */
    public void deleteBeyondMaxCount(final String table, final String key, final String[] orderId, final String[] orderMode, final String limit, final String offset, final DbCallback listener) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase(helper);
                    StringBuilder sb = new StringBuilder();
                    // orderId and orderMode are paired by index and must both be non-null with
                    // equal lengths. Two empty arrays pass and give an empty order string, which
                    // selects the statement without ORDER BY.
                    if (orderId != null && orderMode != null && orderId.length == orderMode.length) {
                        if (orderId.length > 0) {
                            int count = orderId.length;
                            for (int i = 0; i < count; i++) {
                                // Only the last pair gets no trailing separator, e.g. {"a","b"}
                                // with {"ASC","DESC"} gives "a ASC, b DESC".
                                if (i == count - 1) {
                                    sb.append(orderId[i]);
                                    sb.append(" ");
                                    sb.append(orderMode[i]);
                                } else {
                                    sb.append(orderId[i]);
                                    sb.append(" ");
                                    sb.append(orderMode[i]);
                                    sb.append(", ");
                                }
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Error("orderId and orderMode must be appear in pairs."));
                        }
                        return;
                    }
                    String order = sb.toString();
                    if (!TextUtils.isEmpty(order)) {
                        String sql = "DELETE FROM " + table + " WHERE  " + key + " IN (SELECT " + key + " FROM " + table + " ORDER BY " + order + " limit " + limit + " OFFSET " + offset + ") ";
                        db.execSQL(sql);
                    } else {
                        String sql = "DELETE FROM " + table + " WHERE  " + key + " IN (SELECT " + key + " FROM " + table + " limit " + limit + " OFFSET " + offset + ") ";
                        db.execSQL(sql);
                    }
                    if (listener != null) {
                        listener.onSuccess("delete success");
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(new Error(e.getMessage()));
                    }
                    return;
                } finally {
                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }


    /**
     * Uses replace, so a row colliding with an existing one on a unique or primary key replaces it
     * instead of failing. The returned row id goes into the success message. The map is read on
     * the executor thread when the task runs, so the caller must not change it after the call.
     */
    public void insert(final String table, final HashMap map, final DbCallback listener) {

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                ContentValues dbMap = new ContentValues();
                Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    if (entry.getKey() != null) {
                        String text = null;
                        if (entry.getValue() != null) {
                            text = entry.getValue().toString();
                        }

                        dbMap.put(entry.getKey(), text);
                    }
                }
                //创建SQLiteDatabase对象
                SQLiteDatabase db = getWritableDatabase(helper);
                if (!isTableExist(table, db)){
                    helper.createTable(db,table);
                }
                // 开始事务
                db.beginTransaction();
                try {
                    long insertStatus = db.replace(table, null, dbMap); // 执行replace操作
                    // Marked successful before the result is checked, so endTransaction commits
                    // even on the -1 path.
                    db.setTransactionSuccessful(); // 标记事务成功
                    if (insertStatus != -1L) {
                        if (listener != null) {
                            listener.onSuccess("insert success,row id is " + insertStatus);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Error("insert failed,return " + String.valueOf(-1)));
                        }
                    }
                } catch (SQLException e) {
                    if (listener != null) {
                        listener.onError(new Error("Error inserting " + e.getMessage()));
                    }
                    return;
                } finally {
                    // Runs on every path. It commits if setTransactionSuccessful was reached and
                    // rolls back otherwise; only after that is the handle released.
                    db.endTransaction(); // 结束事务

                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * Writes all rows inside one transaction, stringifying values as insert does. status starts at
     * a sentinel and becomes -1 if any replace reports failure, which sends the result to onError
     * instead of onSuccess. The transaction is still committed then, so rows that succeeded stay.
     * rows is read later on the executor thread.
     */
    public void multiInsert(final String table, ArrayList<HashMap> rows, final DbCallback listener) {

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                //创建SQLiteDatabase对象
                SQLiteDatabase db = getWritableDatabase(helper);
                if (!isTableExist(table, db)){
                    helper.createTable(db,table);
                }
                long status = -1111;
                // 开始事务
                try {
                    db.beginTransaction();
                    for (HashMap map : rows) {
                        ContentValues dbMap = new ContentValues();
                        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            if (entry.getKey() != null) {
                                String text = null;
                                if (entry.getValue() != null) {
                                    text = entry.getValue().toString();
                                }

                                dbMap.put(entry.getKey(), text);
                            }
                        }
                        long insertStatus = db.replace(table, null, dbMap); // 执行replace操作
                        if (insertStatus == -1) {
                            status = -1;
                        }
                    }
                    db.setTransactionSuccessful(); // 标记事务成功
                    if (listener != null) {
                        if (status == -1) {
                            listener.onError(new Error("insert success"));
                        } else {
                            listener.onSuccess("insert success");
                        }
                    }
                } catch (SQLException e) {
                    if (listener != null) {
                        listener.onError(new Error("Error inserting " + e.getMessage()));
                    }
                    return;
                } finally {
                    db.endTransaction(); // 结束事务
                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * orderBy is passed as the ORDER BY clause, not as a full statement. The listener receives a
     * List<Map> with one map per row. With sync true, the calling thread blocks until the task has
     * run, so it must not be called from the executor's own thread, where it would wait on itself.
     */
    public void find(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String orderBy, final DbCallback listener, boolean sync) {
        if (sync) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    try {

                        db = getReadableDatabase(helper);
                        // If the handle is not open, helper.onOpen is called on it before the
                        // query.
                        if (!db.isOpen()) {
                            helper.onOpen(db);
                        }
                        cursor = db.query(table, columns,
                                selection, selectionArgs,
                                null, null,
                                orderBy);
                        // Rows are copied into maps before the cursor closes in finally, so the
                        // listener receives plain data that outlives the cursor.
                        List<Map> rows = cursorToList(cursor);
                        if (listener != null) {
                            listener.onSuccess(rows);
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError(new Error(e.getMessage()));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (db != null) {
                            closeDatabase(db);
                        }
                    }
                }
            };
            // The runnable is wrapped with a null result, so get() serves only as a completion
            // signal. Exceptions inside r are caught and sent to onError, so they do not surface
            // here as ExecutionException.
            FutureTask<SQLiteDatabase> future = new FutureTask(r, null);

            getExecutorService().execute(future);

            // wait on the caller's thread until the query has run
            try {
                // An interrupt while waiting is only printed, and the method returns even though
                // the task may still be queued or running.
                future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Same query as the sync branch, but the caller returns at once and the listener is
            // invoked later on the executor thread.
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    try {

                        db = getReadableDatabase(helper);
                        if (!db.isOpen()) {
                            helper.onOpen(db);
                        }
                        cursor = db.query(table, columns,
                                selection, selectionArgs,
                                null, null,
                                orderBy);
                        List<Map> rows = cursorToList(cursor);
                        if (listener != null) {
                            listener.onSuccess(rows);
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError(new Error(e.getMessage()));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (db != null) {
                            closeDatabase(db);
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the cursor from its current position to the end and builds one HashMap per row, keyed
     * by column name. Each value is boxed by its SQLite storage type: INTEGER as Long, FLOAT as
     * Double, TEXT as String, BLOB as byte[]. NULL cells are left out of the map rather than
     * stored as null. Types are read per cell, so one column can come back as Long in one row and
     * String in another. An empty result gives an empty list.
     */
    List<Map> cursorToList(Cursor cursor) {
        long longValue;
        double doubleValue;
        String stringValue;
        byte[] blobValue;

        List<Map> rows = new ArrayList<Map>();
        while (cursor.moveToNext()) {
            String[] name = cursor.getColumnNames();
            Map row = new HashMap();
            for (int i = 0; i < name.length; i++) {
                int type = cursor.getType(cursor.getColumnIndex(name[i]));
                switch (type) {
                    case Cursor.FIELD_TYPE_BLOB:
                        blobValue = cursor.getBlob(cursor.getColumnIndex(name[i]));
                        row.put(name[i], blobValue);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        doubleValue = cursor.getDouble(cursor.getColumnIndex(name[i]));
                        row.put(name[i], doubleValue);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        longValue = cursor.getLong(cursor.getColumnIndex(name[i]));
                        row.put(name[i], longValue);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        stringValue = cursor.getString(cursor.getColumnIndex(name[i]));
                        row.put(name[i], stringValue);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    default:
                        break;

                }
            }

            rows.add(row);
        }
        return rows;
    }

    /**
     * synchronized so that concurrent first calls from different instances create only one
     * executor.
     */
    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }
    /**
     * Unlike getCount, runs on the calling thread and reports the count as an int through the
     * callback before returning. It counts by opening a cursor over every row and column. A
     * missing table is not created and reaches onError through the query exception.
     */
    public void getDataCount(final String table, final DbCallback callback) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int count = 0;
            db = getReadableDatabase(helper);
            if (db != null) {
                cursor = db.query(table, null, null, null, null, null, null);
                count = cursor.getCount();
            }
            if (callback != null) {
                callback.onSuccess(count);
            }
        }
        catch (Exception e) {
            if (callback != null) {
                callback.onError(new Error(e.getMessage()));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                closeDatabase(db);
            }
        }

    }


    /**
     * Binds tableName as a parameter against sqlite_master. count(*) yields a single row, so count
     * ends as that row's value and status is true when it is positive. Any exception is logged and
     * treated as not found, which makes callers attempt createTable.
     */
    private boolean isTableExist(String tableName, SQLiteDatabase db) {
        boolean status = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?";
            cursor = db.rawQuery(sql, new String[]{tableName});
            int count = 0;
            if (cursor != null){
                String[] columnName = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    for (int i = 0; i < columnName.length; i++) {
                        count = cursor.getInt(cursor.getColumnIndex(columnName[i]));
                    }
                }
                if (count > 0){
                    status = true;
                }
            }

        } catch (Exception e) {
            Logger.log(DbOperator.class.getSimpleName(), "[Centrixlink] DbOperator.isTableExist exception. " + e.getMessage());
        } finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Raises the counter before asking the helper, pairing with closeDatabase. The method is
     * synchronized on the instance together with closeDatabase, so a count change and its open or
     * close are not split by another thread.
     */
    private synchronized SQLiteDatabase getWritableDatabase(DatabaseHelper helper){
        mOpenCounter.incrementAndGet();
        return helper.getWritableDatabase();
    }

    private synchronized SQLiteDatabase getReadableDatabase(DatabaseHelper helper){
        mOpenCounter.incrementAndGet();
        return helper.getReadableDatabase();
    }

    // only close once every opener has released the database
    private synchronized void closeDatabase(SQLiteDatabase db){
        // Example: two overlapping opens bring the counter to 2. The first release leaves 1 and
        // keeps the handle open; the second release reaches 0 and closes it.
        if(mOpenCounter.decrementAndGet() == 0){
            db.close();
        }
    }
}
