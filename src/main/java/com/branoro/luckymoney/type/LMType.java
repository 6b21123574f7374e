/*
 * Maps the two red-packet kinds to the integer type codes sent to the server.
 */
package com.branoro.luckymoney.type;

/**
 * 红包类型：Common 普通红包（每个金额相同），Lucky 拼手气红包（总额随机分）。code 为服务端的类型值。
 */
public enum LMType {
    Common(2), Lucky(1);

    private final int code;

    LMType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
