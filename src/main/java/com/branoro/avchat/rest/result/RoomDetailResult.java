/*
 * Holds a meeting's details: its members and their states, two times for working out how long it
 * has run, and the whiteboard's creator, id and status.
 */
package com.branoro.avchat.rest.result;

import java.util.List;

/**
 * 会议详情。timestamp 为服务端当前时间，createdAt 为会议创建时间（毫秒）；whiteboardStatus 1 为白板已开。
 */
public class RoomDetailResult {
    private List<RoomMember> roomUsers;
    /**
     * Elapsed meeting time is timestamp minus createdAt; for example, 1,000,090,000 minus
     * 1,000,000,000 gives 90,000 ms, which is 90 seconds. Using the server's clock for both values
     * keeps a wrong phone clock out of the result.
     */
    private long timestamp;
    private long createdAt;
    private String whiteboardCreator;
    private String whiteboardId;
    private int whiteboardStatus;

    public List<RoomMember> getRoomUsers() {
        return roomUsers;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getWhiteboardCreator() {
        return whiteboardCreator;
    }

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public int getWhiteboardStatus() {
        return whiteboardStatus;
    }

    /**
     * userType：1 主持人，2 成员。userStatus：1 邀请中，2 已拒绝，3 会议中，4 已挂断，5 重拨中。
     * userSoundStatus：1 有声，2 静音。
     */
    public static class RoomMember {
        private String userId;
        private int userType;
        private int userStatus;
        private int userSoundStatus;

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public int getUserStatus() {
            return userStatus;
        }

        public int getUserSoundStatus() {
            return userSoundStatus;
        }
    }
}
