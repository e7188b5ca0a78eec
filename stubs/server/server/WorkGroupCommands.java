/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the work-group API of the contacts area: "api/login" (the work-group token) and "group/grouplist".
 * Groups are each class of the user (id = class id, type 0, all its teachers and parents) and the
 * seed's or created "groups" the user is a member of (type 1, "tab" 1 teachers / 2 parents).
 * Work-group user types: 1 teacher, 2 parent.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class WorkGroupCommands {

    static final long TOKEN_SECONDS = 7 * 24 * 3600;

    static void register(SchoolServer s) {
        s.paths.put("api/login", r -> login(s.data, r));
        s.paths.put("group/grouplist", r -> groupList(s.data, r));
    }

    /** userid: a teacher's id or a parent's login name. */
    static JsonObject login(Data d, Request r) {
        String userid = r.param("userid", "");
        JsonObject u = d.userByLogin(userid);
        if (u == null && userid.matches("\\d+")) {
            u = d.user(Long.parseLong(userid));
        }
        if (u == null) {
            throw new SchoolServer.Fail("用户不存在");
        }
        JsonArray classes = new JsonArray();
        for (long c : d.classesOf(u)) {
            JsonObject clazz = d.clazz(c);
            classes.add(obj("clazz", obj("id", c, "remoteId", c, "name", str(clazz, "name"))));
        }
        return obj("code", 1, "value", "ok", "token", d.newToken("workgroup", Data.id(u), TOKEN_SECONDS),
                "user", obj("id", Data.id(u), "name", str(u, "name"), "type", type(u), "classes", classes));
    }

    /** The token user's groups with their members; groupid, when given, picks one. */
    static JsonObject groupList(Data d, Request r) {
        long only = r.longParam("groupid", 0);
        JsonArray list = new JsonArray();
        for (JsonObject g : groupsOf(d, r.user())) {
            if (only == 0 || Data.id(g) == only) {
                list.add(g);
            }
        }
        return obj("code", 1, "value", "ok", "list", list);
    }

    /** The groups of a user as the work-group API sends them. */
    static List<JsonObject> groupsOf(Data d, JsonObject user) {
        long me = Data.id(user);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (long c : d.classesOf(user)) {
            JsonArray members = new JsonArray();
            for (JsonElement e : d.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (d.classesOf(u).contains(c)) {
                    members.add(member(u, c, type(u) == 1 ? 1000 : 10));
                }
            }
            // named "grade-class" (the school part dropped): the contact screens split it on "-"
            String name = str(d.clazz(c), "name");
            out.add(group(c, name.substring(name.indexOf('-') + 1), "", type(user) == 1 ? 1000 : 10, c, 0, 0, members));
        }
        for (JsonElement e : d.list("groups")) {
            JsonObject g = e.getAsJsonObject();
            List<Long> ids = new ArrayList<Long>();
            for (JsonElement m : g.getAsJsonArray("members")) {
                ids.add(m.getAsLong());
            }
            if (!ids.contains(me)) {
                continue;
            }
            long owner = g.get("owner").getAsLong();
            JsonArray members = new JsonArray();
            for (long id : ids) {
                JsonObject u = d.user(id);
                if (u != null) {
                    members.add(member(u, g.get("class").getAsLong(), id == owner ? 1000 : 10));
                }
            }
            out.add(group(Data.id(g), str(g, "name"), str(g, "desc"), me == owner ? 1000 : 10,
                    g.get("class").getAsLong(), 1, num(g, "tab"), members));
        }
        return out;
    }

    static JsonObject group(long id, String name, String desc, int role, long classid, int type, int tab, JsonArray members) {
        return obj("id", id, "name", name, "count", members.size(), "desc", desc, "role", role, "classid", classid,
                "type", type, "tab_flag", tab, "memberlist", members);
    }

    static JsonObject member(JsonObject u, long classid, int role) {
        long id = Data.id(u);
        return obj("userid", id, "name", str(u, "name"), "type", type(u), "role", role, "remoteid", id,
                "is_public", num(u, "is_public"), "dn", str(u, "tel"), "short_dn", str(u, "short_dn"),
                "classid", classid, "mid", "/classSpace/upload/header/mid/" + id + "_mid.jpg");
    }

    /** Work-group type of a user: 1 teacher, 2 parent. */
    static int type(JsonObject u) {
        return num(u, "type") == 1 ? 1 : 2;
    }
}
