/*
 * Formats byte counts for display.
 */
package com.branoro.common.sdk.util;

import java.util.Locale;

/**
 * 文件工具。
 */
public class FileUtil {

    /** 字节数转为可读的大小，如 1.5 KB、2.0 MB */
    public static String convertFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Scaling stops at GB. For example, 1536 gives "1.5 KB", 1048576 gives "1.0 MB", and 2 TiB
        // shows as "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
