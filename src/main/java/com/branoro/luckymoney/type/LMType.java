package com.branoro.luckymoney.type;

/**
 * 红包类型：Common 普通红包，Lucky 拼手气红包。
 */
public enum LMType {
    Common, Lucky
}
