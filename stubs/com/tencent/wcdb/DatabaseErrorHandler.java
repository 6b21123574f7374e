package com.tencent.wcdb;

/**
 * Stand-in for WCDB's DatabaseErrorHandler (see OrmLiteCipherSqliteOpenHelper): only passed, never
 * called.
 */
public interface DatabaseErrorHandler {
}
