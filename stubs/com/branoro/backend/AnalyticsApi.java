/*
 * Keeps posted analytics events in a list that Backend.reset empties, rejects a missing topic or a
 * non-object msgJson, answers with the new count, and lists events matching each given filter
 * exactly.
 */
package com.branoro.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics collector: stores each posted event (form fields msgJson, a JSON
 * object, and topic) with the time it came in, and lists what it stored, filtered by topic,
 * action_type and user_account when given.
 */
public class AnalyticsApi {
    private final Backend backend;
    private final List<JsonObject> events = new ArrayList<>();

    public AnalyticsApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        backend.onReset(events::clear);
        backend.route("POST", "/analytics/collect", this::collect);
        backend.route("GET", "/analytics/events", this::list);
    }

    private Object collect(Backend.Request r) {
        String topic = r.param("topic");
        if (topic == null || topic.isEmpty()) {
            return Backend.fail(400, "no topic");
        }
        JsonObject msg;
        try {
            msg = backend.gson.fromJson(r.param("msgJson"), JsonObject.class);
        } catch (JsonSyntaxException e) {
            msg = null;
        }
        if (msg == null) {
            return Backend.fail(400, "msgJson is not a JSON object");
        }
        JsonObject event = new JsonObject();
        event.addProperty("topic", topic);
        event.addProperty("received", System.currentTimeMillis());
        event.add("msg", msg);
        events.add(event);
        return Backend.ok(events.size());
    }

    private Object list(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            JsonObject msg = event.getAsJsonObject("msg");
            if (matches(r.params, "topic", PlatformApi.str(event, "topic"))
                    && matches(r.params, "action_type", PlatformApi.str(msg, "action_type"))
                    && matches(r.params, "user_account", PlatformApi.str(msg, "user_account"))) {
                found.add(event);
            }
        }
        return Backend.ok(found);
    }

    private static boolean matches(Map<String, String> params, String key, String value) {
        return !params.containsKey(key) || params.get(key).equals(value);
    }
}
