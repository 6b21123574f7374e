/*
 * Group data that GroupChatManager caches by sid; an openTeamWork reply replaces the cached entry.
 * member_num is the member count as the server last reported it.
 */
package com.branoro.im.sdk.model;

/**
 * 群信息：taskmng_id 为群的任务管理空间，未开通团队协作时为空。
 */
public class TeamInfo {
    private String sid;
    private String name;
    private String owner;
    private String taskmng_id;
    private int member_num;

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getTaskmng_id() {
        return taskmng_id;
    }

    public int getMember_num() {
        return member_num;
    }
}
