/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the in-memory state. It starts as the seed file /server/seed.json (a JSON object of lists:
 * "users", "classes", "schools", "groups", ... and "version"); handlers read and change these lists,
 * and add lists of their own with list(name). Login tokens live here too.
 * Passwords are kept as lowercase md5 hex: the seed's plain "password" is hashed at load.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Data {

    public final JsonObject root;
    private final Map<String, Object[]> tokens = new HashMap<String, Object[]>(); // token -> {kind, user id, expiry ms}
    private long lastId = 100000;

    private Data(JsonObject root) {
        this.root = root;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("password")) {
                u.addProperty("password", md5(u.get("password").getAsString()));
            }
        }
    }

    static Data load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("no /server/seed.json on the classpath");
        }
        try {
            return new Data(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    /** The named top-level list, created empty when the seed has none. */
    public JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The first object of a list whose field equals the value (compared as text), or null. */
    public JsonObject find(String list, String field, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public JsonObject user(long id) {
        return find("users", "id", id);
    }

    /** The user who logs in with this name ("login" in the seed). */
    public JsonObject userByLogin(String login) {
        return login == null ? null : find("users", "login", login);
    }

    public JsonObject clazz(long id) {
        return find("classes", "id", id);
    }

    /** The classes of a user: a teacher's "classes", a parent's children's "class". */
    public List<Long> classesOf(JsonObject u) {
        List<Long> ids = new ArrayList<Long>();
        for (JsonElement e : u.has("classes") ? u.getAsJsonArray("classes") : new JsonArray()) {
            ids.add(e.getAsLong());
        }
        for (JsonElement e : u.has("children") ? u.getAsJsonArray("children") : new JsonArray()) {
            long c = e.getAsJsonObject().get("class").getAsLong();
            if (!ids.contains(c)) {
                ids.add(c);
            }
        }
        return ids;
    }

    /** A new id, unique in this run, for things the requests create. */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** A new token of a kind ("access", "workgroup") for the user, valid for ttlSeconds. */
    public synchronized String newToken(String kind, long userId, long ttlSeconds) {
        String t = kind.substring(0, 2).toUpperCase() + UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, new Object[] {kind, userId, System.currentTimeMillis() + ttlSeconds * 1000});
        return t;
    }

    /** The user of a live token of that kind, or null for an unknown or expired one. */
    public synchronized JsonObject tokenUser(String kind, String token) {
        Object[] t = tokens.get(token);
        if (t == null || !t[0].equals(kind) || (Long) t[2] < System.currentTimeMillis()) {
            return null;
        }
        return user((Long) t[1]);
    }

    /** Ends every token of the user (for later logout or password commands). */
    public synchronized void dropTokens(long userId) {
        tokens.values().removeIf(t -> (Long) t[1] == userId);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }
}
