/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the account area: "login" and "uploadversion" (the version check).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class AccountCommands {

    /** Lifetime of a login's access token, in seconds (the reply's expires_in). */
    static final long TOKEN_SECONDS = 7 * 24 * 3600;

    static void register(SchoolServer s) {
        s.commands.put("login", r -> login(s.data, r));
        s.commands.put("uploadversion", r -> version(s.data, r));
    }

    /** username + md5(password) → the token, the user and the classes (a parent's: one entry per child). */
    static JsonObject login(Data d, Request r) {
        JsonObject u = d.userByLogin(r.param("username"));
        String pwd = r.param("password", "");
        if (u == null || !u.has("password") || !u.get("password").getAsString().equalsIgnoreCase(pwd)) {
            throw new SchoolServer.Fail("用户名或密码错误");
        }
        long id = Data.id(u);
        JsonArray children = new JsonArray();
        for (JsonElement e : u.has("children") ? u.getAsJsonArray("children") : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject clazz = d.clazz(c.get("class").getAsLong());
            children.add(obj("parentid", c.get("id").getAsLong(), "parentname", str(c, "name"),
                    "classid", Data.id(clazz), "clazzname", str(clazz, "name"), "short_dn", str(c, "short_dn")));
        }
        List<Long> classes = d.classesOf(u);
        JsonObject clazz = classes.isEmpty() ? null : d.clazz(classes.get(0));
        return obj("result", 1, "desc", "登录成功",
                "access_token", d.newToken("access", id, TOKEN_SECONDS), "expires_in", TOKEN_SECONDS,
                "id", id, "name", str(u, "name"), "sign", str(u, "sign"), "type", num(u, "type"),
                "is_public", num(u, "is_public"),
                "clazzname", clazz == null ? "" : str(clazz, "name"), "classid", clazz == null ? 0 : Data.id(clazz),
                "grade", clazz == null ? 0 : num(clazz, "grade"),
                "has_shortdn", str(u, "short_dn").isEmpty() ? 0 : 1,
                "parentclazz", children);
    }

    /** The client's version (from clientinfo) against the seed's "version": latest, min (older must update), url. */
    static JsonObject version(Data d, Request r) {
        JsonObject v = d.root.getAsJsonObject("version");
        String client = clientVersion(r.param("clientinfo", ""));
        boolean update = compare(client, str(v, "latest")) < 0;
        boolean force = update && compare(client, str(v, "min")) < 0;
        String url = str(v, "url");
        return obj("result", 1, "desc", update ? "有新版本" : "已是最新版本",
                "update", update ? 1 : 0, "force", force ? 1 : 0, "version", str(v, "latest"),
                "description", update ? str(v, "description") : "",
                "url", update ? (url.startsWith("/") ? r.origin + url : url) : "");
    }

    /** The version number in the client info: after a "version" key if there is one, else the first dotted number. */
    static String clientVersion(String info) {
        Matcher m = Pattern.compile("(?i)version\\w*\\W{1,3}(\\d+(?:\\.\\d+)*)").matcher(info);
        if (m.find()) {
            return m.group(1);
        }
        m = Pattern.compile("\\d+(?:\\.\\d+)+").matcher(info);
        return m.find() ? m.group() : "0";
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
