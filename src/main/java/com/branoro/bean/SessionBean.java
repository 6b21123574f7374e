/*
 * Singleton that reads a session's group information from the IM SDK's local store.
 */
package com.branoro.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;

import java.sql.SQLException;

/**
 * 会话相关的本地数据。
 */
public class SessionBean {
    private static SessionBean sInstance;

    public static synchronized SessionBean getInstance() {
        if (sInstance == null) {
            sInstance = new SessionBean();
        }
        return sInstance;
    }

    /** 群会话的本地群信息，没有时为 null。 */
    public TeamInfo getTeamInfo(String sid) {
        try {
            // Reads local data only; no network request is made.
            return MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(sid);
        } catch (SQLException e) {
            // A database failure is logged and then treated the same as a missing group.
            MLog.e(e);
            return null;
        }
    }
}
