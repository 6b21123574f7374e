/*
 * Holds the id and type of a red packet as returned by the send call.
 */
package com.branoro.luckymoney.model;

/**
 * 一个红包：type 1 拼手气，2 普通。
 */
public class LMData {
    private String id;
    private int type;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
