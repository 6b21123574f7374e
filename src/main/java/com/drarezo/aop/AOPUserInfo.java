package com.drarezo.aop;

/**
 * 获取用户信息成功时传给 AOPPoint.getUserInfoSuccess 的用户信息。
 */
public class AOPUserInfo {
}
