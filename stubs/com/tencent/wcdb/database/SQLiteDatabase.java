package com.tencent.wcdb.database;

import android.database.Cursor;
import android.util.Printer;

/**
 * Stand-in for WCDB's SQLiteDatabase (its native library does not load under Robolectric): the
 * members the callers use, over an android.database.sqlite.SQLiteDatabase.
 */
public class SQLiteDatabase {
    /** Only passed (as null) by the callers. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** The Android database underneath (stand-in only). */
    public android.database.sqlite.SQLiteDatabase android() {
        return mDb;
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public String getPath() {
        return mDb.getPath();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    /** Path, version and state; verbose adds each table with its row count and schema. */
    public void dump(Printer printer, boolean verbose) {
        printer.println("Database: " + mDb.getPath() + " version=" + mDb.getVersion() + " open=" + mDb.isOpen()
                + " inTransaction=" + mDb.inTransaction());
        if (!verbose) {
            return;
        }
        try (Cursor c = mDb.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                long rows = android.database.DatabaseUtils.queryNumEntries(mDb, "`" + c.getString(0) + "`");
                printer.println("  " + c.getString(0) + " (" + rows + " rows): " + c.getString(1));
            }
        }
    }
}
