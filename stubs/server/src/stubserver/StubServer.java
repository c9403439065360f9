/*
 * Stand-in for the app's server: one program with its REST server, CDN, tus upload endpoint
 * (Rest) and socket.io lesson server (LessonServer). State lives in memory, loaded from a seed
 * file; uploaded files go to a new temporary directory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Start: {@code java stubserver.StubServer RESTPORT SOCKETPORT [seed.json]}. In tests:
 * {@code new StubServer(0, 0, "stubs/server/seed.json").start()}, then restUrl(), cdnUrl(),
 * lessonUrl() and the hooks below.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Tables of the seed and those made later (tokens, images, transactions...), by name. */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Login tokens (x-access-token) to user ids. */
    final Map<String, Integer> sessions = new HashMap<>();
    /** Password reset codes by lowercased email. */
    final Map<String, String> resetCodes = new HashMap<>();
    /** Redeemable voucher tokens and their amounts, added by tests only. */
    final Map<String, Integer> vouchers = new HashMap<>();
    /** Lesson packets by lesson id, filled by tus uploads. */
    final Map<Integer, Packets> packets = new HashMap<>();
    /** Lesson ids the lesson server got a leave for, in order. */
    final List<Integer> leaves = new ArrayList<>();
    int newestVersion;
    boolean mandatory;
    String versionMsg = "";
    final File files;
    final Rest rest;
    final LessonServer lessons;

    public StubServer(int restPort, int socketPort, String seedPath) throws Exception {
        JsonObject seed = parse(new String(Files.readAllBytes(new File(seedPath).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
        if (seed.has("app_version")) {
            JsonObject v = seed.getAsJsonObject("app_version");
            setAppVersion(v.get("version").getAsInt(), v.get("mandatory").getAsBoolean(), str(v, "msg"));
        }
        files = Files.createTempDirectory("stubserver").toFile();
        rest = new Rest(this, restPort);
        lessons = new LessonServer(this, socketPort);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : "stubs/server/seed.json");
        s.start();
        log("REST " + s.restUrl() + "  CDN " + s.cdnUrl() + "  lessons " + s.lessonUrl());
    }

    public StubServer start() throws Exception {
        rest.start();
        lessons.start();
        return this;
    }

    public void stop() {
        rest.stop();
        lessons.stop();
    }

    public int restPort() { return rest.port; }
    public int socketPort() { return lessons.port; }
    /** Global.serverUrl for the app, ending in a slash. */
    public String restUrl() { return "http://127.0.0.1:" + restPort() + "/v1/"; }
    /** Global.cdnUrl for the app. */
    public String cdnUrl() { return restUrl() + "cdn/"; }
    /** Global.lessonUrl for the app. */
    public String lessonUrl() { return "http://127.0.0.1:" + socketPort(); }

    // ----- hooks for tests -----

    /** Adds a voucher token that account/redeem/{token} accepts once. */
    public synchronized void addVoucher(String token, int amount) { vouchers.put(token, amount); }

    /**
     * Newest app version: getAppVersion answers 0 when the installed version is at least this,
     * otherwise 2 when mandatory, else 1, with msg.
     */
    public synchronized void setAppVersion(int version, boolean mandatory, String msg) {
        newestVersion = version;
        this.mandatory = mandatory;
        versionMsg = msg == null ? "" : msg;
    }

    /** The code the last password reset for this email issued, or null. */
    public synchronized String resetCode(String email) { return resetCodes.get(email.toLowerCase()); }

    /** Forgets every login token, so the next authenticated call gets 401 (session gone). */
    public synchronized void endSessions() { sessions.clear(); }

    /** A lesson's stored packets, or null when none were uploaded. */
    public synchronized Packets packets(int lessonId) { return packets.get(lessonId); }

    /** The lesson ids of the leave events received so far. */
    public synchronized List<Integer> leaves() { return new ArrayList<>(leaves); }

    /**
     * Stores a lesson's packets from text in the form the app uploads as {@code <lessonId>.json}:
     * draw rows, a line "-", voice rows; each row [index, timeMs, "base64"].
     */
    public synchronized Packets storeLesson(int lessonId, String text) {
        Packets p = new Packets();
        List<Packet> into = p.draws;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.equals("-")) into = p.ptts;
            else if (!line.isEmpty()) {
                JsonArray a = parse(line).getAsJsonArray();
                into.add(new Packet(a.get(0).getAsInt(), a.get(1).getAsLong(), Base64.getDecoder().decode(a.get(2).getAsString())));
            }
        }
        p.renumber(p.draws);
        p.renumber(p.ptts);
        packets.put(lessonId, p);
        log("lesson " + lessonId + ": " + p.draws.size() + " draw and " + p.ptts.size() + " voice packets stored");
        return p;
    }

    /** One stored packet: index, time in ms and the bytes the app recorded. */
    public static class Packet {
        public int index;
        public final long time;
        public final byte[] data;

        Packet(int index, long time, byte[] data) {
            this.index = index;
            this.time = time;
            this.data = data;
        }
    }

    /** A lesson's draw and voice packets, each indexed 0..n-1 in time order. */
    public static class Packets {
        public final List<Packet> draws = new ArrayList<>();
        public final List<Packet> ptts = new ArrayList<>();

        /** Sorts by time then index, drops exact repeats and numbers the rest from 0. */
        void renumber(List<Packet> list) {
            list.sort((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Integer.compare(a.index, b.index));
            List<Packet> kept = new ArrayList<>();
            for (Packet p : list) {
                Packet last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
                if (last == null || last.index != p.index || last.time != p.time || !java.util.Arrays.equals(last.data, p.data))
                    kept.add(p);
            }
            list.clear();
            for (Packet p : kept) {
                p.index = list.size();
                list.add(p);
            }
        }

        long lastTime(List<Packet> list) { return list.isEmpty() ? 0 : list.get(list.size() - 1).time; }
    }

    // ----- state helpers shared by Rest and LessonServer -----

    List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    JsonObject byId(String table, int id) {
        for (JsonObject o : t(table)) if (num(o, "id") == id) return o;
        return null;
    }

    List<JsonObject> where(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table)) if (num(o, field) == value) out.add(o);
        return out;
    }

    JsonObject insert(String table, JsonObject o) {
        int id = 0;
        for (JsonObject r : t(table)) id = Math.max(id, num(r, "id"));
        o.addProperty("id", id + 1);
        t(table).add(o);
        return o;
    }

    static JsonElement parse(String json) { return new JsonParser().parse(json); }

    /** A JSON object from keys and values; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static int num(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : 0; }

    static String str(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : ""; }

    /** getAppVersion's answer for the JSON the app sends ({"isTutor":..,"installedVersion":..}). */
    synchronized Map<String, Object> versionAnswer(String json) {
        int installed = 0;
        try {
            installed = num(parse(json).getAsJsonObject(), "installedVersion");
        } catch (Exception ignored) {
        }
        Map<String, Object> m = new HashMap<>();
        m.put("version", installed >= newestVersion ? 0 : mandatory ? 2 : 1);
        m.put("msg", versionMsg);
        return m;
    }

    /** Keeps a heartbeat as the viewing record (STAT) named by its uuid and returns the uuid. */
    synchronized String heartbeat(int lessonId, int userId, String json) {
        JsonObject j;
        try {
            j = parse(json).getAsJsonObject();
        } catch (Exception e) {
            j = new JsonObject();
        }
        String uuid = j.has("uuid") ? j.get("uuid").getAsString() : UUID.randomUUID().toString();
        JsonObject v = null;
        for (JsonObject o : t("views")) if (str(o, "_id").equals(uuid)) v = o;
        long now = System.currentTimeMillis();
        if (v == null) {
            JsonObject lesson = byId("lessons", lessonId);
            v = obj("_id", uuid, "lesson_id", lessonId, "student_id", userId, "device_id", str(j, "deviceId"),
                    "start_time", iso(new Date(now)), "lesson", obj("name", lesson == null ? "" : str(lesson, "name"), "id", "" + lessonId));
            if (j.has("latitude") && j.has("longitude"))
                v.add("location", obj("coordinates", new double[]{j.get("longitude").getAsDouble(), j.get("latitude").getAsDouble()},
                        "type", "Point"));
            t("views").add(v);
        }
        v.addProperty("end_time", iso(new Date(now)));
        v.addProperty("duration", now - parseDate(str(v, "start_time")).getTime());
        v.add("heartbeat", j);
        return uuid;
    }

    /** The date form the app's Gson reads (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'), written in UTC. */
    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Reads an ISO date, the Date.toString() form Retrofit sends for Date fields, or millis. */
    static Date parseDate(String s) {
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(s);
            } catch (Exception ignored) {
            }
        }
        return new Date(Long.parseLong(s.trim()));
    }

    static void log(String s) { System.out.println("[stubserver] " + s); }
}
