package com.tencent.wcdb.database;

/**
 * Stand-in for WCDB's SQLiteCipherSpec: holds the cipher settings. The stand-in database is not
 * encrypted (see OrmLiteCipherSqliteOpenHelper), so nothing reads them.
 */
public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        sqlCipherVersion = version;
        return this;
    }
}
