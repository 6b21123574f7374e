/*
 * Checks that MSSqliteOpenHelper keeps one database file per uid, and that a database stamped with
 * any version from 1 to 12 upgrades to the fresh schema. The test first records a fresh database's
 * ModuleTable columns. Then, for each version, it creates a database through the helper, strips it
 * with raw SQL down to what that version had and stamps it with that version number. It reopens
 * the database through the helper and checks rows, DAO use and columns.
 */
package com.branoro.map.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.google.gson.Gson;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSSqliteOpenHelperTest {
    /** ModuleTable's columns and the version that added each (onUpgrade's steps). */
    private static final Object[][] ADDED = {{4, "taskCountUrl"}, {6, "summary"}, {7, "frequent"},
            {7, "cornerPicAvailable"}, {7, "cornerPic"}, {7, "modType"}, {7, "foreignUrl"}, {7, "androidPackage"},
            {8, "taskCount"}, {9, "h5GuideUrl"}, {10, "seqShopping"}, {12, "extras"}, {13, "forceUpdate"}};

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    /**
     * Gson accepts the single-quoted JSON; setting forceUpdate lets each pass see that the newest
     * column holds data after the upgrade.
     */
    private final ModuleInfo module = gson.fromJson("{'identifier':'m','name':'报销','forceUpdate':true}", ModuleInfo.class);

    @Test
    public void eachUserGetsADatabaseAndEveryOlderVersionMigratesTo13() throws Exception {
        MSSqliteOpenHelper fresh = MSSqliteOpenHelper.getHelperWithUid(context, "new");
        fresh.getNewModuleDao().create(module);
        assertTrue(fresh.dump(), fresh.dump().contains("ModuleTable (1 rows)"));
        fresh.close();
        // The fresh schema's column names are the target that every upgraded database must match.
        Set<String> columns = columns("new", "ModuleTable");

        for (int version = 1; version <= 12; version++) {
            // A separate uid for each version gives each pass its own database file.
            String uid = "u" + version;
            MSSqliteOpenHelper helper = MSSqliteOpenHelper.getHelperWithUid(context, uid);
            helper.getNewModuleDao().create(module);
            helper.close();
            // turn it into the database that version had
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path(uid), null, SQLiteDatabase.OPEN_READWRITE);
            for (Object[] added : ADDED) {
                // Drops each column added after this version. For version 6 that keeps
                // taskCountUrl and summary and drops the other eleven.
                if ((int) added[0] > version) {
                    db.execSQL("ALTER TABLE ModuleTable DROP COLUMN " + added[1]);
                }
            }
            if (version < 3) {
                db.execSQL("ALTER TABLE MapUserInfo DROP COLUMN fullDeptName");
            }
            if (version < 2) {
                db.execSQL("DROP TABLE ModuleHistoryTable");
            }
            // The stored version makes the next helper open run the upgrade from exactly this
            // version.
            db.setVersion(version);
            db.close();

            helper = MSSqliteOpenHelper.getHelperWithUid(context, uid);
            // below 5 ModuleTable is rebuilt; from 5 on its rows stay
            assertEquals("from " + version, version < 5 ? 0 : 1, helper.getNewModuleDao().countOf());
            helper.getNewModuleDao().createOrUpdate(module);
            assertTrue(helper.getNewModuleDao().queryForId("m").isForceUpdate());
            helper.getUserDao().create(gson.fromJson("{'uid':'zhangsan','fullDeptName':'研发中心'}", MapUserInfo.class));
            // The count succeeds only if the history table exists, including after version 1,
            // where it was dropped.
            assertEquals(0, helper.getModuleHistoryDao().countOf());
            helper.close();
            assertEquals("from " + version, columns, columns(uid, "ModuleTable"));
        }
    }

    /**
     * The per-uid file name the helper is expected to use, inside the app's database directory.
     */
    private String path(String uid) {
        return context.getDatabasePath("midea_map_" + uid + ".db").getPath();
    }

    private Set<String> columns(String uid, String table) {
        Set<String> columns = new TreeSet<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(uid), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        db.close();
        return columns;
    }
}
