package com.branoro.mideacountlysdk;

/**
 * 埋点数据存储（当前直接发送，未使用）
 */
class CountlyStore {
}
