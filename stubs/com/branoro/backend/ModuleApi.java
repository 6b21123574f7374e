package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the module (micro-app) APIs: the user's modules (the catalog in the seed's "modules",
 * each marked with whether the user added it, from "moduleFavorites"), adding and removing a
 * favourite, and a module's package: a zip the backend builds from the module's "files".
 */
public class ModuleApi {
    private final Backend backend;
    /** uid to the identifiers of the modules the user added. */
    private final Map<String, Set<String>> favorites = new HashMap<>();

    public ModuleApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        backend.onReset(() -> {
            favorites.clear();
            JsonObject seeded = backend.seed.getAsJsonObject("moduleFavorites");
            for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
                Set<String> ids = new LinkedHashSet<>();
                e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
                favorites.put(e.getKey(), ids);
            }
        });
        backend.route("GET", "/map/modules", this::modules);
        backend.route("POST", "/map/module/favorite", this::favorite);
        backend.route("GET", "/map/module/package", this::modulePackage);
    }

    private Object modules(Backend.Request r) throws IOException {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.seed.getAsJsonArray("modules")) {
            JsonObject module = e.getAsJsonObject().deepCopy();
            JsonObject files = (JsonObject) module.remove("files");
            module.addProperty("size", files == null ? 0 : (zip(files).length + 1023) / 1024);
            module.addProperty("favorite", favorites(r.uid).contains(PlatformApi.str(module, "identifier")));
            list.add(module);
        }
        return Backend.ok(list);
    }

    private Object favorite(Backend.Request r) {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        String id = r.param("identifier");
        if (module(id) == null) {
            return Backend.fail(404, "no such module");
        }
        if (Boolean.parseBoolean(r.param("favorite"))) {
            favorites(r.uid).add(id);
        } else {
            favorites(r.uid).remove(id);
        }
        return Backend.ok(favorites(r.uid));
    }

    private Object modulePackage(Backend.Request r) throws IOException {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        JsonObject module = module(r.param("identifier"));
        if (module == null || !module.has("files")) {
            throw new Backend.HttpError(404, "no package for this module");
        }
        return zip(module.getAsJsonObject("files"));
    }

    private Set<String> favorites(String uid) {
        return favorites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private JsonObject module(String identifier) {
        for (JsonElement e : backend.seed.getAsJsonArray("modules")) {
            if (PlatformApi.str(e.getAsJsonObject(), "identifier").equals(identifier)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The module's files (path to content) as a zip. */
    private static byte[] zip(JsonObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
