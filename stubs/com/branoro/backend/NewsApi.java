package com.branoro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the news servers (seed key "news"): the portal's article lists (filtered by
 * recommended flag, type and keyword, paged) and details (each read counts a hit), the notice list
 * and notices, the SSO token for an access token, comments stored and listed per module id (posting
 * needs the SSO token), converting an article's attachment into page images, and the files those
 * answers name: attachment downloads, the converted pages and the articles' images (placeholders
 * drawn at each request). One language is
 * stored, so langType is accepted and not used.
 */
public class NewsApi {
    private static final String DOWNLOAD = "/mas-api/restful/mip4download/YOUR_APP_KEY/mip-bucket/";
    private static final List<String> CONVERTIBLE = Arrays.asList("pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx");
    private final Backend backend;
    private final PlatformApi platform;
    private final Map<String, String> ssoTokens = new HashMap<>();
    private JsonObject news;

    public NewsApi(Backend backend) {
        this.backend = backend;
        platform = new PlatformApi(backend);
    }

    public void register() {
        backend.onReset(() -> {
            news = backend.seed.getAsJsonObject("news");
            ssoTokens.clear();
        });
        backend.route("GET", "/mip-cms/rest/content/mxPortal", this::list);
        backend.route("GET", "/mip-cms/rest/content/details", this::details);
        backend.route("GET", "/pre.do", this::notices);
        backend.route("GET", "/mas/api", this::token);
        backend.route("POST", "/mip/sys/comment/sysComment/findByModuleId", this::comments);
        backend.route("POST", "/mip/sys/comment/sysComment/saveSysComment", this::addComment);
        backend.route("GET", "/mas-api/restful/fileTrans", this::fileTrans);
        backend.route("GET", DOWNLOAD, this::download);
        backend.route("GET", "/img/", r -> {
            if (select("articles", a -> str(a, "fdCoverPath").equals(r.path)
                    || str(a, "fdContentMain").contains("\"" + r.path + "\"")).isEmpty()) {
                throw new Backend.HttpError(404, "no such image");
            }
            return Backend.picture("jpg", r.path);
        });
    }

