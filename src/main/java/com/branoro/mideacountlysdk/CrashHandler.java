package com.branoro.mideacountlysdk;

/**
 * 崩溃处理（未使用）
 */
class CrashHandler {
}
