/*
 * Group operations over the IM server. Group info is kept in an in-memory map keyed by sid
 * whenever it is fetched or team work is opened. The local lookup only reads that map and never
 * contacts the server. Member lists are never cached.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * 群：群信息（从服务端取后存在本地）、群成员、开通团队协作。
 */
public class GroupChatManager {
    /**
     * Held only in memory, so it is empty again in a new process.
     */
    private final Map<String, TeamInfo> mTeams = new ConcurrentHashMap<>();

    GroupChatManager() {
    }

    /** 本地的群信息，没取过时为 null。 */
    public TeamInfo getTeamInfoLocal(String sid) throws SQLException {
        // A null sid is handled here because ConcurrentHashMap rejects null keys.
        return sid == null ? null : mTeams.get(sid);
    }

    /** 从服务端取群信息并存到本地。 */
    public TeamInfo getTeamInfoSync(String sid) throws IOException {
        TeamInfo info = MIMClient.execute(MIMClient.rest().team(sid));
        // Every fetch overwrites the earlier copy, so the local value is the latest fetched.
        mTeams.put(sid, info);
        return info;
    }

    /** 群成员，keyword 非空时按 uid 或姓名筛选。 */
    public MemberList getTeamMembersSync(String sid, String uid, String keyword) throws IOException {
        return MIMClient.execute(MIMClient.rest().members(sid, uid, keyword));
    }

    /** 开通团队协作，得到群的任务管理空间。 */
    public Observable<TeamInfo> openTeamWork(String sid) {
        // The cache is updated only after check succeeds; a failure reaches the subscriber as an
        // error and leaves the old entry in place.
        return MIMClient.rest().openTeamWork(sid).map(MIMClient::check).doOnNext(info -> mTeams.put(sid, info));
    }
}
