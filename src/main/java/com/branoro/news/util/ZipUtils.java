/*
 * Extracts every entry of a zip file under a destination directory. Entries are read one at a time
 * from a single ZipInputStream, and each file's bytes are copied through one shared 8 KB buffer.
 */
package com.branoro.news.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 把 zip 文件解压到目录 destDir 中（保留其中的目录结构）。
     */
    public static void unZipFile(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            // getNextEntry closes the previous entry and returns null after the last one, which
            // ends the loop.
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come without an earlier directory entry for its folder, so the
                // parent folders are created here; folders that already exist are left as they
                // are.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, so copying stops there and
                    // the next getNextEntry moves on.
                    for (int n; (n = zis.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
