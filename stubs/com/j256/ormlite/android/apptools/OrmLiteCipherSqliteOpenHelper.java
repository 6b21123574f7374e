package com.j256.ormlite.android.apptools;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Stand-in for the ORMLite-over-WCDB cipher open helper (not a published ORMLite artifact; WCDB's
 * native library does not load under Robolectric). Same members as the callers use, but it runs
 * over Android's own SQLiteOpenHelper and ormlite-android's AndroidConnectionSource, as
 * OrmLiteSqliteOpenHelper does. The passphrase and cipher spec are accepted and not applied: the
 * file is plain SQLite.
 */
public abstract class OrmLiteCipherSqliteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    protected final AndroidConnectionSource connectionSource;

    public OrmLiteCipherSqliteOpenHelper(Context context, String databaseName, byte[] passphrase,
                                         SQLiteCipherSpec cipher, SQLiteDatabase.CursorFactory factory,
                                         int databaseVersion, DatabaseErrorHandler errorHandler) {
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                withConnection(db, () -> OrmLiteCipherSqliteOpenHelper.this.onCreate(new SQLiteDatabase(db), connectionSource));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                withConnection(db, () -> OrmLiteCipherSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(db),
                        connectionSource, oldVersion, newVersion));
            }
        };
        connectionSource = new AndroidConnectionSource(mHelper);
    }

    /** While the open helper creates or upgrades, ORMLite must use that database, not open it again. */
    private void withConnection(android.database.sqlite.SQLiteDatabase db, Runnable work) {
        DatabaseConnection connection = connectionSource.getSpecialConnection(null);
        boolean saved = false;
        try {
            if (connection == null) {
                connection = new AndroidDatabaseConnection(db, true);
                saved = connectionSource.saveSpecialConnection(connection);
            }
            work.run();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            if (saved) {
                connectionSource.clearSpecialConnection(connection);
            }
        }
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                                   int newVersion);

    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(mHelper.getReadableDatabase());
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(connectionSource, clazz);
    }

    public void close() {
        mHelper.close();
        connectionSource.close();
    }
}
