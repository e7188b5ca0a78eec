/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the messages area:
 *  - sending: "sendmsg" (text) and "sendfilesms" (a picture or voice file, served afterwards);
 *  - the boxes: "getmsghistory" (job and class notices: per conversation the latest message of
 *    the month), "getmsghistorylist" (one conversation of the month, oldest first, in pages) and
 *    "getsmslist" (scores and safety messages: every message of the month, newest first, 25 a
 *    page below the "msgid" cursor, filtered by "keystring");
 *  - the templates: "getpublictempletlist", "getprivatetempletlist", "addprivatetemplet",
 *    "deleteprivatetemplet";
 *  - "getgroupinfo" for the job-notice recipients (type 1: the teachers of the user's schools);
 *    other types are ProfileCommands' class groups, so this class registers after it.
 * ("getnoticenum", in ProfileCommands, counts the messages stored here.)
 *
 * State used and added:
 *  - "sms": {id, query_type (1 job, 2 class notice, 3 score, 4 safety), type (1 text, 2 picture,
 *    3 voice), sender, receivers: [user ids], read: [], content (a file's URL for 2 and 3),
 *    recodetime, timestamp "yyyy-MM-dd HH:mm:ss", month "yyyyMM"}. Seed entries may give
 *    "days_ago" instead of a timestamp: they are dated that many days before the server start.
 *  - "templates": the public templates {id, content};
 *  - "private_templates": {user, id, content}; adding a public template copies it under its id.
 *
 * The app knows a parent by the child's id (the login's parentid is its user id), so replies
 * give a parent as the first child's id; requests may name a parent by user id or child id.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class SmsCommands {

    static void register(SchoolServer s) {
        dateSeed(s.data);
        s.commands.put("sendmsg", r -> send(s.data, r));
        s.commands.put("sendfilesms", r -> sendFile(s, r));
        s.commands.put("getmsghistory", r -> history(s.data, r));
        s.commands.put("getmsghistorylist", r -> conversation(s.data, r));
        s.commands.put("getsmslist", r -> smsList(s.data, r));
        s.commands.put("getpublictempletlist", r -> publicTemplates(s.data, r));
        s.commands.put("getprivatetempletlist", r -> privateTemplates(s.data, r));
        s.commands.put("addprivatetemplet", r -> addTemplate(s.data, r));
        s.commands.put("deleteprivatetemplet", r -> deleteTemplate(s.data, r));
        s.commands.put("getgroupinfo", r -> groups(s.data, r));
    }

    private static SimpleDateFormat time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    private static void dateSeed(Data d) {
        for (JsonElement e : d.list("sms")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("timestamp") && m.has("days_ago")) {
                stamp(m, new Date(System.currentTimeMillis() - m.get("days_ago").getAsLong() * 24 * 3600 * 1000));
            }
        }
    }

    private static void stamp(JsonObject m, Date date) {
        m.addProperty("timestamp", time().format(date));
        m.addProperty("month", new SimpleDateFormat("yyyyMM", Locale.CHINA).format(date));
    }

    // ---- people

    /** The id the app knows the user by: a teacher's own, a parent's first child's. */
    static long appId(JsonObject u) {
        if (u.has("children") && u.getAsJsonArray("children").size() > 0) {
            return u.getAsJsonArray("children").get(0).getAsJsonObject().get("id").getAsLong();
        }
        return Data.id(u);
    }

    /** The user with this user id, or the parent of the child with this id; null when none. */
    static JsonObject person(Data d, long id) {
        JsonObject u = d.user(id);
        if (u != null) {
            return u;
        }
        for (JsonElement e : d.list("users")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement c : p.has("children") ? p.getAsJsonArray("children") : new JsonArray()) {
                if (c.getAsJsonObject().get("id").getAsLong() == id) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The users of a comma separated id list ("3001,3002,"); fails on an unknown id or none. */
    private static List<Long> receivers(Data d, String ids) {
        List<Long> list = new ArrayList<Long>();
        for (String s : ids == null ? new String[0] : ids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            JsonObject u;
            try {
                u = person(d, Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                u = null;
            }
            if (u == null) {
                throw new SchoolServer.Fail("接收人不存在：" + s.trim());
            }
            if (!list.contains(Data.id(u))) {
                list.add(Data.id(u));
            }
        }
        if (list.isEmpty()) {
            throw new SchoolServer.Fail("接收人不能为空");
        }
        return list;
    }

    // ---- sending

    /** Teachers send every box; parents only job notices (1), to teachers. */
    private static JsonObject newMessage(Data d, Request r, int defaultType) {
        JsonObject u = r.user();
        int queryType = (int) r.longParam("msgtype", 0);
        if (queryType < 1 || queryType > 4) {
            throw new SchoolServer.Fail("短信类型错误");
        }
        List<Long> to = receivers(d, r.param("recivid"));
        if (num(u, "type") != 1) {
            if (queryType != 1) {
                throw new SchoolServer.Fail("只有老师可以发送" + (queryType == 3 ? "成绩" : "通知"));
            }
            for (long id : to) {
                if (num(d.user(id), "type") != 1) {
                    throw new SchoolServer.Fail("只能发给老师");
                }
            }
        }
        JsonArray receivers = new JsonArray();
        for (long id : to) {
            receivers.add(id);
        }
        JsonObject m = obj("id", d.nextId(), "query_type", queryType, "type", defaultType, "sender", Data.id(u),
                "receivers", receivers, "read", new JsonArray(), "recodetime", (int) r.longParam("recodetime", 0));
        // a send time, when given, dates the message (a timed send); otherwise it is now
        Date when = new Date();
        String sendTime = r.param("sendtime", "").trim();
        if (!sendTime.isEmpty()) {
            try {
                when = time().parse(sendTime);
            } catch (ParseException e) {
                throw new SchoolServer.Fail("发送时间格式错误");
            }
        }
        stamp(m, when);
        return m;
    }

    /** A text; a signature (issign) is added at its end, modifysign=1 makes it the user's sign. */
    static JsonObject send(Data d, Request r) {
        String content = r.param("messagecontent", "").trim();
        if (content.isEmpty()) {
            throw new SchoolServer.Fail("短信内容不能为空");
        }
        JsonObject m = newMessage(d, r, 1);
        String sign = r.param("issign", "").trim();
        if (!sign.isEmpty() && !sign.equals("null")) {
            content += "【" + sign + "】";
            if (r.longParam("modifysign", 0) == 1) {
                r.user().addProperty("sign", sign);
            }
        }
        m.addProperty("content", content);
        d.list("sms").add(m);
        return obj("result", 1, "desc", "发送成功");
    }

    /** A picture (type 2) or voice (type 3) file: stored and served, its URL is the content. */
    static JsonObject sendFile(SchoolServer s, Request r) {
        Request.Upload f = r.files.get("fileupload");
        if (f == null || f.bytes.length == 0) {
            throw new SchoolServer.Fail("请选择文件");
        }
        int type = (int) r.longParam("type", 2);
        if (type != 2 && type != 3) {
            throw new SchoolServer.Fail("文件类型错误");
        }
        JsonObject m = newMessage(s.data, r, type);
        String name = r.param("filename", f.filename == null ? "file" : f.filename).replaceAll("[^\\w.-]", "_");
        String path = "/upload/sms/" + m.get("id").getAsLong() + "_" + name;
        s.files.put(path, f.bytes);
        m.addProperty("content", r.origin + path);
        s.data.list("sms").add(m);
        return obj("result", 1, "desc", "发送成功");
    }

    // ---- the boxes

    /** The messages of a box and month that the user sent or got, in id order. */
    private static List<JsonObject> box(Data d, JsonObject u, Request r) {
        long me = Data.id(u);
        int queryType = (int) r.longParam("query_type", 0);
        String month = r.param("month", "");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("sms")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "query_type") == queryType && str(m, "month").equals(month)
                    && (m.get("sender").getAsLong() == me || ids(m).contains(me))) {
                list.add(m);
            }
        }
        Collections.sort(list, Comparator.comparingLong(m -> m.get("id").getAsLong()));
        return list;
    }

    private static List<Long> ids(JsonObject m) {
        List<Long> ids = new ArrayList<Long>();
        for (JsonElement e : m.getAsJsonArray("receivers")) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    /** A message as the app reads it (ListSmsResult), addressed to the given receivers. */
    private static JsonObject row(Data d, JsonObject m, List<Long> to) {
        JsonObject sender = d.user(m.get("sender").getAsLong());
        StringBuilder names = new StringBuilder();
        for (long id : to) {
            names.append(names.length() > 0 ? "、" : "").append(str(d.user(id), "name"));
        }
        return obj("msgid", m.get("id").getAsLong(), "senderid", appId(sender), "sendername", str(sender, "name"),
                "type", num(m, "type"), "content", str(m, "content"), "timestamp", str(m, "timestamp"),
                "recivername", names.toString(), "reciverid", appId(d.user(to.get(0))),
                "msg_type", num(m, "query_type"), "recodetime", num(m, "recodetime"));
    }

    /** Job and class notices: per conversation (the other person) the month's latest message, newest first. */
    static JsonObject history(Data d, Request r) {
        JsonObject u = r.user();
        long me = Data.id(u);
        Map<Long, JsonObject> latest = new LinkedHashMap<Long, JsonObject>();
        for (JsonObject m : box(d, u, r)) {
            long sender = m.get("sender").getAsLong();
            if (sender == me) {
                for (long to : ids(m)) {
                    latest.remove(to);
                    latest.put(to, row(d, m, Collections.singletonList(to)));
                }
            } else {
                latest.remove(sender);
                latest.put(sender, row(d, m, Collections.singletonList(me)));
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>(latest.values());
        Collections.reverse(rows);
        return list(rows);
    }

    /** One conversation of a box and month: "id" is the app's session id, the two ids as "a_b". */
    static JsonObject conversation(Data d, Request r) {
        JsonObject u = r.user();
        long me = Data.id(u);
        long other = -1;
        for (String s : r.param("id", "").split("_")) {
            JsonObject p;
            try {
                p = person(d, Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                p = null;
            }
            if (p != null && Data.id(p) != me) {
                other = Data.id(p);
            }
        }
        if (other < 0) {
            throw new SchoolServer.Fail("会话不存在");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : box(d, u, r)) {
            long sender = m.get("sender").getAsLong();
            if (sender == me && ids(m).contains(other)) {
                rows.add(row(d, m, Collections.singletonList(other)));
            } else if (sender == other) {
                rows.add(row(d, m, Collections.singletonList(me)));
            }
        }
        int size = (int) Math.max(1, r.longParam("page_size", 50));
        int from = (int) Math.max(0, (r.longParam("pages", 1) - 1) * size);
        return list(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /** Scores and safety messages: newest first, below the msgid cursor, matching the keystring. */
    static JsonObject smsList(Data d, Request r) {
        JsonObject u = r.user();
        long me = Data.id(u);
        long cursor = r.longParam("msgid", 0);
        String key = r.param("keystring", "").trim();
        int size = (int) Math.max(1, r.longParam("page_size", 25));
        List<JsonObject> all = box(d, u, r);
        Collections.reverse(all);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : all) {
            if (cursor > 0 && m.get("id").getAsLong() >= cursor) {
                continue;
            }
            JsonObject row = row(d, m, m.get("sender").getAsLong() == me ? ids(m) : Collections.singletonList(me));
            if (!key.isEmpty() && !(str(row, "content").contains(key) || str(row, "sendername").contains(key)
                    || str(row, "recivername").contains(key))) {
                continue;
            }
            rows.add(row);
            if (rows.size() == size) {
                break;
            }
        }
        return list(rows);
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return obj("result", 1, "desc", "成功", "msglist", a);
    }

    // ---- templates

    private static JsonObject page(List<JsonObject> all, Request r) {
        int size = (int) Math.max(1, r.longParam("pagesize", 25));
        int from = (int) Math.max(0, (r.longParam("pages", 1) - 1) * size);
        JsonArray a = new JsonArray();
        for (JsonObject t : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            a.add(obj("tempid", str(t, "id"), "content", str(t, "content")));
        }
        return obj("result", 1, "desc", "成功", "msglist", a);
    }

    static JsonObject publicTemplates(Data d, Request r) {
        r.user();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("templates")) {
            all.add(e.getAsJsonObject());
        }
        return page(all, r);
    }

    /** The user's own templates, the last added first. */
    private static List<JsonObject> mine(Data d, JsonObject u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("private_templates")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("user").getAsLong() == Data.id(u)) {
                list.add(0, t);
            }
        }
        return list;
    }

    static JsonObject privateTemplates(Data d, Request r) {
        return page(mine(d, r.user()), r);
    }

    static JsonObject addTemplate(Data d, Request r) {
        JsonObject u = r.user();
        String id = r.param("tempid", "");
        JsonObject t = d.find("templates", "id", id);
        if (t == null) {
            throw new SchoolServer.Fail("模板不存在");
        }
        for (JsonObject own : mine(d, u)) {
            if (str(own, "id").equals(id)) {
                throw new SchoolServer.Fail("该模板已收藏");
            }
        }
        d.list("private_templates").add(obj("user", Data.id(u), "id", id, "content", str(t, "content")));
        return obj("result", 1, "desc", "收藏成功");
    }

    static JsonObject deleteTemplate(Data d, Request r) {
        JsonObject u = r.user();
        String id = r.param("tempid", "");
        for (JsonObject own : mine(d, u)) {
            if (str(own, "id").equals(id)) {
                d.list("private_templates").remove(own);
                return obj("result", 1, "desc", "移除成功");
            }
        }
        throw new SchoolServer.Fail("模板不存在");
    }

    // ---- recipients

    /** type 1: per school of the user's classes, its other teachers; other types: the class groups. */
    static JsonObject groups(Data d, Request r) {
        if (r.longParam("type", 0) != 1) {
            return ProfileCommands.groups(d, r);
        }
        JsonObject u = r.user();
        List<Long> schools = new ArrayList<Long>();
        for (long c : d.classesOf(u)) {
            long school = num(d.clazz(c), "school");
            if (!schools.contains(school)) {
                schools.add(school);
            }
        }
        JsonArray groups = new JsonArray();
        for (long school : schools) {
            JsonObject sc = d.find("schools", "id", school);
            JsonArray members = new JsonArray();
            for (JsonElement e : d.list("users")) {
                JsonObject t = e.getAsJsonObject();
                if (num(t, "type") != 1 || Data.id(t) == Data.id(u)) {
                    continue;
                }
                for (long c : d.classesOf(t)) {
                    if (num(d.clazz(c), "school") == school) {
                        members.add(obj("id", Data.id(t), "name", str(t, "name"), "order_des", "", "order_status", 1,
                                "province_add", str(sc, "province"), "tel", str(t, "tel")));
                        break;
                    }
                }
            }
            groups.add(obj("group_id", school, "group_name", str(sc, "name") + "-教师",
                    "group_members_count", members.size(), "group_members", members));
        }
        return obj("groupList", groups);
    }
}
