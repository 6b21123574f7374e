/*
 * Numbers the one-to-one whiteboard's drawing tools; Path, with value 1, is the only one.
 */
package com.branoro.avchat.rts.two;

/**
 * 白板画笔类型。
 */
public enum ActionTypeEnum {
    Path(1);

    private final int value;

    ActionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
