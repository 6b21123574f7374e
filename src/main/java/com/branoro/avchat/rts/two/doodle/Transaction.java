/*
 * Describes one immutable one-to-one whiteboard step as a step code, point, color and size, with a
 * five-field comma-separated text form used on the data channel.
 */
package com.branoro.avchat.rts.two.doodle;

/**
 * 一对一白板上的一步操作：画线的起点、移动、终点，撤销、清除自己的、清除全部。
 */
public class Transaction {
    static final int START = 1, MOVE = 2, END = 3, REVOKE = 4, CLEAR_SELF = 5, CLEAR = 6;
    final int step;
    final float x;
    final float y;
    final int color;
    final int size;

    Transaction(int step, float x, float y, int color, int size) {
        this.step = step;
        this.x = x;
        this.y = y;
        this.color = color;
        this.size = size;
    }

    String pack() {
        // For example, an END at (40, 50) in red with width 8 packs as "3,40.0,50.0,-65536,8".
        return step + "," + x + "," + y + "," + color + "," + size;
    }

    static Transaction unpack(String text) {
        // Expects at least 5 fields; fewer, or a value that isn't a number, throws.
        String[] f = text.split(",");
        return new Transaction(Integer.parseInt(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]));
    }
}
