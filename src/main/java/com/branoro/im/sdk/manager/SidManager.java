/*
 * Reads a session id's kind from its prefix, splits off the "@appkey" suffix of cross-app chats,
 * and builds service number ids.
 */
package com.branoro.im.sdk.manager;

/**
 * 会话 id 规则：单聊 "contact_&lt;uid&gt;_&lt;uid&gt;"（两个 uid 按字典序），跨应用单聊在后面加 "@&lt;appkey&gt;"；
 * 群聊 "team_&lt;群id&gt;"；服务号 "serviceno_&lt;服务号&gt;"。
 */
public class SidManager {
    private static final String CONTACT = "contact_";
    private static final String TEAM = "team_";
    private static final String SERVICE_NO = "serviceno_";

    public enum Type {
        CONTACT, GROUPCHAT, SERVICE_NO
    }

    SidManager() {
    }

    public Type getType(String sid) {
        // Only the team and service prefixes are checked; any other value, null included, counts
        // as a one-to-one chat.
        if (sid != null && sid.startsWith(TEAM)) {
            return Type.GROUPCHAT;
        }
        if (sid != null && sid.startsWith(SERVICE_NO)) {
            return Type.SERVICE_NO;
        }
        return Type.CONTACT;
    }

    /** 去掉跨应用后缀的 sid。 */
    public String getOriginalSid(String sid) {
        // Everything before the first '@'; e.g. "contact_a_b@k1" gives "contact_a_b", and an id
        // without '@' (or null) is returned as is.
        int at = sid == null ? -1 : sid.indexOf('@');
        return at < 0 ? sid : sid.substring(0, at);
    }

    /** 跨应用单聊对方应用的 appkey，本应用内的会话为 null。 */
    public String getCrossDomainAppkey(String sid) {
        int at = sid == null ? -1 : sid.indexOf('@');
        // Everything after the first '@'; "contact_a_b@k1" gives "k1".
        return at < 0 ? null : sid.substring(at + 1);
    }

    public String getServiceNoSid(int number) {
        // e.g. 12 gives "serviceno_12".
        return SERVICE_NO + number;
    }
}
