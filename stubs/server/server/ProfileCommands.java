/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the profile and settings screens: the verification code and password
 * reset ("getdentify", "send_pwd"), the password change ("setpwd"), the profile ("getuserinfo"),
 * the user's classes ("getgroupinfo"), phone-number visibility ("setTelIsPublic"), the avatar
 * ("send_avatar"), feedback ("sendfeedbook") and the unread counts ("getnoticenum").
 *
 * State used and added:
 *  - "vcodes": {username, code}, one per phone, written by getdentify and used up by send_pwd;
 *  - "feedbacks": {id, user, time, context};
 *  - "sms": messages {query_type (1 job, 2 class notice, 3 score, 4 safety), receivers: [ids],
 *    read: [ids]} as the message commands store them; getnoticenum counts the unread ones addressed
 *    to the user or to one of a parent's children;
 *  - avatars: the uploaded picture is served at /classSpace/upload/header/{small,mid,big}/<id>_<size>.jpg,
 *    the paths that AvatarUrlUtils builds; getuserinfo's profile_url is the small one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class ProfileCommands {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(SchoolServer s) {
        s.commands.put("getdentify", r -> vcode(s.data, r));
        s.commands.put("send_pwd", r -> resetPassword(s.data, r));
        s.commands.put("setpwd", r -> changePassword(r));
        s.commands.put("getuserinfo", r -> userInfo(s.data, r));
        s.commands.put("getgroupinfo", r -> groups(s.data, r));
        s.commands.put("setTelIsPublic", r -> telIsPublic(r));
        s.commands.put("send_avatar", r -> avatar(s, r));
        s.commands.put("sendfeedbook", r -> feedback(s.data, r));
        s.commands.put("getnoticenum", r -> noticeCount(s.data, r));
    }

    /** The avatar path of a user: size "small", "mid" or "big". */
    public static String avatarPath(long userId, String size) {
        return "/classSpace/upload/header/" + size + "/" + userId + "_" + size + ".jpg";
    }

    /** A new six-digit code for the phone (the SMS itself is not sent); it replaces an older one. */
    static JsonObject vcode(Data d, Request r) {
        String username = r.param("username", "");
        if (d.userByLogin(username) == null) {
            throw new SchoolServer.Fail("该手机号未注册");
        }
        JsonObject entry = d.find("vcodes", "username", username);
        if (entry == null) {
            entry = obj("username", username);
            d.list("vcodes").add(entry);
        }
        entry.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        return obj("result", 1, "desc", "验证码已发送");
    }

    /** Sets the password the app sends (md5 hex) when the code and the user type match; the code is used up. */
    static JsonObject resetPassword(Data d, Request r) {
        String username = r.param("username", "");
        JsonObject u = d.userByLogin(username);
        if (u == null) {
            throw new SchoolServer.Fail("该手机号未注册");
        }
        if (num(u, "type") != r.longParam("usertype", -1)) {
            throw new SchoolServer.Fail("用户类型不正确");
        }
        JsonObject entry = d.find("vcodes", "username", username);
        if (entry == null || !str(entry, "code").equals(r.param("dentify", "").trim())) {
            throw new SchoolServer.Fail("验证码错误");
        }
        String pwd = r.param("newpassword", "");
        if (pwd.isEmpty()) {
            throw new SchoolServer.Fail("新密码不能为空");
        }
        u.addProperty("password", pwd.toLowerCase());
        d.list("vcodes").remove(entry);
        d.dropTokens(Data.id(u));
        return obj("result", 1, "desc", "密码重置成功");
    }

    static JsonObject changePassword(Request r) {
        JsonObject u = r.user();
        if (!str(u, "password").equalsIgnoreCase(r.param("original_pwd", ""))) {
            throw new SchoolServer.Fail("原密码错误");
        }
        String pwd = r.param("new_pwd", "");
        if (pwd.isEmpty()) {
            throw new SchoolServer.Fail("新密码不能为空");
        }
        u.addProperty("password", pwd.toLowerCase());
        return obj("result", 1, "desc", "密码修改成功");
    }

    /** The token's user as data/User reads it; school and class are those of the user's first class. */
    static JsonObject userInfo(Data d, Request r) {
        JsonObject u = r.user();
        long id = Data.id(u);
        List<Long> classes = d.classesOf(u);
        JsonObject clazz = classes.isEmpty() ? null : d.clazz(classes.get(0));
        JsonObject school = clazz == null ? null : d.find("schools", "id", num(clazz, "school"));
        return obj("id", id, "name", str(u, "name"), "sex", str(u, "sex"), "tel", str(u, "tel"),
                "type", num(u, "type"), "nickname", str(u, "name"),
                "school", school == null ? "" : str(school, "name"),
                "province_add", school == null ? "" : str(school, "province"),
                "classname", clazz == null ? "" : str(clazz, "name"),
                "integral", u.has("integral") ? str(u, "integral") : "0",
                "profile_url", r.origin + avatarPath(id, "small"));
    }

    /**
     * The user's classes as groups ("A-B-C" names), each with its parents as members; "groupid",
     * when given, keeps only that class.
     */
    static JsonObject groups(Data d, Request r) {
        JsonObject u = r.user();
        long only = r.longParam("groupid", 0);
        JsonArray groups = new JsonArray();
        for (long c : d.classesOf(u)) {
            JsonObject clazz = d.clazz(c);
            if (clazz == null || (only > 0 && only != c)) {
                continue;
            }
            JsonObject school = d.find("schools", "id", num(clazz, "school"));
            JsonArray members = new JsonArray();
            for (JsonElement e : d.list("users")) {
                JsonObject p = e.getAsJsonObject();
                if (num(p, "type") == 3 && d.classesOf(p).contains(c)) {
                    members.add(obj("id", Data.id(p), "name", str(p, "name"), "order_des", "", "order_status", 1,
                            "province_add", school == null ? "" : str(school, "province"), "tel", str(p, "tel")));
                }
            }
            groups.add(obj("group_id", c, "group_name", str(clazz, "name"),
                    "group_members_count", members.size(), "group_members", members));
        }
        return obj("groupList", groups);
    }

    static JsonObject telIsPublic(Request r) {
        String v = r.param("is_public", "");
        if (!v.equals("0") && !v.equals("1")) {
            throw new SchoolServer.Fail("参数错误");
        }
        r.user().addProperty("is_public", Integer.parseInt(v));
        return obj("result", 1, "desc", "设置成功");
    }

    /** The uploaded picture becomes the user's avatar in all three sizes. */
    static JsonObject avatar(SchoolServer s, Request r) {
        JsonObject u = r.user();
        Request.Upload f = r.files.get("fileupload");
        if (f == null || f.bytes.length == 0) {
            throw new SchoolServer.Fail("请选择图片");
        }
        for (String size : new String[] {"small", "mid", "big"}) {
            s.files.put(avatarPath(Data.id(u), size), f.bytes);
        }
        return obj("result", 1, "desc", "上传成功");
    }

    static JsonObject feedback(Data d, Request r) {
        JsonObject u = r.user();
        String text = r.param("context", "").trim();
        if (text.isEmpty()) {
            throw new SchoolServer.Fail("反馈内容不能为空");
        }
        d.list("feedbacks").add(obj("id", d.nextId(), "user", Data.id(u), "time", r.param("time", ""),
                "context", text));
        return obj("result", 1, "desc", "感谢您的反馈");
    }

    /** Unread messages by box: a teacher's job (1) and class (2) boxes; a parent's notices (1, 2), scores, safety. */
    static JsonObject noticeCount(Data d, Request r) {
        JsonObject u = r.user();
        List<Long> ids = new ArrayList<Long>();
        ids.add(Data.id(u));
        for (JsonElement e : u.has("children") ? u.getAsJsonArray("children") : new JsonArray()) {
            ids.add(e.getAsJsonObject().get("id").getAsLong());
        }
        int[] unread = new int[5];
        for (JsonElement e : d.list("sms")) {
            JsonObject m = e.getAsJsonObject();
            int type = num(m, "query_type");
            if (type >= 1 && type <= 4 && contains(m, "receivers", ids) && !contains(m, "read", ids)) {
                unread[type]++;
            }
        }
        if (num(u, "type") == 1) {
            return obj("homemsg_count", unread[2], "jobmsg_count", unread[1]);
        }
        return obj("homemsg_count", unread[1] + unread[2] + unread[3] + unread[4],
                "notice_count", unread[1] + unread[2], "score_count", unread[3], "safemsg_count", unread[4]);
    }

    private static boolean contains(JsonObject m, String field, List<Long> ids) {
        if (m.has(field) && m.get(field).isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray(field)) {
                if (ids.contains(e.getAsLong())) {
                    return true;
                }
            }
        }
        return false;
    }
}
