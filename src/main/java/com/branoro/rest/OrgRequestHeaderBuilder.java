/*
 * Builds the one-entry header maps passed to OrgRestClient.getUser. The "detail" value chooses how
 * much user information the server returns, and the returned maps cannot be modified.
 */
package com.branoro.rest;

import java.util.Collections;
import java.util.Map;

/**
 * 组织架构请求头：min 只要姓名等基本信息，max 要全部信息（含手机号）。
 */
public class OrgRequestHeaderBuilder {

    public static Map<String, String> min() {
        return Collections.singletonMap("detail", "min");
    }

    public static Map<String, String> max() {
        return Collections.singletonMap("detail", "max");
    }
}
