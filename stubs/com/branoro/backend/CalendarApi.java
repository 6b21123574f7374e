/*
 * Registers its routes with the shared Backend, which must happen before any request, and keeps
 * units, shares and nextId in fields that the reset hook refills from the seed. Every route except
 * the month view passes through loggedIn first, and the id-based routes then use find and apply
 * the creator or share checks. The month view picks the units the user owns or takes part in, and
 * occurs spreads each one over the days of the month.
 */
package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the calendar service: calendar units (schedule items and meetings) per user and month,
 * with repeats (0 once, 1 daily, 2 weekly, 3 monthly) laid out over the month; add, edit and cancel
 * (the creator only); and calendar shares between users (a user sees another's calendar only when
 * that user shares it with them). Seeded from the "calendar" key of backend-data.json.
 */
public class CalendarApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final List<Integer> REMINDS = Arrays.asList(-1, 0, 5, 15, 30, 60, 120, 720, 1440, 2880);
    private final Backend backend;
    private final PlatformApi platform;
    private final List<JsonObject> units = new ArrayList<>();
    private JsonArray shares;
    private int nextId;

    public CalendarApi(Backend backend) {
        this.backend = backend;
        this.platform = new PlatformApi(backend);
    }

    public void register() {
        backend.onReset(() -> {
            JsonObject seed = backend.seed.getAsJsonObject("calendar");
            units.clear();
            for (JsonElement e : seed.getAsJsonArray("units")) {
                units.add(e.getAsJsonObject().deepCopy());
            }
            shares = seed.getAsJsonArray("shares");
            nextId = units.size() + 1;
        });
        backend.route("GET", "/calendar/units", this::month);
        backend.route("GET", "/calendar/unit", r -> loggedIn(r, () -> {
            JsonObject unit = find(r.param("ucalendarid"));
            return unit == null || !visible(unit, r.uid) ? Backend.fail(404, "日程不存在或已取消") : Backend.ok(unit);
        }));
        backend.route("GET", "/calendar/mine", r -> loggedIn(r, () -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject unit : units) {
                if (PlatformApi.str(unit, "userid").equals(r.uid)) {
                    mine.add(unit);
                }
            }
            mine.sort(Comparator.comparing(u -> PlatformApi.str(u, "starttime")));
            return Backend.ok(mine);
        }));
        backend.route("POST", "/calendar/add", r -> loggedIn(r, () -> save(r, null)));
        backend.route("POST", "/calendar/edit", r -> loggedIn(r, () -> {
            JsonObject body = backend.gson.fromJson(r.body, JsonObject.class);
            JsonObject unit = find(PlatformApi.str(body, "ucalendarid"));
            return unit == null ? Backend.fail(404, "日程不存在或已取消") : save(r, unit);
        }));
        backend.route("POST", "/calendar/cancel", r -> loggedIn(r, () -> {
            JsonObject unit = find(r.param("ucalendarid"));
            if (unit == null) {
                return Backend.fail(404, "日程不存在或已取消");
            }
            if (!PlatformApi.str(unit, "userid").equals(r.uid)) {
                return Backend.fail(403, "您不是该日程的创建者");
            }
            units.remove(unit);
            return Backend.ok(r.param("ucalendarid"));
        }));
        backend.route("GET", "/calendar/shares", r -> loggedIn(r, () -> {
            // type 1: who shares with me; type 0: whom I share with
            boolean toMe = "1".equals(r.param("type"));
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : shares) {
                JsonObject share = e.getAsJsonObject();
                if (PlatformApi.str(share, toMe ? "to" : "from").equals(r.uid)) {
                    JsonObject user = platform.user(PlatformApi.str(share, toMe ? "from" : "to"));
                    JsonObject out = new JsonObject();
                    out.addProperty("uid", PlatformApi.str(user, "uid"));
                    out.addProperty("name", PlatformApi.str(user, "name"));
                    out.addProperty("fullDeptName", PlatformApi.str(user, "fullDeptName"));
                    out.add("positionName", backend.gson.fromJson(PlatformApi.str(user, "extras"), JsonObject.class)
                            .get("positionName"));
                    users.add(out);
                }
            }
            return Backend.ok(users);
        }));
    }

    private interface Body {
        Object get() throws Exception;
    }

    private static Object loggedIn(Backend.Request r, Body body) throws Exception {
        return r.uid == null ? Backend.fail(401, "not logged in") : body.get();
    }

    private JsonObject find(String id) {
        for (JsonObject unit : units) {
            if (PlatformApi.str(unit, "ucalendarid").equals(id)) {
                return unit;
            }
        }
        return null;
    }

    /** The units of a user's calendar (theirs or ones they take part in), day by day over a month. */
    private Object month(Backend.Request r) {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        String uid = r.param("uid") == null || r.param("uid").isEmpty() ? r.uid : r.param("uid");
        if (!uid.equals(r.uid) && !shared(uid, r.uid)) {
            return Backend.fail(403, "对方未向你共享日历");
        }
        YearMonth month;
        try {
            month = YearMonth.parse(r.param("month"));
        } catch (Exception e) {
            return Backend.fail(400, "月份格式应为 yyyy-MM");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject unit : units) {
            if (PlatformApi.str(unit, "userid").equals(uid) || unit.getAsJsonArray("participants").contains(
                    backend.gson.toJsonTree(uid))) {
                mine.add(unit);
            }
        }
        mine.sort(Comparator.comparing(u -> PlatformApi.str(u, "starttime").substring(11)));
        JsonArray calendars = new JsonArray();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            LocalDate date = month.atDay(day);
            JsonArray dayUnits = new JsonArray();
            for (JsonObject unit : mine) {
                if (occurs(unit, date)) {
                    dayUnits.add(unit);
                }
            }
            if (dayUnits.size() > 0) {
                JsonObject calendar = new JsonObject();
                calendar.addProperty("date", date.toString());
                calendar.add("units", dayUnits);
                calendars.add(calendar);
            }
        }
        JsonObject data = new JsonObject();
        data.add("calendars", calendars);
        return Backend.ok(data);
    }

    private static boolean occurs(JsonObject unit, LocalDate date) {
        LocalDate start = LocalDateTime.parse(PlatformApi.str(unit, "starttime"), TIME).toLocalDate();
        if (date.isBefore(start)) {
            return false;
        }
        switch (unit.get("repeat").getAsInt()) {
            case 1:
                return true;
            case 2:
                return date.getDayOfWeek() == start.getDayOfWeek();
            case 3:
                return date.getDayOfMonth() == start.getDayOfMonth();
            default:
                return date.equals(start);
        }
    }

    /** Whether the unit is in the user's calendar or in a calendar shared with the user. */
    private boolean visible(JsonObject unit, String uid) {
        List<String> owners = new ArrayList<>();
        owners.add(PlatformApi.str(unit, "userid"));
        unit.getAsJsonArray("participants").forEach(p -> owners.add(p.getAsString()));
        for (String owner : owners) {
            if (owner.equals(uid) || shared(owner, uid)) {
                return true;
            }
        }
        return false;
    }

    private boolean shared(String from, String to) {
        for (JsonElement e : shares) {
            JsonObject share = e.getAsJsonObject();
            if (PlatformApi.str(share, "from").equals(from) && PlatformApi.str(share, "to").equals(to)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the posted unit and stores it as a new unit of the caller, or over {@code unit}. */
    private Object save(Backend.Request r, JsonObject unit) {
        if (unit != null && !PlatformApi.str(unit, "userid").equals(r.uid)) {
            return Backend.fail(403, "您不是该日程的创建者");
        }
        JsonObject body = backend.gson.fromJson(r.body, JsonObject.class);
        String subject = PlatformApi.str(body, "subject").trim();
        if (subject.isEmpty()) {
            return Backend.fail(400, "请输入主题");
        }
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = LocalDateTime.parse(PlatformApi.str(body, "starttime"), TIME);
            end = LocalDateTime.parse(PlatformApi.str(body, "endtime"), TIME);
        } catch (Exception e) {
            return Backend.fail(400, "时间格式应为 yyyy-MM-dd HH:mm");
        }
        if (end.isBefore(start)) {
            return Backend.fail(400, "结束时间早于开始时间");
        }
        int type = body.get("type").getAsInt();
        int repeat = body.get("repeat").getAsInt();
        if (type < 0 || type > 1 || repeat < 0 || repeat > 3 || !REMINDS.contains(body.get("remind").getAsInt())) {
            return Backend.fail(400, "类型、提醒或重复周期无效");
        }
        JsonArray participants = new JsonArray();
        if (type == 1 && body.has("participants") && body.get("participants").isJsonArray()) {
            for (JsonElement p : body.getAsJsonArray("participants")) {
                if (platform.user(p.getAsString()) == null) {
                    return Backend.fail(400, "参与人不存在：" + p.getAsString());
                }
                participants.add(p.getAsString());
            }
        }
        if (unit == null) {
            unit = new JsonObject();
            unit.addProperty("ucalendarid", "c" + nextId++);
            unit.addProperty("userid", r.uid);
            units.add(unit);
        }
        unit.addProperty("type", type);
        unit.addProperty("subject", subject);
        unit.addProperty("starttime", start.format(TIME));
        unit.addProperty("endtime", end.format(TIME));
        unit.addProperty("place", type == 1 ? PlatformApi.str(body, "place") : "");
        unit.add("remind", body.get("remind"));
        unit.addProperty("repeat", repeat);
        unit.add("participants", participants);
        return Backend.ok(unit);
    }
}
