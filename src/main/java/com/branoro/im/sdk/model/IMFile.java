/*
 * Reply to a file upload: the server's id, name and byte size, readable only through getters.
 */
package com.branoro.im.sdk.model;

/**
 * 上传到 IM 服务端的文件。
 */
public class IMFile {
    private String id;
    private String name;
    private long size;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
