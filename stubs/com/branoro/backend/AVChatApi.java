/*
 * Answers the meeting-room routes and the NIM login, channel, event-relay, whiteboard-session and
 * document routes by changing the seed's "avchat" object in place, so changes last until
 * Backend.reset reloads the seed. Room routes go through act, which checks that the access token's
 * user equals userId and that the room exists, has not ended and lists that user, and on host
 * routes that the user is host, before the action runs. Room changes are announced by notice as IM
 * messages in the room's group. Relay events and whiteboard data are queued per account, and GET
 * /nim/events removes the queue it returns, so each event is handed out once. Answers use
 * errorCode, errorMsg and value rather than Backend.ok's code, msg and data.
 */
package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the audio/video call server ("cupid/netease/...", not the real one) and for the NIM
 * cloud's login and AV channels that the NIM SDK stand-in talks to ("nim/..."). The store is the
 * "avchat" part of the seed data: the NIM account suffix, the tokens given out, the rooms with
 * their members (userType 1 host / 2 member; userStatus 1 invited, 2 rejected, 3 in the meeting,
 * 4 hung up, 5 redialled; userSoundStatus 1 on / 2 muted), and the channels (accid to camera on).
 * Each change of a room is told to its members as an IM notice ("avchat_notice") in the group's
 * session, sent by the user who made it. The NIM part also keeps the relay's event queues, the
 * multi-party whiteboard sessions' members ("rtsSessions") and the document store ("documents").
 */
public class AVChatApi {
    private static final int BUSY = 1000013;
    private final Backend backend;

