/*
 * Generic envelope for an audio/video server reply; check getErrorCode before relying on getValue.
 */
package com.branoro.avchat.rest;

/**
 * 音视频服务端的返回：errorCode 为 0 时成功。
 */
public class Result<T> {
    private int errorCode;
    private String errorMsg;
    private T value;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getValue() {
        return value;
    }
}
