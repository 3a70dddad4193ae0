/*
 * Defines the SDK's SQLite database, version 6. onCreate builds every table through createTable,
 * then adds three triggers that mirror each ADDownloadedTable row's campaign, creative and MD5
 * columns into ADFileTable. onUpgrade steps an older schema forward, reusing createTable, the
 * trigger builders and the private migration helpers. Through the triggers, ADFileTable follows
 * inserts, updates and deletes on ADDownloadedTable without any Java code writing it.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The version here must match the top case of onUpgrade: the switch has no default, so a
        // higher version needs its own case after case 6 or its steps never run.
        super(context, "centrixlink_db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "ADDownloadedTable");
        createTable(db, "VideoADEventTable");
        createTable(db, "SplashADEventTable");
        createTable(db, "BuryingPointTable");
        createTable(db, "ADFileTable");
        createTable(db, "SaveExpose");
        createTable(db, "TrackingEventTable");
        createTable(db, "TrackingTable");
        // Triggers come after the tables because CREATE TRIGGER needs ADDownloadedTable to exist.
        createFileInsertTrigger(db);
        createFileDeleteTrigger(db);
        createFileUpdateTrigger(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through on purpose, and each step relies on the schema the earlier ones
        // leave. The switch is on oldVersion, so every step from the stored version on runs.
        switch (oldVersion) {

            case 1:
            case 2:
                // Leaves ADDownloadedTable on the temporary layout; case 4 drops it again after
                // this.
                migrateAdDownloadedTable(db);
                db.execSQL("drop table if exists VideoADEventTable");
                db.execSQL("drop table if exists BuryingPointTable");
                // Both tables are recreated empty, so their stored rows are not carried over.
                db.execSQL("create table  VideoADEventTable (campaignID TEXT," +
                        "creativeID TEXT," + "eventID varchar(20)," +
                        "playID varchar(20),eventTime TEXT,eventType Integer," +
                        "actionResult boolean,eventVideoLength Integer,duration Integer," +
                        "isMute boolean)");
                db.execSQL("create table BuryingPointTable(type Integer,timestamp varchar(20)," +
                        "duration varchar(20),info TEXT,subType Integer)");
                // TrackingEventTable is only created on this path; the later cases do not touch
                // it.
                db.execSQL("create table  TrackingEventTable (campaignID TEXT,creativeID TEXT,playID varchar(20),eventTime TEXT," +
                        "eventType Integer,adType Integer,trackingURL varchar(500),clickid varchar(20))");
            case 3:
                // Case 4 drops the table right after, so this column survives only on databases
                // stored at version 3 or later that skip into case 4 through createTable's layout.
                addColumn(db, "ADDownloadedTable", "marketName", "varchar(200)");
            case 4:
                // Dropping the table also discards its rows and, in SQLite, its triggers, which is
                // why the triggers are built again below.
                db.execSQL("DROP TABLE ADDownloadedTable;");
                createTable(db, "ADDownloadedTable");
                createTable(db, "TrackingTable");
                createFileInsertTrigger(db);
                createFileDeleteTrigger(db);
                createFileUpdateTrigger(db);
            case 5:
                addColumn(db, "ADDownloadedTable", "adType", "Integer");
            case 6:
                //VideoADEventTable 重建为只存 trackingUrl 的表
                db.execSQL("drop table if exists VideoADEventTable");
                db.execSQL("create table  VideoADEventTable (trackingUrl TEXT)");
                // From version 4 or below, case 4's createTable already made these columns and
                // addColumn skips them; from version 5 they are added here.
                addColumn(db, "ADDownloadedTable", "vast", "TEXT");
                addColumn(db, "ADDownloadedTable", "skipoffset", "Integer");
                break;
        }
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws, so opening a database stored at a version above 6 fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }


    /**
     * Table, column and type are spliced into the SQL unquoted, so callers pass constants only.
     * A column the table already has, for example from the current layout that case 4 creates, is
     * skipped, since SQLite rejects adding it again.
     */
    private void addColumn(SQLiteDatabase db, String table, String columnName, String columnType) {
        // LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
        // getColumnIndex needs.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        boolean exists = cursor.getColumnIndex(columnName) != -1;
        cursor.close();
        if (exists) {
            return;
        }

        db.execSQL(" ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + columnType + ";");
    }

    /**
     * Rebuilds ADDownloadedTable on the createTempAdTable layout, copying the listed columns when
     * rows exist; columns outside the list start null. If the row count query throws, count stays
     * 0 and the table is replaced without copying.
     */
    private void migrateAdDownloadedTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            if (db != null) {
                cursor = db.query("ADDownloadedTable", null, null, null, null, null, null);
                count = cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Both branches build the temporary table, drop the old one and rename; only the non-empty
        // one copies rows across.
        if (count != 0) {
            createTempAdTable(db, "NewADDownloadedTable");
            db.execSQL("INSERT INTO NewADDownloadedTable " +
                    "(campaignID,creativeID,mp4DisplayUrl,endCardURL,videoSize,videoWidth,videoHeight,score,displayZipUrl," +
                    "createTime,endCardFileSize,displayZipMD5,mp4URL,endCardMD5,videoMD5,displayZipFileSize,playCount,ifCanPlay," +
                    "actionType,iecOrientionType,autorotation) " +
                    "SELECT " + "campaignID,creativeID,mp4DisplayUrl,endCardURL,videoSize,videoWidth,videoHeight,score,displayZipUrl," +
                    "createTime,endCardFileSize,displayZipMD5,mp4URL,endCardMD5,videoMD5,displayZipFileSize,playCount,ifCanPlay," +
                    "actionType,iecOrientionType,autorotation FROM ADDownloadedTable;");
            db.execSQL("DROP TABLE ADDownloadedTable;");
            // Building under a temporary name and renaming leaves the old table name on the new
            // layout.
            db.execSQL("ALTER TABLE NewADDownloadedTable RENAME TO ADDownloadedTable;");
        } else {
            createTempAdTable(db, "NewADDownloadedTable");
            db.execSQL("DROP TABLE ADDownloadedTable;");
            db.execSQL("ALTER TABLE NewADDownloadedTable RENAME TO ADDownloadedTable;");

        }

        // The drop above removed the old table's triggers, and the renamed table has none, so all
        // three are created again.
        createFileInsertTrigger(db);
        createFileDeleteTrigger(db);
        createFileUpdateTrigger(db);
    }

    /**
     * This layout is used only by the version 1–2 migration; case 4 then replaces it with the
     * createTable layout.
     */
    private void createTempAdTable(SQLiteDatabase db, String tableName) {
        db.execSQL("create table  " + tableName + " (campaignID TEXT UNIQUE,creativeID TEXT,mp4DisplayUrl varchar(200)," +
                "endCardURL varchar(200),expireTime Integer,videoSize Integer,videoWidth Integer,videoHeight Integer," +
                "score Integer,displayZipUrl varchar(200),createTime Integer,endCardFileSize Integer,displayZipMD5 " +
                "varchar(200),mp4URL varchar(200),endCardMD5 varchar(200),videoMD5 varchar(200),displayZipFileSize " +
                "Integer,playCount Integer,ifCanPlay Integer,actionType Integer,iecOrientionType Integer,impressionTrackingUrl " +
                "varchar(200),clickTrackingUrl varchar(200),requestID varchar(200),ifClientTracking Integer,actionURL varchar(2000)," +
                "autorotation boolean)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * An unknown name matches no case and creates nothing. There is no IF NOT EXISTS, so a call
     * for a table that already exists makes execSQL throw.
     */
    public void createTable(SQLiteDatabase db, String table) {


        switch (table) {
            case "ADDownloadedTable":
                // A fresh install gets the columns that onUpgrade adds through addColumn only from
                // this statement, so the two must be kept in step.
                db.execSQL("create table  ADDownloadedTable (campaignID TEXT UNIQUE,creativeID TEXT,expireTime Integer,videoWidth Integer,videoHeight Integer," +
                        "score Integer,adType Integer,createTime Integer," +
                        "clickID varchar(200),impressionID varchar(200),videoURL varchar(200)," +
                        "videoMD5 varchar(200),endCardURL varchar(200),endCardMD5 varchar(200)," +
                        "playCount Integer,actionType Integer,ifClientTracking Integer," + "iecOrientionType Integer," +
                        "marketName varchar(200),requestID varchar(200),actionURL varchar(2000),tpat varchar(4000)," +
                        "vast TEXT,skipoffset Integer)");
                break;
            case "VideoADEventTable":
                db.execSQL("create table  VideoADEventTable (trackingUrl TEXT" + ")");
                break;
            case "SplashADEventTable":
                db.execSQL("create table  SplashADEventTable (campaignID TEXT "
                        + ",creativeID TEXT "
                        + ",eventID varchar(20),playID varchar(20)"
                        + ",eventTime TEXT"
                        + ",eventType Integer" + ",actionResult boolean)");
                break;
            case "BuryingPointTable":
                db.execSQL("create table BuryingPointTable(type Integer,timestamp varchar(20),"
                        + "duration varchar(20),info TEXT" + ",subType Integer)");
                break;
            case "ADFileTable":
                db.execSQL("create table ADFileTable(campaignID TEXT UNIQUE,creativeID TEXT,videoMD5 varchar(200),endCardMD5 varchar(200))");
                break;
            //曝光表
            case "SaveExpose":
                db.execSQL("create table SaveExpose(token varchar(200),exposeitem_json varchar(800))");
                break;
            case "TrackingEventTable":
                db.execSQL("create table  TrackingEventTable (campaignID TEXT,creativeID TEXT,playID varchar(20),eventTime TEXT,eventType Integer,adType Integer,trackingURL varchar(500),clickid varchar(20))");
                break;
            case "TrackingTable":
                db.execSQL("create table  TrackingTable(time varchar(1000),trackingURL varchar(2000))");
                break;
        }

    }

     void createFileInsertTrigger(SQLiteDatabase db){
        // SQLite runs a trigger once per affected row whether or not FOR EACH ROW is written.
        db.execSQL("create trigger flie_insert after insert on ADDownloadedTable begin "
                + "insert into ADFileTable("
                + "campaignID,creativeID,videoMD5,endCardMD5"
                +") values "
                + "(new.campaignID,new.creativeID,new.videoMD5,new.endCardMD5); "
                + "end;");
    }

     void createFileDeleteTrigger(SQLiteDatabase db){
        // Matching on campaignID means deleting a campaign also removes its mirror row in
        // ADFileTable.
        db.execSQL("create trigger file_delete after delete on ADDownloadedTable "
                + "for each row begin "
                + "delete from ADFileTable where campaignID=old.campaignID; "
                + "end;");
    }

     void createFileUpdateTrigger(SQLiteDatabase db){
        // The match is on old.campaignID and only the MD5 columns are set, so changing campaignID
        // or creativeID in ADDownloadedTable leaves the mirror's keys as they were.
        db.execSQL("create trigger flie_update after update on ADDownloadedTable begin "
                + "update ADFileTable set videoMD5=new.videoMD5,endCardMD5=new.endCardMD5 where campaignID=old.campaignID; "
                + "end;");
    }
}
