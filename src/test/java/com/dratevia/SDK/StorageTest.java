/*
 * Tests the SDK database. The first test builds a version 1 database with three old tables, opens
 * it through DatabaseHelper so every upgrade runs, and then writes to columns and tables that
 * exist only after the upgrades. The second test drives DbOperator directly. Its callbacks push
 * into a blocking queue that the test polls with a 5 s timeout, which suits callbacks that may
 * come from another thread.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dratevia.SDK.orm.DbOperator;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's database: its schema upgrades and the operator that runs its queries. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void aVersionOneDatabaseIsUpgradedThroughEveryStep() {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("centrixlink_db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("centrixlink_db"), null);
        // Old schema only: these tables lack the columns written after the upgrade.
        old.execSQL("create table ADDownloadedTable (campaignID TEXT UNIQUE,creativeID TEXT,videoMD5 varchar(200),endCardMD5 varchar(200))");
        old.execSQL("create table ADFileTable(campaignID TEXT UNIQUE,creativeID TEXT,videoMD5 varchar(200),endCardMD5 varchar(200))");
        old.execSQL("create table VideoADEventTable (campaignID TEXT,eventType Integer)");
        old.setVersion(1);
        old.close();

        // Opening through the helper upgrades from version 1 to the current version.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues ad = new ContentValues();
        ad.put("campaignID", "7");
        ad.put("adType", 2);
        ad.put("marketName", "m");
        ad.put("vast", "<VAST/>");
        ad.put("skipoffset", 5);
        // `insertOrThrow` throws if a column such as adType or vast was not added by the upgrade.
        db.insertOrThrow("ADDownloadedTable", null, ad);
        ContentValues url = new ContentValues();
        url.put("trackingUrl", "http://t/imp");
        db.insertOrThrow("VideoADEventTable", null, url);
        // These inserts fail unless the upgrade created TrackingTable and TrackingEventTable.
        db.execSQL("insert into TrackingTable(time,trackingURL) values ('1','http://t/c')");
        db.execSQL("insert into TrackingEventTable(campaignID,trackingURL) values ('7','http://t/c')");
        // The insert trigger mirrors the ad into ADFileTable.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ADFileTable"));
        db.close();
    }

    @Test
    public void operatorReportsARefusedUpdateAndKeepsRowsOnAnUnpairedOrder() throws Exception {
        DbOperator operator = new DbOperator(RuntimeEnvironment.getApplication());
        // Capacity 4 is more than the two results this test expects.
        BlockingQueue<Object> heard = new ArrayBlockingQueue<>(4);
        DbCallback callback = new DbCallback() {
            public void onSuccess(Object result) { heard.add(result); }
            public void onError(Error error) { heard.add(error); }
        };
        HashMap<String, String> row = new HashMap<>();
        row.put("token", "t1");
        // A null callback: the setup row's result is not awaited.
        operator.insert("SaveExpose", row, null);

        // A map without any column of the table updates nothing, and the caller hears so.
        HashMap<String, String> unknown = new HashMap<>();
        unknown.put("nope", "x");
        operator.update("SaveExpose", unknown, "token", new String[]{"t1"}, callback);
        // The refused update arrives as an Error, not as a success result.
        assertEquals(Error.class, heard.poll(5, TimeUnit.SECONDS).getClass());

        // Without a listener, an order with no modes deletes nothing.
        operator.deleteBeyondMaxCount("SaveExpose", "token", null, null, "-1", "0", null);
        operator.getCount("SaveExpose", callback);
        // The count is still 1, so the setup row survived the delete call.
        assertEquals(1L, heard.poll(5, TimeUnit.SECONDS));
    }
}
