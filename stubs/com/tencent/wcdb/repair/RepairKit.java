package com.tencent.wcdb.repair;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for WCDB's RepairKit: MasterInfo.save writes the database's master table (type, name,
 * table, sql of each entry) to a backup file. Like the stand-in database, the backup is not
 * encrypted; the key is accepted and not applied.
 */
public class RepairKit {

    public static class MasterInfo {
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            StringBuilder out = new StringBuilder();
            try (Cursor c = db.android().rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master", null);
                 FileOutputStream file = new FileOutputStream(path)) {
                while (c.moveToNext()) {
                    // Each entry becomes one tab-separated UTF-8 text line, with a null sql
                    // written as the text null, whereas WCDB saves this backup in a binary format
                    // of its own.
                    out.append(c.getString(0)).append('\t').append(c.getString(1)).append('\t')
                            .append(c.getString(2)).append('\t').append(c.getString(3)).append('\n');
                }
                file.write(out.toString().getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
