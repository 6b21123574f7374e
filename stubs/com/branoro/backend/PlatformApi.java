package com.branoro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Stand-in for the platform (map) APIs: login with account and password, the user's info and avatar,
 * and the organization directory (a user by uid; the mobile only with the "max" detail header).
 */
public class PlatformApi {
    private final Backend backend;

    public PlatformApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        backend.route("POST", "/map/user/login", this::login);
        backend.route("GET", "/map/user/info", r -> r.uid == null ? Backend.fail(401, "not logged in")
                : Backend.ok(publicUser(user(r.uid))));
        backend.route("GET", "/map/user/avatar", r -> r.uid == null ? Backend.fail(401, "not logged in")
                : Backend.ok(Collections.singletonMap("url", str(user(r.uid), "avatar"))));
        backend.route("GET", "/org/user", this::orgUser);
    }

    private Object orgUser(Backend.Request r) {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        JsonObject user = user(r.param("uid"));
        if (user == null) {
            return Backend.fail(404, "no such user");
        }
        JsonObject org = publicUser(user);
        org.addProperty("positionName", backend.gson.fromJson(str(user, "extras"), JsonObject.class)
                .get("positionName").getAsString());
        if (!"max".equals(r.headers.get("detail"))) {
            org.remove("mobile");
        }
        return Backend.ok(org);
    }

    private Object login(Backend.Request r) {
        String account = r.param("account");
        for (JsonElement e : backend.seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "account").equals(account)) {
                if (!str(user, "password").equals(r.param("password"))) {
                    return Backend.fail(1002, "密码错误");
                }
                JsonObject token = new JsonObject();
                token.addProperty("uid", str(user, "uid"));
                token.addProperty("accessToken", backend.newToken(str(user, "uid")));
                return Backend.ok(token);
            }
        }
        return Backend.fail(1001, "账号不存在");
    }

    /** The seeded user with this uid, or null. */
    public JsonObject user(String uid) {
        for (JsonElement e : backend.seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "uid").equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("account");
        return copy;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
