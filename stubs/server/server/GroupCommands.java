/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the work-group commands of the contacts screens, beside WorkGroupCommands' "group/grouplist":
 * "group/groupmember" (a group's members), "group/create", "group/renameGroup", "group/quite"
 * (leave a group, or remove a member when a user id is given) and "group/dissolve".
 *
 * State used: the "groups" list of the seed, {id, name, desc, class, tab (1 teachers / 2 classmates),
 * owner, members: [user ids]}. The owner is the creator: in the replies his role is 1000, the
 * others' 10. Only the owner may rename, remove a member or dissolve; the owner cannot leave.
 * A class (type-0 group, id = class id) can be read but not changed.
 * Replies: {"code":1,"value":...}; a refused change is code -1 with the reason in "value", a
 * refused creation code -2 (the app shows that value).
 *
 * Contact avatars: every user has a placeholder picture at /classSpace/upload/header/{small,mid,big}/
 * <id>_<size>.jpg (the paths of AvatarUrlUtils and of the members' "mid"), until "send_avatar"
 * replaces it with the uploaded one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static server.SchoolServer.obj;

public class GroupCommands {

    static void register(SchoolServer s) {
        s.paths.put("group/groupmember", r -> members(s.data, r));
        s.paths.put("group/create", r -> create(s.data, r));
        s.paths.put("group/renameGroup", r -> rename(s.data, r));
        s.paths.put("group/quite", r -> quit(s.data, r));
        s.paths.put("group/dissolve", r -> dissolve(s.data, r));
        for (JsonElement e : s.data.list("users")) {
            JsonObject u = e.getAsJsonObject();
            for (String size : new String[] {"small", "mid", "big"}) {
                String path = ProfileCommands.avatarPath(Data.id(u), size);
                byte[] picture = avatar(WorkGroupCommands.type(u));
                if (picture != null && !s.files.containsKey(path)) {
                    s.files.put(path, picture);
                }
            }
        }
    }

    /** The members of a group the token user is in (a class or a work group), as group/grouplist lists them. */
    static JsonObject members(Data d, Request r) {
        long id = r.longParam("groupid", 0);
        for (JsonObject g : WorkGroupCommands.groupsOf(d, r.user())) {
            if (Data.id(g) == id) {
                return obj("code", 1, "value", "ok", "list", g.getAsJsonArray("memberlist"));
            }
        }
        throw new SchoolServer.Fail("群组不存在");
    }

    /** A new work group of the token user (the owner) and the invitees ("12,34,") in one of his classes. */
    static JsonObject create(Data d, Request r) {
        JsonObject me = r.user();
        String name = r.param("name", "").trim();
        long clazz = r.longParam("class_id", 0);
        if (name.isEmpty()) {
            return obj("code", -2, "value", "群组名称不能为空");
        }
        if (!d.classesOf(me).contains(clazz)) {
            throw new SchoolServer.Fail("不是你的班级");
        }
        List<Long> ids = new ArrayList<Long>();
        ids.add(Data.id(me));
        for (String part : r.param("invitees", "").split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            JsonObject u = part.trim().matches("\\d+") ? d.user(Long.parseLong(part.trim())) : null;
            if (u == null || !d.classesOf(u).contains(clazz)) {
                return obj("code", -2, "value", "成员不存在：" + part.trim());
            }
            if (!ids.contains(Data.id(u))) {
                ids.add(Data.id(u));
            }
        }
        JsonArray members = new JsonArray();
        for (long id : ids) {
            members.add(id);
        }
        if (members.size() < 2) {
            return obj("code", -2, "value", "请选择群组成员");
        }
        long id = d.nextId();
        d.list("groups").add(obj("id", id, "name", name, "desc", r.param("desc", ""), "class", clazz,
                "tab", r.longParam("tab_flag", 1) == 2 ? 2 : 1, "owner", Data.id(me), "members", members));
        return obj("code", 1, "value", "创建成功", "id", String.valueOf(id));
    }

    static JsonObject rename(Data d, Request r) {
        JsonObject g = owned(d, r, r.longParam("groupid", 0));
        String name = r.param("groupname", "").trim();
        if (name.isEmpty()) {
            throw new SchoolServer.Fail("群组名字不能为空");
        }
        g.addProperty("name", name);
        return obj("code", 1, "value", "修改成功");
    }

    /** No userid (or one's own): the token user leaves. Another's id: the owner removes that member. */
    static JsonObject quit(Data d, Request r) {
        long me = Data.id(r.user());
        long user = r.longParam("userid", 0);
        JsonObject g = group(d, r.longParam("groupid", 0));
        if (user == 0 || user == me) {
            if (!members(g).contains(me)) {
                throw new SchoolServer.Fail("你不在该群组中");
            }
            if (g.get("owner").getAsLong() == me) {
                throw new SchoolServer.Fail("群主不能退出群组，请解散群组");
            }
            remove(g, me);
            return obj("code", 1, "value", "已退出群组");
        }
        owned(d, r, Data.id(g));
        if (!members(g).contains(user)) {
            throw new SchoolServer.Fail("该用户不在群组中");
        }
        remove(g, user);
        return obj("code", 1, "value", "已移除");
    }

    static JsonObject dissolve(Data d, Request r) {
        JsonObject g = owned(d, r, r.longParam("id", 0));
        d.list("groups").remove(g);
        return obj("code", 1, "value", "解散成功");
    }

    /** A work group (not a class) by id. */
    private static JsonObject group(Data d, long id) {
        JsonObject g = d.find("groups", "id", id);
        if (g == null) {
            throw new SchoolServer.Fail(d.clazz(id) != null ? "班级群组不能修改" : "群组不存在");
        }
        return g;
    }

    /** A work group the token user owns (his role in it is 1000). */
    private static JsonObject owned(Data d, Request r, long id) {
        JsonObject g = group(d, id);
        if (g.get("owner").getAsLong() != Data.id(r.user())) {
            throw new SchoolServer.Fail("只有群主才能修改群组");
        }
        return g;
    }

    private static List<Long> members(JsonObject g) {
        List<Long> ids = new ArrayList<Long>();
        for (JsonElement m : g.getAsJsonArray("members")) {
            ids.add(m.getAsLong());
        }
        return ids;
    }

    private static void remove(JsonObject g, long user) {
        JsonArray left = new JsonArray();
        for (long id : members(g)) {
            if (id != user) {
                left.add(id);
            }
        }
        g.add("members", left);
    }

    /** A plain JPEG, teachers' blue, parents' orange; null where the JVM cannot make one. */
    private static byte[] avatar(int type) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(type == 1 ? new Color(0x2b8de0) : new Color(0xf0a030));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            return ImageIO.write(img, "jpg", buf) ? buf.toByteArray() : null;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
