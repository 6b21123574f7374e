/*
 * Describes one whiteboard step as a step code with coordinates, color, size and a document id,
 * and turns it to and from a comma-separated text form for the data channel. The make* methods
 * change the object in place and return it, so they can be chained on a new Transaction().
 */
package com.branoro.avchat.rts.multi.doodle;

/**
 * 白板上的一步操作：画线的起点、移动、终点，撤销、清除自己的、清除全部、请求同步、翻页。
 */
public class Transaction {
    static final int START = 1, MOVE = 2, END = 3, REVOKE = 4, CLEAR_SELF = 5, CLEAR = 6, SYNC_REQUEST = 7, FLIP = 8;
    int step;
    float x;
    float y;
    int color;
    int size;
    /**
     * Starts empty so that pack always writes six fields.
     */
    String docId = "";

    public Transaction() {
    }

    Transaction(int step, float x, float y, int color, int size) {
        this.step = step;
        this.x = x;
        this.y = y;
        this.color = color;
        this.size = size;
    }

    public Transaction makeClearSelfTransaction() {
        step = CLEAR_SELF;
        return this;
    }

    /** 翻到 pageNo 页（x 记当前页，y 记总页数） */
    public Transaction makeFlipTranscation(String docId, int currentPageNum, int pageCount, int pageNo) {
        step = FLIP;
        this.docId = docId;
        x = currentPageNum;
        y = pageCount;
        size = pageNo;
        return this;
    }

    public String getDocId() {
        return docId;
    }

    /** 翻页时要显示的页码 */
    public int getPageNo() {
        return size;
    }

    public Transaction makeSyncRequestTransaction() {
        step = SYNC_REQUEST;
        return this;
    }

    String pack() {
        // Field order is step, x, y, color, size, docId; for example, "1,120.5,300.0,-16777216,5,"
        // for a START with an empty docId.
        return step + "," + x + "," + y + "," + color + "," + size + "," + docId;
    }

    static Transaction unpack(String text) {
        // split drops trailing empty strings, so an empty docId gives 5 fields, and the check
        // below turns that back into "". Fewer than 5 fields, or text that isn't a number, throws
        // from the array access or parse call.
        String[] f = text.split(",");
        Transaction t = new Transaction(Integer.parseInt(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]));
        t.docId = f.length > 5 ? f[5] : "";
        return t;
    }
}
