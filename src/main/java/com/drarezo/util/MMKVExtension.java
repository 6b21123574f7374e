/*
 * Keeps boolean flags in one process-wide in-memory map shared by every caller of memoryKV(). The
 * Context arguments are ignored, and getBoolean returns the default when a key is missing or holds
 * a non-Boolean value.
 */
package com.drarezo.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 键值存储：memoryKV() 只保存在内存中，进程结束即清空。
 */
public class MMKVExtension {
    private static final MemoryKV MEMORY_KV = new MemoryKV();

    public static MemoryKV memoryKV() {
        return MEMORY_KV;
    }

    public static class MemoryKV {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        public void putBoolean(Context context, String key, boolean value) {
            values.put(key, value);
        }

        public boolean getBoolean(Context context, String key, boolean def) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : def;
        }
    }
}
