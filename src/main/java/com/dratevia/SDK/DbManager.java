/*
 * Process-wide entry point for table operations, routed through one DbOperator. Apart from insert,
 * each operation builds a fresh instance of clz with its public no-argument constructor. It then
 * finds a method of the same name declared on that class (find for all three query variants) with
 * a fixed parameter list, and invokes it with the shared DbOperator and the caller's arguments.
 * Results come back through the caller's DbCallback. Reflection failures are only printed to the
 * log and never reported through the callback by this class. buildOrderClause is a separate static
 * helper that turns column and sort arrays into ORDER BY text.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.orm.DbOperator;
import com.dratevia.SDK.orm.IDataItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class DbManager {
    /**
     * Created on the first getInstance call with the context given then; contexts passed later are
     * ignored.
     */
    private static DbManager instance;
    private DbOperator dbOperator;
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    private DbManager(Context context) {
        dbOperator = new DbOperator(context);
    }

    /**
     *  插入单个数据
     * @param dataItem 插入的数据
     * @param dbCallback 成功回调
     */
    public void insert(IDataItem dataItem, DbCallback dbCallback) {
        // The only operation that calls through the IDataItem interface directly instead of by
        // reflection.
        dataItem.insert(dbOperator, dbCallback);
    }

    /**
     * 插入多条数据
     * @param clz 插入的多条数据的类的Class
     * @param items 插入的数据
     * @param dbCallback 成功回调
     */
    public void multiInsert(Class<?> clz, List<IDataItem> items, DbCallback dbCallback) {
        try {
            Object obj = clz.getConstructor().newInstance();
            // getDeclaredMethod sees only methods declared on clz itself, not inherited ones, so
            // each item class must declare multiInsert with exactly these parameter types.
            Method method = clz.getDeclaredMethod("multiInsert",
                    DbOperator.class, IDataItem[].class, DbCallback.class);
            // The list is copied into an array because the reflected signature takes IDataItem[];
            // a null list throws here, and only this method's final catch of Exception absorbs
            // such errors, while in the other methods they reach the caller.
            IDataItem[] arr = new IDataItem[items.size()];
            int i = 0;
            for (IDataItem item : items) {
                arr[i] = item;
                i++;
            }
            method.invoke(obj, dbOperator, arr, dbCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除单个数据
     * @param clz 删除的数据的类的Class
     * @param where 删除条件， 例如id=? and age=?
     * @param whereArgs 删除条件的值 例如 {"1","15"}
     * @param dbCallback 成功回调
     */
    public void delete(Class<?> clz, String where, String[] whereArgs, DbCallback dbCallback) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("delete",
                    DbOperator.class, String.class, String[].class, DbCallback.class);
            method.invoke(obj, dbOperator, where, whereArgs, dbCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除整个表中的数据
     * @param clz 删除的数据的类的Class
     * @param dbCallback 成功回调
     */
    public void deleteAll(Class<?> clz, DbCallback dbCallback) {
        // Null where and whereArgs are passed on unchanged; clearing the whole table depends on
        // clz's delete treating a null condition as no condition.
        delete(clz, null, null, dbCallback);
    }

    /**
     * 更新单行数据
     * @param clz 更新的数据的类的Class
     * @param dataMap 更新的数据,key为数据库表的字段名,value为更新的数据
     * @param where 更新条件， 例如id=? and age=?
     * @param whereArgs 更新条件的值 例如 {"1","15"}
     * @param dbCallback 成功回调
     */
    public void update(Class<?> clz, Map dataMap, String where, String[] whereArgs, DbCallback dbCallback) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("update",
                    DbOperator.class, Map.class, String.class, String[].class, DbCallback.class);
            method.invoke(obj, dbOperator, dataMap, where, whereArgs, dbCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据
     * @param clz 更查询的类的Class
     * @param columns 要查询的字段名
     * @param where 查询条件， 例如id=? and age=?
     * @param whereArgs 查询条件的值 例如 {"1","15"}
     * @param orderBy 查询条件，如果需要排序，列名字和asc或者desc之间有个空格
     * @param dbCallback 成功回调
     * @param sync true 等查询执行完再返回 false 不等待
     */
    public void find(Class<?> clz, String[] columns, String where, String[] whereArgs, String orderBy, DbCallback dbCallback, boolean sync) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("find",
                    DbOperator.class, String[].class, String.class, String[].class ,
                    String.class, DbCallback.class, boolean.class);
            method.invoke(obj, dbOperator, columns, where, whereArgs, orderBy, dbCallback, sync);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某个表所有数据
     * @param clz 查询的数据的类的Class
     * @param dbCallback 成功回调
     * @param sync true 等查询执行完再返回 false 不等待
     */
    public void findAll(Class<?> clz, DbCallback dbCallback, boolean sync) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("find",
                    DbOperator.class, String[].class, String.class, String[].class ,
                    String.class, DbCallback.class, boolean.class);
            // Every filter, the column list and the ordering are null, so the result depends on
            // clz's find treating each null as no restriction.
            method.invoke(obj, dbOperator, null, null, null, null, dbCallback, sync);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询表中某个字段等于fieldValue的数据
     * @param clz 查询的数据的类的Class
     * @param fieldName 字段名
     * @param fieldValue 字段值
     * @param dbCallback 成功回调
     * @param sync true 等查询执行完再返回 false 不等待
     */
    public void findByField(Class<?> clz, String fieldName, String fieldValue, DbCallback dbCallback, boolean sync) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("find",
                    DbOperator.class, String[].class, String.class, String[].class ,
                    String.class, DbCallback.class, boolean.class);
            // The value goes in as a bound argument while fieldName is spliced into the clause
            // text, so fieldName must be a plain column name; a null fieldValue leaves the
            // argument array null.
            String[] args = null;
            if (fieldValue != null) {
                args = new String[]{fieldValue};
            }
            method.invoke(obj, dbOperator, null, fieldName + "=?", args, null, dbCallback, sync);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments pass through unchanged. How limit and offset (given as strings) are used is
     * decided by clz.
     */
    public void deleteBeyondMaxCount(Class<?> clz, String key, String[] orderId, String[] orderMode ,
                                     String limit, String offset, DbCallback dbCallback) {
        try {
            Object obj = clz.getConstructor().newInstance();
            Method method = clz.getDeclaredMethod("deleteBeyondMaxCount",
                    DbOperator.class, String.class, String[].class, String[].class, String.class, String.class, DbCallback.class);
            method.invoke(obj, dbOperator, key, orderId, orderMode, limit, offset, dbCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when both arrays are null or empty; with sort types but no columns it
     * returns an empty string.
     */
    public static String buildOrderClause(String[] columnNames, String[] sortTypes) {
        String orderClause = "";
        StringBuilder sb = new StringBuilder("");
        // The last column always takes the last sort type; each earlier column i gets sortTypes[i]
        // only while i is at most len2 - 2. Example: columns {a, b, c} with {desc, asc} gives "a
        // desc, b, c asc", and {a, b} with {desc} gives "a, b desc".
        if(sortTypes != null && sortTypes.length > 0) {
            if(columnNames != null && columnNames.length > 0) {
                int len1 = columnNames.length;
                int len2 = sortTypes.length;
                for(int i = 0; i < len1; i++) {
                    if(i == len1 - 1) {
                        sb.append(columnNames[i].toString());
                        sb.append(" "); //字段名与排序条件之间有一个空格
                        sb.append(sortTypes[len2 - 1]);
                    } else {
                        sb.append(columnNames[i].toString());
                        if(i <= len2 - 2) {
                            sb.append(" "); //字段名与排序条件之间有一个空格
                            sb.append(sortTypes[i]);
                        }
                        sb.append(", ");
                    }
                }
                orderClause = sb.toString();
            }
        } else {
            // Without sort types the columns are joined and " asc" is added once at the end, so
            // {a, b} gives "a, b asc".
            if(columnNames != null && columnNames.length > 0) {
                int len = columnNames.length;
                for(int i = 0; i < len; i++) {
                    if(i == len - 1) {
                        sb.append(columnNames[i].toString());
                    } else {
                        sb.append(columnNames[i].toString());
                        sb.append(", ");
                    }
                }
                sb.append(" "); //字段名与排序条件之间有一个空格
                sb.append("asc");
                orderClause = sb.toString();
            } else {
                orderClause = null;
            }
        }
        return orderClause;
    }

}