    public AVChatApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        String p = "/cupid/netease/";
        backend.route("GET", p + "user/info", this::info);
        backend.route("GET", p + "user/isRegistered", this::info);
        backend.route("POST", p + "room", this::create);
        backend.route("GET", p + "room/detail", r -> act(r, false, (me, room) -> {
            JsonObject detail = room.deepCopy();
            detail.addProperty("timestamp", System.currentTimeMillis());
            return result(0, "ok", detail);
        }));
        backend.route("POST", p + "room/heartbeat", r -> act(r, false, (me, room) -> {
            me.addProperty("heartbeat", System.currentTimeMillis());
            JsonObject value = new JsonObject();
            value.addProperty("timestamp", System.currentTimeMillis());
            value.add("createdAt", room.get("createdAt"));
            return result(0, "ok", value);
        }));
        backend.route("POST", p + "room/user/join", r -> act(r, false, (me, room) -> change(room, me, 3, "JOIN")));
        backend.route("POST", p + "room/user/reject", r -> act(r, false, (me, room) -> change(room, me, 2, "REJECT")));
        backend.route("POST", p + "room/user/quit", r -> act(r, false, (me, room) -> change(room, me, 4, "QUIT")));
        backend.route("POST", p + "room/user/mute", r -> act(r, false, (me, room) -> sound(room, me, me, 2, "MUTE_SELF")));
        backend.route("POST", p + "room/user/unmute", r -> act(r, false, (me, room) -> sound(room, me, me, 1, "UNMUTE")));
        backend.route("POST", p + "room/admin/mute", r -> act(r, true, (me, room) -> sound(room, me, target(room, r), 2, "MUTE")));
        backend.route("POST", p + "room/admin/muteAll", r -> act(r, true, (me, room) -> {
            List<String> muted = new ArrayList<>();
            for (JsonElement e : room.getAsJsonArray("roomUsers")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("userType").getAsInt() != 1) {
                    u.addProperty("userSoundStatus", 2);
                    muted.add(PlatformApi.str(u, "userId"));
                }
            }
            notice(room, r.uid, "MUTE_ALL", muted, null);
            return result(0, "ok", null);
        }));
        backend.route("POST", p + "room/user/redial", r -> act(r, false, (me, room) -> {
            JsonObject target = target(room, r);
            if (target == null || target.get("userStatus").getAsInt() == 3) {
                return result(400, "not a member to redial", null);
            }
            target.addProperty("userStatus", 5);
            notice(room, r.uid, "REDIAL", list(PlatformApi.str(target, "userId")), null);
            return result(0, "ok", null);
        }));
        backend.route("POST", p + "room/user/kickout", r -> act(r, true, (me, room) -> {
            JsonObject target = target(room, r);
            if (target == null || target == me) {
                return result(400, "not a member to remove", null);
            }
            room.getAsJsonArray("roomUsers").remove(target);
            leaveChannel(room, PlatformApi.str(target, "userId"));
            notice(room, r.uid, "KICK_OUT", list(PlatformApi.str(target, "userId")), null);
            return result(0, "ok", null);
        }));
        backend.route("POST", p + "room/user/invite", r -> act(r, false, (me, room) -> {
            List<String> invited = new ArrayList<>();
            for (String uid : r.params.getOrDefault("targetUserIds", "").split(",")) {
                if (!uid.isEmpty() && new PlatformApi(backend).user(uid) != null) {
                    JsonObject u = member(room, uid);
                    if (u == null) {
                        u = newMember(uid, 2, 1);
                        room.getAsJsonArray("roomUsers").add(u);
                    } else if (u.get("userStatus").getAsInt() == 3) {
                        continue;
                    }
                    u.addProperty("userStatus", 1);
                    invited.add(uid);
                }
            }
            notice(room, r.uid, "INVITE", invited, null);
            return result(0, "ok", null);
        }));
        backend.route("POST", p + "room/whiteboard", r -> act(r, false, (me, room) -> {
            if (room.get("whiteboardStatus").getAsInt() == 1) {
                return result(400, "a whiteboard is open", null);
            }
            room.addProperty("whiteboardId", r.param("whiteboardId"));
            room.addProperty("whiteboardCreator", r.uid);
            room.addProperty("whiteboardStatus", 1);
            notice(room, r.uid, "WHITEBOARD_CREATE", inMeeting(room), r.param("whiteboardId"));
            return result(0, "ok", null);
        }));
        backend.route("POST", p + "room/whiteboard/discard", r -> act(r, false, (me, room) -> {
            if (!r.uid.equals(PlatformApi.str(room, "whiteboardCreator"))) {
                return result(403, "only the creator ends the whiteboard", null);
            }
            room.addProperty("whiteboardStatus", 0);
            notice(room, r.uid, "WHITEBOARD_DISCARD", inMeeting(room), r.param("whiteboardId"));
            return result(0, "ok", null);
        }));

        // NIM cloud: login with the token given above, and the AV channels
        backend.route("POST", "/nim/login", r -> {
            JsonElement token = avchat().getAsJsonObject("tokens").get(r.param("accid"));
            return token != null && token.getAsString().equals(r.param("token")) ? result(200, "ok", null)
                    : result(302, "wrong account or token", null);
        });
        backend.route("POST", "/nim/channel/create", r -> {
            if (avchat().getAsJsonObject("channels").has(r.param("name"))) {
                return result(417, "channel exists", null);
            }
            avchat().getAsJsonObject("channels").add(r.param("name"), new JsonObject());
            return result(200, "ok", null);
        });
        backend.route("POST", "/nim/channel/join", r -> {
            JsonObject channel = avchat().getAsJsonObject("channels").getAsJsonObject(r.param("name"));
            if (channel == null) {
                return result(404, "no such channel", null);
            }
            channel.addProperty(r.param("accid"), true);
            return result(200, "ok", System.currentTimeMillis());
        });
        backend.route("POST", "/nim/channel/leave", r -> {
            JsonObject channel = avchat().getAsJsonObject("channels").getAsJsonObject(r.param("name"));
            if (channel != null) {
                channel.remove(r.param("accid"));
            }
            return result(200, "ok", null);
        });
        // 成员在频道内打开/关闭摄像头
        backend.route("POST", "/nim/channel/video", r -> {
            JsonObject channel = avchat().getAsJsonObject("channels").getAsJsonObject(r.param("name"));
            if (channel == null || !channel.has(r.param("accid"))) {
                return result(404, "not in the channel", null);
            }
            channel.addProperty(r.param("accid"), Boolean.parseBoolean(r.param("on")));
            return result(200, "ok", null);
        });
        // NIM cloud relay: what one device sends (call, ack, hang-up, control, whiteboard) waits for the other to fetch it
        backend.route("POST", "/nim/event", r -> {
            JsonObject event = new JsonObject();
            for (String key : new String[]{"from", "type", "id", "data"}) {
                event.addProperty(key, r.params.getOrDefault(key, ""));
            }
            queue(r.param("to"), event);
            return result(200, "ok", null);
        });
        // 多人白板会话：加入、离开，数据发给会话中其他人（to 为空）或其中一人
        backend.route("POST", "/nim/rts2/join", r -> {
            JsonObject sessions = part("rtsSessions");
            JsonArray members = sessions.has(r.param("id")) ? sessions.getAsJsonArray(r.param("id")) : new JsonArray();
            members.remove(new JsonPrimitive(r.param("accid")));
            members.add(r.param("accid"));
            sessions.add(r.param("id"), members);
            return result(200, "ok", null);
        });
        backend.route("POST", "/nim/rts2/leave", r -> {
            JsonArray members = part("rtsSessions").getAsJsonArray(r.param("id"));
            if (members != null) {
                members.remove(new JsonPrimitive(r.param("accid")));
            }
            return result(200, "ok", null);
        });
        backend.route("POST", "/nim/rts2/data", r -> {
            JsonArray members = part("rtsSessions").getAsJsonArray(r.param("id"));
            if (members == null || !members.contains(new JsonPrimitive(r.param("from")))) {
                return result(404, "not in the session", null);
            }
            for (JsonElement m : members) {
                String to = r.params.getOrDefault("to", "");
                if (!m.getAsString().equals(r.param("from")) && (to.isEmpty() || to.equals(m.getAsString()))) {
                    JsonObject event = new JsonObject();
                    event.addProperty("from", r.param("from"));
                    event.addProperty("type", "rts2data");
                    event.addProperty("id", r.param("id"));
                    event.addProperty("data", r.param("data"));
                    queue(m.getAsString(), event);
                }
            }
            return result(200, "ok", null);
        });
        // 文档库：按 docId 之后分页；单个文档；文档的页（按页码画出的图片）
        backend.route("GET", "/nim/documents", r -> {
            JsonArray docs = avchat().getAsJsonArray("documents");
            JsonArray page = new JsonArray();
            boolean after = r.param("docId") == null;
            for (JsonElement d : docs) {
                if (after && page.size() < Integer.parseInt(r.param("limit"))) {
                    page.add(document(d.getAsJsonObject()));
                }
                after |= PlatformApi.str(d.getAsJsonObject(), "docId").equals(r.param("docId"));
            }
            return result(200, "ok", page);
        });
        backend.route("GET", "/nim/document", r -> {
            for (JsonElement d : avchat().getAsJsonArray("documents")) {
                if (PlatformApi.str(d.getAsJsonObject(), "docId").equals(r.param("docId"))) {
                    return result(200, "ok", document(d.getAsJsonObject()));
                }
            }
            return result(404, "no such document", null);
        });
        backend.route("GET", "/nim/document/page", r ->
                Backend.picture("png", r.param("docId") + " - " + Integer.parseInt(r.param("page"))));
        backend.route("GET", "/nim/events", r -> {
            JsonObject queues = avchat().getAsJsonObject("events");
            JsonElement events = queues == null ? null : queues.remove(r.param("accid"));
            return result(200, "ok", events == null ? new JsonArray() : events);
        });
        backend.route("GET", "/nim/channel", r -> {
            JsonObject channel = avchat().getAsJsonObject("channels").getAsJsonObject(r.param("name"));
            return channel == null ? result(404, "no such channel", null) : result(200, "ok", channel);
        });
    }

    private void queue(String to, JsonObject event) {
        JsonObject queues = part("events");
        if (!queues.has(to)) {
            queues.add(to, new JsonArray());
        }
        queues.getAsJsonArray(to).add(event);
    }

    private JsonObject part(String name) {
        if (!avchat().has(name)) {
            avchat().add(name, new JsonObject());
        }
        return avchat().getAsJsonObject(name);
    }

    /** A document as the NIM document store answers it: its pages are images at nim/document/page. */
    private static JsonObject document(JsonObject d) {
        JsonObject doc = d.deepCopy();
        doc.addProperty("pageUrl", "http://127.0.0.1:" + Backend.PORT + "/nim/document/page?docId=" + PlatformApi.str(d, "docId") + "&page=");
        return doc;
    }

    private interface RoomAction {
        Object run(JsonObject me, JsonObject room);
    }

    /** Runs an action of the logged-in user on a live room the user belongs to (the host only if asked). */
    private Object act(Backend.Request r, boolean hostOnly, RoomAction action) {
        if (r.uid == null || !r.uid.equals(r.param("userId"))) {
            return result(401, "not logged in", null);
        }
        JsonObject room = room(r.param("roomId"));
        JsonObject me = room == null ? null : member(room, r.uid);
        if (me == null || room.get("ended").getAsBoolean()) {
            return result(404, "no such meeting", null);
        }
        if (hostOnly && me.get("userType").getAsInt() != 1) {
            return result(403, "only the host may do this", null);
        }
        return action.run(me, room);
    }

    private Object info(Backend.Request r) {
        JsonObject user = new PlatformApi(backend).user(r.param("userId"));
        if (r.uid == null || user == null) {
            return result(r.uid == null ? 401 : 404, r.uid == null ? "not logged in" : "no such user", null);
        }
        String accid = r.param("userId") + PlatformApi.str(avchat(), "accountSuffix");
        JsonObject tokens = avchat().getAsJsonObject("tokens");
        if (!tokens.has(accid)) {
            tokens.addProperty(accid, UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject info = new JsonObject();
        info.addProperty("accid", accid);
        info.addProperty("name", PlatformApi.str(user, "name"));
        if (r.param("userId").equals(r.uid)) {
            info.add("token", tokens.get(accid));
        }
        JsonObject value = new JsonObject();
        value.add("info", info);
        return result(0, "ok", value);
    }

    /** A new room: the creator is its host and in the meeting; the invitees must not be in another meeting. */
    private Object create(Backend.Request r) {
        if (r.uid == null || !r.uid.equals(r.param("userId"))) {
            return result(401, "not logged in", null);
        }
        if (room(r.param("roomId")) != null) {
            return result(400, "room exists", null);
        }
        List<String> invitees = new ArrayList<>();
        List<String> busy = new ArrayList<>();
        for (String uid : r.params.getOrDefault("inviteeList", "").split(",")) {
            if (!uid.isEmpty() && !uid.equals(r.uid) && new PlatformApi(backend).user(uid) != null) {
                invitees.add(uid);
                if (inMeeting(uid)) {
                    busy.add(uid);
                }
            }
        }
        if (invitees.isEmpty()) {
            return result(400, "nobody to call", null);
        }
        if (!busy.isEmpty()) {
            return result(BUSY, "members busy", busy);
        }
        JsonObject room = new JsonObject();
        for (String key : new String[]{"roomId", "roomName", "groupId"}) {
            room.addProperty(key, r.param(key));
        }
        room.addProperty("roomType", Integer.parseInt(r.param("roomType")));
        room.addProperty("sceneType", Integer.parseInt(r.param("sceneType")));
        room.addProperty("createdAt", System.currentTimeMillis());
        room.addProperty("ended", false);
        room.addProperty("whiteboardStatus", 0);
        JsonArray users = new JsonArray();
        users.add(newMember(r.uid, 1, 3));
        for (String uid : invitees) {
            users.add(newMember(uid, 2, 1));
        }
        room.add("roomUsers", users);
        avchat().getAsJsonArray("rooms").add(room);
        notice(room, r.uid, "CREATE", invitees, null);
        return result(0, "ok", null);
    }

    /**
     * The member's own status change. Leaving hands the host role to the first one still in the
     * meeting (ADMIN_CHANGED); when nobody is left in it the meeting ends (END).
     */
    private Object change(JsonObject room, JsonObject me, int status, String operation) {
        String uid = PlatformApi.str(me, "userId");
        int old = me.get("userStatus").getAsInt();
        if (status != 4 && old == 3) {
            return result(400, "not allowed in this state", null);
        }
        me.addProperty("userStatus", status);
        notice(room, uid, operation, list(uid), null);
        if (status != 3) {
            leaveChannel(room, uid);
            List<String> left = inMeeting(room);
            if (status == 4 && left.isEmpty()) {
                room.addProperty("ended", true);
                avchat().getAsJsonObject("channels").remove(PlatformApi.str(room, "roomName"));
                notice(room, uid, "END", list(), null);
            } else if (me.get("userType").getAsInt() == 1 && !left.isEmpty()) {
                me.addProperty("userType", 2);
                member(room, left.get(0)).addProperty("userType", 1);
                notice(room, uid, "ADMIN_CHANGED", list(left.get(0)), null);
            }
        }
        return result(0, "ok", null);
    }

    private Object sound(JsonObject room, JsonObject me, JsonObject target, int soundStatus, String operation) {
        if (target == null || target.get("userStatus").getAsInt() != 3) {
            return result(400, "not in the meeting", null);
        }
        target.addProperty("userSoundStatus", soundStatus);
        notice(room, PlatformApi.str(me, "userId"), operation, list(PlatformApi.str(target, "userId")), null);
        return result(0, "ok", null);
    }

    private void notice(JsonObject room, String from, String operation, List<String> targets, String whiteboardId) {
        JsonObject body = new JsonObject();
        body.add("roomId", room.get("roomId"));
        body.add("roomType", room.get("roomType"));
        body.addProperty("operation", operation);
        body.add("targetUserIds", backend.gson.toJsonTree(targets));
        if (whiteboardId != null) {
            body.addProperty("whiteboardId", whiteboardId);
        }
        new IMApi(backend).addMessage(PlatformApi.str(room, "groupId"), from, "", "avchat_notice", body.toString());
    }

    private void leaveChannel(JsonObject room, String uid) {
        JsonObject channel = avchat().getAsJsonObject("channels").getAsJsonObject(PlatformApi.str(room, "roomName"));
        if (channel != null) {
            channel.remove(uid + PlatformApi.str(avchat(), "accountSuffix"));
        }
    }

    private JsonObject avchat() {
        return backend.seed.getAsJsonObject("avchat");
    }

    private JsonObject room(String roomId) {
        for (JsonElement e : avchat().getAsJsonArray("rooms")) {
            if (PlatformApi.str(e.getAsJsonObject(), "roomId").equals(roomId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject member(JsonObject room, String uid) {
        for (JsonElement e : room.getAsJsonArray("roomUsers")) {
            if (PlatformApi.str(e.getAsJsonObject(), "userId").equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject target(JsonObject room, Backend.Request r) {
        return member(room, r.param("targetUserId"));
    }

    private static List<String> inMeeting(JsonObject room) {
        List<String> uids = new ArrayList<>();
        for (JsonElement e : room.getAsJsonArray("roomUsers")) {
            if (e.getAsJsonObject().get("userStatus").getAsInt() == 3) {
                uids.add(PlatformApi.str(e.getAsJsonObject(), "userId"));
            }
        }
        return uids;
    }

    /** Whether the user is in a meeting that has not ended. */
    private boolean inMeeting(String uid) {
        for (JsonElement e : avchat().getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (!room.get("ended").getAsBoolean() && inMeeting(room).contains(uid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject newMember(String uid, int type, int status) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", uid);
        u.addProperty("userType", type);
        u.addProperty("userStatus", status);
        u.addProperty("userSoundStatus", 1);
        return u;
    }

    private static List<String> list(String... uids) {
        return new ArrayList<>(java.util.Arrays.asList(uids));
    }

    private static Map<String, Object> result(int code, String msg, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", code);
        result.put("errorMsg", msg);
        result.put("value", value);
        return result;
    }
}
