/*
 * The fields have getters only. isSuccess compares code exactly with 0, so any other code,
 * positive or negative, counts as failure.
 */
package com.drarezo.http.result;

/**
 * 平台接口的统一返回：code 为 0 表示成功，msg 为错误信息，data 为数据。
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
