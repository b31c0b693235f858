/*
 * Part of the stand-in for the app's backend server (see StubServer): the in-memory store, seeded
 * from seed.json, and the small JSON helpers the handlers share.
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Store {

    /** A refused request: answered as the envelope {code, message}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final String host;
    final JsonObject seed;
    // mutable data, each a list of JSON objects with an "id"
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();
    final List<JsonObject> plans = new ArrayList<>();
    final List<JsonObject> classes = new ArrayList<>();
    final List<JsonObject> cart = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    /** studentId:weekStart -> score given by the teacher */
    final Map<String, Integer> scores = new HashMap<>();
    /** order numbers handed out by getOrderSn -> user id */
    final Map<String, Long> reservedSn = new HashMap<>();
    private long nextId = 1;

    Store(String host) {
        this.host = host;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // media paths in the seed point at this server
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{host}", host);
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    synchronized long newId() {
        return nextId++;
    }

    // ---- seed look-ups

    List<JsonObject> seedList(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject seedItem(String name, long id) {
        return find(seedList(name), id);
    }

    JsonObject user(long id) {
        return find(users, id);
    }

    static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject o : list) if (n(o, "id") == id) return o;
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    static <T> T must(T found, String message) {
        if (found == null) throw new ApiError(404, message);
        return found;
    }

    // ---- reading request fields that come as strings or numbers

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject o, String key) {
        String v = s(o, key).trim();
        if (v.isEmpty()) return 0;
        try {
            double d = Double.parseDouble(v);
            if (d != Math.floor(d)) throw new NumberFormatException();
            return (long) d;
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + "格式错误");
        }
    }

    static double d(JsonObject o, String key) {
        String v = s(o, key).trim();
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + "格式错误");
        }
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v.equals("true") || v.equals("1");
    }

    static List<Long> ids(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject w = new JsonObject();
                w.add("v", x);
                out.add(n(w, "v"));
            }
        }
        return out;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- building responses

    /** obj("a", 1, "b", "x", ...): values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * One page of a list ordered by id (ascending or descending): the items after the cursor
     * lastId, at most pageSize of them, as {dataList, page}. page.lastId is the last item's id
     * shown, or 0 for an empty page.
     */
    static JsonObject page(List<JsonObject> ordered, JsonObject req, boolean ascending,
                           Function<JsonObject, JsonElement> view) {
        long pageSize = n(req, "pageSize");
        if (pageSize <= 0) pageSize = 10;
        long lastId = n(req, "lastId");
        List<JsonObject> after = lastId == 0 ? ordered
                : filter(ordered, o -> ascending ? n(o, "id") > lastId : n(o, "id") < lastId);
        List<JsonObject> shown = after.subList(0, (int) Math.min(pageSize, after.size()));
        JsonArray data = new JsonArray();
        for (JsonObject o : shown) data.add(view.apply(o));
        return obj("dataList", data, "page", obj("pageSize", pageSize,
                "lastId", shown.isEmpty() ? 0 : n(shown.get(shown.size() - 1), "id"), "totalCount", ordered.size()));
    }

    // ---- time: weeks start on Monday, in this machine's zone

    static long now() {
        return System.currentTimeMillis();
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate monday(LocalDate day) {
        return day.with(DayOfWeek.MONDAY);
    }

    static long ms(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
