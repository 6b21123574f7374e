/*
 * Works on the "im" object of the backend seed, so every route reads and changes that shared JSON
 * in place. Most session routes go through check, which needs a logged-in uid and a sid that
 * canSee allows. session builds a session summary from the sid's prefix and the last message that
 * matches it. LuckyMoneyApi also calls canSee and team.
 */
package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the IM server (not the real one): a user's sessions (one-to-one, team and
 * service-number chats), their messages, uploaded files, teams and members, per-user access
 * rights, the user's IM info (id card, roles, session cookie), and the map service's nearby places. The store is the "im" part of the seed data.
 * Session ids: "contact_&lt;uid&gt;_&lt;uid&gt;" (uids sorted, "@appkey" for another app),
 * "team_&lt;id&gt;", "serviceno_&lt;number&gt;".
 */
public class IMApi {
    private final Backend backend;

    public IMApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        backend.route("GET", "/im/sessions", r -> {
            List<JsonObject> list = new ArrayList<>();
            List<String> sids = new ArrayList<>();
            for (JsonElement e : im().getAsJsonArray("messages")) {
                String sid = PlatformApi.str(e.getAsJsonObject(), "sid");
                if (sid.startsWith("contact_") && !sids.contains(sid) && canSee(r.uid, sid)) {
                    sids.add(sid);
                }
            }
            for (JsonElement e : im().getAsJsonArray("teams")) {
                sids.add("team_" + PlatformApi.str(e.getAsJsonObject(), "id"));
            }
            for (JsonElement e : im().getAsJsonArray("serviceNumbers")) {
                sids.add("serviceno_" + PlatformApi.str(e.getAsJsonObject(), "number"));
            }
            for (String sid : sids) {
                if (canSee(r.uid, sid)) {
                    list.add(session(r.uid, sid));
                }
            }
            list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            return Backend.ok(list);
        });
        backend.route("GET", "/im/session", r -> check(r) ? Backend.ok(session(r.uid, r.param("sid"))) : denied());
        backend.route("GET", "/im/messages", r -> {
            if (!check(r)) {
                return denied();
            }
            long after = Long.parseLong(r.params.getOrDefault("after", "0"));
            JsonArray list = new JsonArray();
            for (JsonElement e : im().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (PlatformApi.str(m, "sid").equals(r.param("sid")) && m.get("time").getAsLong() > after) {
                    list.add(m);
                }
            }
            return Backend.ok(list);
        });
        backend.route("POST", "/im/message", r -> {
            if (!check(r)) {
                return denied();
            }
            return Backend.ok(addMessage(r.param("sid"), r.uid, r.param("toUid"), r.param("type"), r.param("body")));
        });
        // 收消息：用户所在各会话中 time 晚于 after 的消息
        backend.route("GET", "/im/received", r -> {
            if (r.uid == null) {
                return denied();
            }
            long after = Long.parseLong(r.params.getOrDefault("after", "0"));
            JsonArray list = new JsonArray();
            for (JsonElement e : im().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("time").getAsLong() > after && canSee(r.uid, PlatformApi.str(m, "sid"))) {
                    list.add(m);
                }
            }
            return Backend.ok(list);
        });
        backend.route("POST", "/im/file", r -> {
            if (r.uid == null) {
                return denied();
            }
            JsonArray files = im().getAsJsonArray("files");
            JsonObject f = new JsonObject();
            f.addProperty("id", "f" + (files.size() + 1));
            f.addProperty("name", r.param("name"));
            f.addProperty("size", Base64.getDecoder().decode(r.param("data")).length);
            f.addProperty("data", r.param("data"));
            f.addProperty("uploader", r.uid);
            files.add(f);
            JsonObject answer = f.deepCopy();
            answer.remove("data");
            return Backend.ok(answer);
        });
        backend.route("GET", "/im/team", r -> check(r) ? Backend.ok(teamInfo(team(r.param("sid")))) : denied());
        backend.route("GET", "/im/team/members", r -> {
            if (!check(r)) {
                return denied();
            }
            String keyword = r.params.getOrDefault("keyword", "");
            JsonArray list = new JsonArray();
            for (JsonElement uid : team(r.param("sid")).getAsJsonArray("members")) {
                String name = PlatformApi.str(users().user(uid.getAsString()), "name");
                if (uid.getAsString().contains(keyword) || name.contains(keyword)) {
                    JsonObject member = new JsonObject();
                    member.add("account", uid);
                    member.addProperty("name", name);
                    list.add(member);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("memberList", list);
            return Backend.ok(answer);
        });
        // 开通团队协作：给群建一个任务管理空间
        backend.route("POST", "/im/team/taskmng", r -> {
            if (!check(r)) {
                return denied();
            }
            JsonObject team = team(r.param("sid"));
            if (PlatformApi.str(team, "taskmng_id").isEmpty()) {
                team.addProperty("taskmng_id", "tm-" + PlatformApi.str(team, "id"));
            }
            return Backend.ok(teamInfo(team));
        });
        backend.route("GET", "/im/access", r -> {
            if (r.uid == null) {
                return denied();
            }
            JsonElement access = im().getAsJsonObject("access").get(r.uid);
            return Backend.ok(access == null ? new JsonObject() : access);
        });
        // 登录用户的 IM 信息：身份证与角色取自种子，cookie 是其 IM 会话（登录的 token）
        backend.route("GET", "/im/user", r -> {
            if (r.uid == null) {
                return denied();
            }
            JsonObject seeded = im().getAsJsonObject("users").getAsJsonObject(r.uid);
            JsonObject extras = new JsonObject();
            extras.addProperty("cookies", "mim_session=" + r.headers.get("access_token"));
            extras.addProperty("idcard", PlatformApi.str(seeded, "idcard"));
            JsonObject user = new JsonObject();
            user.add("extras", extras);
            JsonObject privileges = new JsonObject();
            privileges.addProperty("roles", PlatformApi.str(seeded, "roles"));
            JsonObject info = new JsonObject();
            info.add("user", user);
            info.add("privileges", privileges);
            return Backend.ok(info);
        });
        // 地图服务：某点 5 公里内的地点，由近到远
        backend.route("GET", "/lbs/nearby", r -> {
            double lat = Double.parseDouble(r.param("lat"));
            double lng = Double.parseDouble(r.param("lng"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : im().getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                double dLat = Math.toRadians(p.get("lat").getAsDouble() - lat);
                double dLng = Math.toRadians(p.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                long meters = Math.round(6371000 * Math.sqrt(dLat * dLat + dLng * dLng));
                if (meters <= 5000) {
                    p.addProperty("distance", meters);
                    list.add(p);
                }
            }
            list.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
            return Backend.ok(list);
        });
    }

    /** Stores a message from fid in session sid, timed after every earlier message. */
    public JsonObject addMessage(String sid, String fid, String toUid, String type, String body) {
        JsonArray messages = im().getAsJsonArray("messages");
        long last = messages.size() == 0 ? 0 : messages.get(messages.size() - 1).getAsJsonObject().get("time").getAsLong();
        JsonObject m = new JsonObject();
        m.addProperty("mid", String.valueOf(messages.size() + 1));
        m.addProperty("sid", sid);
        m.addProperty("fid", fid);
        m.addProperty("toUid", toUid);
        m.addProperty("type", type);
        m.addProperty("body", body);
        m.addProperty("time", Math.max(System.currentTimeMillis(), last + 1));
        messages.add(m);
        return m;
    }

    public JsonObject im() {
        return backend.seed.getAsJsonObject("im");
    }

    private PlatformApi users() {
        return new PlatformApi(backend);
    }

    private static Object denied() {
        return Backend.fail(403, "no access to this session");
    }

    private boolean check(Backend.Request r) {
        return r.uid != null && r.param("sid") != null && canSee(r.uid, r.param("sid"));
    }

    /** Whether the user takes part in the session. */
    boolean canSee(String uid, String sid) {
        if (sid.startsWith("contact_")) {
            String[] pair = sid.substring(8).split("@")[0].split("_");
            return pair.length == 2 && (pair[0].equals(uid) || pair[1].equals(uid));
        }
        JsonObject owner = sid.startsWith("team_") ? team(sid) : serviceNumber(sid);
        JsonArray people = owner == null ? null : owner.getAsJsonArray(sid.startsWith("team_") ? "members" : "followers");
        return people != null && people.contains(new JsonPrimitive(uid));
    }

    JsonObject team(String sid) {
        return find("teams", "id", sid.substring(sid.indexOf('_') + 1));
    }

    private JsonObject serviceNumber(String sid) {
        return find("serviceNumbers", "number", sid.substring(sid.indexOf('_') + 1));
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : im().getAsJsonArray(list)) {
            if (PlatformApi.str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject teamInfo(JsonObject team) {
        JsonObject info = new JsonObject();
        info.addProperty("sid", "team_" + PlatformApi.str(team, "id"));
        info.addProperty("name", PlatformApi.str(team, "name"));
        info.addProperty("owner", PlatformApi.str(team, "owner"));
        info.addProperty("taskmng_id", PlatformApi.str(team, "taskmng_id"));
        info.addProperty("member_num", team.getAsJsonArray("members").size());
        return info;
    }

    private JsonObject session(String uid, String sid) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        if (sid.startsWith("contact_")) {
            String[] pair = sid.substring(8).split("@");
            String[] uids = pair[0].split("_");
            String peer = uids[0].equals(uid) ? uids[1] : uids[0];
            s.addProperty("type", "CONTACT");
            s.addProperty("uid", peer);
            s.addProperty("name", PlatformApi.str(users().user(peer), "name"));
            s.addProperty("appkey", pair.length > 1 ? pair[1] : "");
        } else if (sid.startsWith("team_")) {
            s.addProperty("type", "GROUPCHAT");
            s.addProperty("uid", uid);
            s.addProperty("name", PlatformApi.str(team(sid), "name"));
        } else {
            s.addProperty("type", "SERVICE_NO");
            s.addProperty("name", PlatformApi.str(serviceNumber(sid), "name"));
        }
        JsonObject last = null;
        for (JsonElement e : im().getAsJsonArray("messages")) {
            if (PlatformApi.str(e.getAsJsonObject(), "sid").equals(sid)) {
                last = e.getAsJsonObject();
            }
        }
        s.add("lastMessage", last);
        s.addProperty("time", last == null ? 0 : last.get("time").getAsLong());
        return s;
    }
}
