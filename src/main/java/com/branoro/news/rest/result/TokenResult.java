/*
 * Reads the outcome of a token request: check getResult for 0 before using getMsg as the token.
 */
package com.branoro.news.rest.result;

/**
 * 取单点登录 token 的结果：result 为 0 时 msg 是 token。
 */
public class TokenResult {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
