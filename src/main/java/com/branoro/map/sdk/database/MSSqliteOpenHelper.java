/*
 * Opens and manages one shared, passphrase-encrypted WCDB/ORMLite database per user id, and hands
 * out cached DAOs for the four model tables. getHelperWithUid builds the single instance on first
 * use; onCreate or onUpgrade then brings the schema to VERSION and saves a RepairKit master backup
 * beside the file. close() ends any open transaction, closes the database and clears the shared
 * instance, so the next getHelperWithUid call builds a fresh helper.
 */
package com.branoro.map.sdk.database;

import android.content.Context;
import android.util.StringBuilderPrinter;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.repair.RepairKit;

import java.sql.SQLException;

/**
 * ORMLite数据库管理类
 */
public class MSSqliteOpenHelper extends OrmLiteCipherSqliteOpenHelper {

    private static final String DEF_DATABASE_NAME = "midea_map_%s.db";

    /**
     * Volatile so the double-checked locking in getHelperWithUid never hands another thread a
     * half-built helper.
     */
    private static volatile MSSqliteOpenHelper helper;

    /**
     * Schema version handed to the open helper; it must stay equal to the highest step in
     * onUpgrade, and it is also the moduleVersion used when the old version is below 5.
     */
    private static final int VERSION = 13;

    /**
     * Kept so the RepairKit master backups are written with the same key the database was opened
     * with.
     */
    private String mPassphrase;

    private Dao<MapUserInfo, String> userDao;

    private Dao<ModuleHistoryInfo, Integer> moduleHistoryDao;

    private Dao<ModuleInfo, String> newModuleDao;

    private Dao<CategoryInfo, String> newCategoryDao;

    private MSSqliteOpenHelper(Context context, String databaseName, String passphrase) {
        // Cipher spec uses 1024-byte pages and SQLCipher version 3 layout; the passphrase bytes
        // come from the platform default charset, and a null passphrase would throw here.
        super(context, databaseName, passphrase.getBytes(), new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3), null, VERSION, null);
        mPassphrase = passphrase;
    }

    /**
     * The uid only matters when the instance is first built; later calls with another uid return
     * the same helper until close() clears it.
     */
    public static MSSqliteOpenHelper getHelperWithUid(Context context, String uid) {
        if (helper == null) {
            synchronized (MSSqliteOpenHelper.class) {
                if (helper == null) {
                    // Debug builds open the database with an empty passphrase, other builds with
                    // one built from the uid.
                    if (MapSDK.isDebug()) {
                        helper = new MSSqliteOpenHelper(context, String.format(DEF_DATABASE_NAME, uid), "");
                    } else {
                        helper = new MSSqliteOpenHelper(context, String.format(DEF_DATABASE_NAME, uid), "test" + uid);
                    }
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Creates every table for a fresh install; the upgrade path is never run for this
            // database.
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);

            // Saves a backup of the schema master info next to the database file, keyed with the
            // same passphrase, for WCDB RepairKit recovery.
            RepairKit.MasterInfo.save(sqLiteDatabase, sqLiteDatabase.getPath() + "-mbak", mPassphrase.getBytes());
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Below 5, ModuleTable is rebuilt from the current class (the "< 2" step may have dropped
            // it already); the ModuleTable column steps apply only to a table of version 5 or later.
            int moduleVersion = oldVersion < 5 ? VERSION : oldVersion;
            if (oldVersion < 2) {
                // With ignoreErrors false a missing table throws, and the catch below then skips
                // every later step.
                TableUtils.dropTable(connectionSource, ModuleInfo.class, false);
                TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            }

            if (oldVersion < 3) {
                sqLiteDatabase.execSQL("ALTER table MapUserInfo ADD `fullDeptName` VARCHAR;");
            }

            if (moduleVersion < 4) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `taskCountUrl` VARCHAR;");
            }

            // Example: oldVersion 3 gives moduleVersion 13, so no ModuleTable ALTER runs; the
            // table is rebuilt here with every current column.
            if (oldVersion < 5) {
                TableUtils.dropTable(connectionSource, ModuleInfo.class, true);
                TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            }

            if (moduleVersion < 6) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `summary` VARCHAR;");
            }

            if (moduleVersion < 7) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `frequent` INTEGER DEFAULT 0;");
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `cornerPicAvailable` INTEGER DEFAULT 0;");
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `cornerPic` VARCHAR;");
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `modType` INTEGER DEFAULT 0;");
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `foreignUrl` VARCHAR;");
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `androidPackage` VARCHAR;");
            }

            if (moduleVersion < 8) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `taskCount` INTEGER DEFAULT 0;");
            }

            if (moduleVersion < 9) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `h5GuideUrl` VARCHAR;");
            }

            if (moduleVersion < 10) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `seqShopping` INTEGER DEFAULT 0;");
            }

            // The history table is dropped and recreated from the current class rather than
            // altered, so its stored rows are lost.
            if (oldVersion < 11) {
                sqLiteDatabase.execSQL("DROP TABLE ModuleHistoryTable;");
                TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            }

            if (moduleVersion < 12) {
                sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `extras` VARCHAR;");
            }

            if (moduleVersion < 13) {
                sqLiteDatabase.execSQL("ALTER TABLE ModuleTable ADD `forceUpdate` SMALLINT default 0;");
            }

            // The backup is refreshed after the schema change so recovery matches the new layout.
            RepairKit.MasterInfo.save(sqLiteDatabase, sqLiteDatabase.getPath() + "-mbak", mPassphrase.getBytes());
        } catch (Exception e) {
            MLog.e("Can't drop databases:" + e.getMessage());
        }
    }

    @Override
    public void close() {
        // Ends a transaction still open on this connection before closing, so the close is not
        // left waiting on it.
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }

        super.close();
        // Clearing the singleton lets getHelperWithUid build a new helper; the DAOs cached in this
        // instance go with it.
        helper = null;
    }

    /**
     * Lazily creates and caches the DAO; if getDao throws it returns null, and the next call tries
     * again.
     */
    public Dao<ModuleHistoryInfo, Integer> getModuleHistoryDao() {
        if (moduleHistoryDao == null) {
            try {
                moduleHistoryDao = getDao(ModuleHistoryInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return moduleHistoryDao;
    }

    public Dao<ModuleInfo, String> getNewModuleDao() {
        if (newModuleDao == null) {
            try {
                newModuleDao = getDao(ModuleInfo.class);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return newModuleDao;
    }

    public Dao<CategoryInfo, String> getNewCategoryDao() {
        if (newCategoryDao == null) {
            try {
                newCategoryDao = getDao(CategoryInfo.class);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return newCategoryDao;
    }

    public Dao<MapUserInfo, String> getUserDao() {
        if (userDao == null) {
            try {
                userDao = getDao(MapUserInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;
    }

    /**
     * Returns the database's dump text, collected through a printer into one string.
     */
    public String dump() {
        StringBuilder builder = new StringBuilder();
        StringBuilderPrinter printer = new StringBuilderPrinter(builder);
        getReadableDatabase().dump(printer, true);

        return builder.toString();
    }
}