    private Object list(Backend.Request r) {
        if (!str(news, "portal").equals(r.param("portalKey"))) {
            return result(false, "unknown portal", null);
        }
        String isNews = r.param("fdIsNews"), type = r.param("searchType"), keyword = r.param("keyword");
        List<JsonObject> found = select("articles", a -> (isNews == null || isNews.equals(str(a, "fdIsNews")))
                && (type == null || type.equals(str(a, "searchType")))
                && (keyword == null || str(a, "fdTitle").toLowerCase().contains(keyword.toLowerCase())));
        newestFirst(found);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : page(found, r.param("pageNo"), r.param("rowSize"))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"fdRelId", "fdRelNews", "fdCoverPath", "fdTitle", "categoryName",
                    "fdContentClicks", "docType"}) {
                row.add(key, a.get(key));
            }
            row.addProperty("fdLangType", "zh-CN");
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", found.size());
        data.put("list", rows);
        return result(true, "ok", data);
    }

    private Object details(Backend.Request r) {
        List<JsonObject> found = select("articles", a -> str(a, "fdRelId").equals(r.param("fdId")));
        if (found.isEmpty()) {
            return result(false, "文章不存在", null);
        }
        hit(found.get(0), "fdContentClicks");
        return result(true, "ok", found.get(0));
    }

    /** alias mip.news.noticelist: the notice fdId (counting a hit), else a page of all, newest first. */
    private Object notices(Backend.Request r) {
        if (!"mip.news.noticelist".equals(r.param("alias"))) {
            return Backend.fail(404, "no such alias");
        }
        String fdId = r.param("fdId");
        List<JsonObject> found = select("notices", n -> fdId == null || str(n, "fdId").equals(fdId));
        if (fdId != null) {
            found.forEach(n -> hit(n, "docHits"));
            return found;
        }
        found.sort(Comparator.comparing((JsonObject n) -> str(n, "docPublishTime")).reversed());
        return page(found, r.param("pageNo"), r.param("rowSize"));
    }

    private Object token(Backend.Request r) {
        Map<String, Object> result = new LinkedHashMap<>();
        String uid = backend.tokens.get(String.valueOf(r.param("accessToken")));
        if (!"mas.token.getSsoToken".equals(r.param("method")) || uid == null) {
            result.put("result", 1);
            result.put("msg", "invalid access token");
        } else {
            String sso = UUID.randomUUID().toString();
            ssoTokens.put(sso, uid);
            result.put("result", 0);
            result.put("msg", sso);
        }
        return result;
    }

    private Object comments(Backend.Request r) {
        JsonObject request = backend.gson.fromJson(r.body, JsonObject.class);
        String moduleId = str(request.getAsJsonObject("dto"), "fdModuleId");
        List<JsonObject> found = select("comments", c -> str(c, "fdModuleId").equals(moduleId));
        newestFirst(found);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page(found, str(request, "page"), str(request, "pageSize"))) {
            JsonObject row = c.deepCopy();
            JsonObject user = platform.user(str(c, "fdUid"));
            row.addProperty("docCreatorName", PlatformApi.str(user, "name"));
            row.addProperty("fdDepartmentId", PlatformApi.str(user, "fullDeptName"));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rowCount", found.size());
        data.put("list", rows);
        return result(true, "ok", data);
    }

    private Object addComment(Backend.Request r) {
        String sso = r.param("midea_sso_token") != null ? r.param("midea_sso_token") : r.param("mideatest_sso_token");
        String uid = sso == null ? null : ssoTokens.get(sso);
        JsonObject comment = backend.gson.fromJson(r.body, JsonObject.class);
        if (uid == null) {
            return result(false, "not logged in", null);
        }
        if (select("articles", a -> str(a, "fdRelNews").equals(str(comment, "fdModuleId"))).isEmpty()) {
            return result(false, "no such module", null);
        }
        if (str(comment, "fdReply").trim().isEmpty()) {
            return result(false, "empty comment", null);
        }
        comment.addProperty("fdUid", uid);
        comment.addProperty("docCreateTime", System.currentTimeMillis());
        news.getAsJsonArray("comments").add(comment);
        return result(true, "ok", null);
    }

    /** The attachment whose fileId (fdDocId + extension) this is, or null. */
    private JsonObject attachment(String fileId) {
        JsonObject found = null;
        for (JsonObject a : select("articles", a -> a.has("attachmentDtos"))) {
            for (JsonElement e : a.getAsJsonArray("attachmentDtos")) {
                String path = str(e.getAsJsonObject(), "fdAttachmentPath");
                if ((str(e.getAsJsonObject(), "fdDocId") + path.substring(path.lastIndexOf('.'))).equals(fileId)) {
                    found = e.getAsJsonObject();
                }
            }
        }
        return found;
    }

    /** Converts an attachment of a document type into page images. */
    private Object fileTrans(Backend.Request r) {
        String fileId = String.valueOf(r.param("fileId"));
        String ext = String.valueOf(r.param("extension")).toLowerCase();
        JsonObject found = attachment(fileId);
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, String>> pages = new ArrayList<>();
        boolean ok = backend.tokens.containsKey(String.valueOf(r.param("accessToken"))) && found != null
                && fileId.toLowerCase().endsWith("." + ext) && CONVERTIBLE.contains(ext);
        for (int i = 1; ok && i <= found.get("pages").getAsInt(); i++) {
            pages.add(Collections.singletonMap("url", "http://" + r.headers.get("host")
                    + DOWNLOAD + fileId + "/page" + i + ".png"));
        }
        result.put("result", ok ? 1 : 0);
        result.put("pages", pages);
        return result;
    }

    /** An attachment's file (its text, else its base64 bytes), or page N of a converted one drawn as a PNG. */
    private Object download(Backend.Request r) throws Exception {
        String[] name = r.path.substring(DOWNLOAD.length()).split("/");
        JsonObject found = attachment(name[0]);
        if (found != null && name.length == 1) {
            return found.has("text") ? str(found, "text") : Base64.getDecoder().decode(str(found, "base64"));
        }
        int page = found != null && found.has("pages") && name.length == 2 && name[1].matches("page\\d+\\.png")
                ? Integer.parseInt(name[1].replaceAll("\\D", "")) : 0;
        if (page < 1 || page > found.get("pages").getAsInt()) {
            throw new Backend.HttpError(404, "no such file");
        }
        return Backend.picture("png", name[0] + " - " + page);
    }

    private List<JsonObject> select(String key, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : news.getAsJsonArray(key)) {
            if (filter.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static void newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("docCreateTime").getAsLong()).reversed());
    }

    /** Page pageNo (from 1) of rowSize rows. */
    private static <T> List<T> page(List<T> all, String pageNo, String rowSize) {
        int size = Integer.parseInt(rowSize), from = (Integer.parseInt(pageNo) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static void hit(JsonObject o, String key) {
        int hits = Integer.parseInt(PlatformApi.str(o, key)) + 1;
        if (o.get(key).getAsJsonPrimitive().isString()) {
            o.addProperty(key, String.valueOf(hits));
        } else {
            o.addProperty(key, hits);
        }
    }

    private static String str(JsonObject o, String key) {
        return PlatformApi.str(o, key);
    }

    private static Map<String, Object> result(boolean success, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }
}
