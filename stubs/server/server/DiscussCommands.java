/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the class discussions: the list ("getdiscusslistnew"), one post
 * ("getdiscussdetail"), its comments and forwards ("getdiscusscommentlistnew",
 * "getdiscussreforwardlistnew"), writing ("discusspic", "adddiscuss", "adddiscussfile",
 * "adddiscusscomment", "adddiscusscommentfile") and "deletediscuss".
 *
 * State used and added:
 *  - "discusses": {id, class, user, content, created_at, image, video (served paths or ""), source,
 *    forward (the forwarded post's id, 0 = none)}; a forward's "forward" is stored as the client sends it;
 *  - "discuss_comments": {id, discuss, user, content, created_at}.
 * Lists are newest first (highest id first); "msgid" > 0 asks for the ids below it, "page_size" at most.
 * Uploaded pictures are served at /classSpace/upload/discuss/pic/<name>, voice clips at
 * /classSpace/upload/discuss/voice/<name>; the seed's voice clip is a file of the classpath folder.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class DiscussCommands {

    static final String PIC = "/classSpace/upload/discuss/pic/";
    static final String VOICE = "/classSpace/upload/discuss/voice/";
    /** adddiscussfile / adddiscusscommentfile "type" of a voice clip; any other type is a picture. */
    static final int TYPE_VOICE = 2;

    static void register(SchoolServer s) {
        s.commands.put("getdiscusslistnew", r -> list(s.data, r));
        s.commands.put("getdiscussdetail", r -> detail(s.data, r));
        s.commands.put("getdiscusscommentlistnew", r -> comments(s.data, r));
        s.commands.put("getdiscussreforwardlistnew", r -> forwards(s.data, r));
        s.commands.put("discusspic", r -> picture(s, r));
        s.commands.put("adddiscuss", r -> add(s, r));
        s.commands.put("adddiscussfile", r -> addFile(s, r));
        s.commands.put("adddiscusscomment", r -> comment(s, r, false));
        s.commands.put("adddiscusscommentfile", r -> comment(s, r, true));
        s.commands.put("deletediscuss", r -> delete(s.data, r));
    }

    static JsonObject list(Data d, Request r) {
        long clazz = memberClass(d, r);
        List<JsonObject> page = page(d.list("discusses"), "class", clazz, r);
        JsonArray list = new JsonArray();
        for (JsonObject p : page) {
            list.add(post(d, r, p, true));
        }
        return obj("msglist", list);
    }

    static JsonObject detail(Data d, Request r) {
        return post(d, r, discuss(d, r.longParam("discuss_id", 0)), true);
    }

    static JsonObject comments(Data d, Request r) {
        long id = Data.id(discuss(d, r.longParam("id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject c : page(d.list("discuss_comments"), "discuss", id, r)) {
            list.add(entry(d, r, c));
        }
        return obj("msglist", list);
    }

    static JsonObject forwards(Data d, Request r) {
        long id = Data.id(discuss(d, r.longParam("id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject f : page(d.list("discusses"), "forward", id, r)) {
            list.add(entry(d, r, f));
        }
        return obj("msglist", list);
    }

    /** Stores the picture of a post to come; its name goes into adddiscuss's picpath. */
    static JsonObject picture(SchoolServer s, Request r) {
        memberClass(s.data, r);
        String name = store(s, r, PIC);
        return obj("result", 1, "desc", "上传成功", "picname", name);
    }

    static JsonObject add(SchoolServer s, Request r) {
        long clazz = memberClass(s.data, r);
        String content = r.param("content", "").trim();
        String pic = r.param("picpath", "").trim();
        long forward = r.longParam("o_id", 0);
        if (content.isEmpty() && pic.isEmpty() && forward == 0) {
            throw new SchoolServer.Fail("内容不能为空");
        }
        if (!pic.isEmpty() && !s.files.containsKey(PIC + pic)) {
            throw new SchoolServer.Fail("图片不存在，请重新上传");
        }
        newPost(s.data, r, clazz, content, pic.isEmpty() ? "" : PIC + pic, "", forward);
        return obj("result", 1, "desc", "发表成功");
    }

    /** A post of one file: a voice clip (type 2) or a picture, without text. */
    static JsonObject addFile(SchoolServer s, Request r) {
        long clazz = memberClass(s.data, r);
        boolean voice = r.longParam("type", 0) == TYPE_VOICE;
        String path = (voice ? VOICE : PIC) + store(s, r, voice ? VOICE : PIC);
        newPost(s.data, r, clazz, "", voice ? "" : path, voice ? path : "", r.longParam("o_id", 0));
        return obj("result", 1, "desc", "发表成功");
    }

    /**
     * A comment on a post; "forwardflag" 1 also forwards the post with the comment as its text. A file
     * comment stores the file and reads "[语音]" or "[图片]" (a comment has no file field).
     */
    static JsonObject comment(SchoolServer s, Request r, boolean file) {
        Data d = s.data;
        JsonObject u = r.user();
        JsonObject p = discuss(d, r.longParam("id", 0));
        String content = r.param("content", "").trim();
        if (file) {
            boolean voice = r.longParam("type", 0) == TYPE_VOICE;
            store(s, r, voice ? VOICE : PIC);
            content = voice ? "[语音]" : "[图片]";
        } else if (content.isEmpty()) {
            throw new SchoolServer.Fail("评论内容不能为空");
        }
        d.list("discuss_comments").add(obj("id", d.nextId(), "discuss", Data.id(p), "user", Data.id(u),
                "content", content, "created_at", now()));
        if (r.longParam("forwardflag", 0) == 1) {
            newPost(d, r, num(p, "class"), content, "", "", original(d, p));
        }
        return obj("result", 1, "desc", "评论成功");
    }

    /** The author or a teacher of the class deletes a post, with its comments. */
    static JsonObject delete(Data d, Request r) {
        JsonObject u = r.user();
        JsonObject p = discuss(d, r.longParam("id", 0));
        boolean teacher = num(u, "type") == 1 && d.classesOf(u).contains((long) num(p, "class"));
        if (num(p, "user") != Data.id(u) && !teacher) {
            throw new SchoolServer.Fail("只能删除自己发表的讨论");
        }
        d.list("discusses").remove(p);
        JsonArray comments = d.list("discuss_comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (num(comments.get(i).getAsJsonObject(), "discuss") == Data.id(p)) {
                comments.remove(i);
            }
        }
        return obj("result", 1, "desc", "删除成功");
    }

    // ---- helpers

    /** clazz_id, which must be one of the token user's classes. */
    private static long memberClass(Data d, Request r) {
        long clazz = r.longParam("clazz_id", 0);
        if (!d.classesOf(r.user()).contains(clazz)) {
            throw new SchoolServer.Fail("您不在该班级");
        }
        return clazz;
    }

    private static JsonObject discuss(Data d, long id) {
        JsonObject p = d.find("discusses", "id", id);
        if (p == null) {
            throw new SchoolServer.Fail("该讨论不存在或已被删除");
        }
        return p;
    }

    /** The post a forward shows: the forwarded post's own original when it is a forward itself. */
    private static long original(Data d, JsonObject p) {
        JsonObject f = d.find("discusses", "id", num(p, "forward"));
        return f != null ? Data.id(f) : Data.id(p);
    }

    private static void newPost(Data d, Request r, long clazz, String content, String image, String video,
            long forward) {
        if (forward != 0 && d.find("discusses", "id", forward) == null) {
            throw new SchoolServer.Fail("原讨论不存在或已被删除");
        }
        d.list("discusses").add(obj("id", d.nextId(), "class", clazz, "user", Data.id(r.user()),
                "content", content, "created_at", now(), "image", image, "video", video,
                "source", "a01".equals(r.param("sendorigin")) ? "安卓客户端" : "网页", "forward", forward));
    }

    /** The "fileupload" part, stored under folder as <new id>.<its extension>; returns the name. */
    private static String store(SchoolServer s, Request r, String folder) {
        Request.Upload f = r.files.get("fileupload");
        if (f == null || f.bytes.length == 0) {
            throw new SchoolServer.Fail("请选择文件");
        }
        String given = r.param("filename", f.filename == null ? "" : f.filename);
        int dot = given.lastIndexOf('.');
        String ext = dot >= 0 ? given.substring(dot).toLowerCase() : folder.equals(VOICE) ? ".spx" : ".jpg";
        String name = s.data.nextId() + ext;
        s.files.put(folder + name, f.bytes);
        return name;
    }

    /** Entries whose field equals value, highest id first, below msgid when it is > 0, page_size at most. */
    private static List<JsonObject> page(JsonArray all, String field, long value, Request r) {
        long below = r.longParam("msgid", 0);
        long size = r.longParam("page_size", 25);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, field) == value && (below <= 0 || Data.id(o) < below)) {
                hits.add(o);
            }
        }
        hits.sort((a, b) -> Long.compare(Data.id(b), Data.id(a)));
        return hits.subList(0, (int) Math.min(hits.size(), Math.max(size, 0)));
    }

    /** A post as data/Discuss reads it, with the forwarded post under "forward". */
    private static JsonObject post(Data d, Request r, JsonObject p, boolean withForward) {
        long id = Data.id(p);
        int forwards = 0, comments = 0;
        for (JsonElement e : d.list("discusses")) {
            forwards += num(e.getAsJsonObject(), "forward") == id ? 1 : 0;
        }
        for (JsonElement e : d.list("discuss_comments")) {
            comments += num(e.getAsJsonObject(), "discuss") == id ? 1 : 0;
        }
        JsonObject u = d.user(num(p, "user"));
        JsonObject o = obj("id", id, "user_id", num(p, "user"), "user_name", u == null ? "" : str(u, "name"),
                "content", str(p, "content"), "created_at", str(p, "created_at"),
                "image_url", url(r, str(p, "image")), "video", url(r, str(p, "video")),
                "source", str(p, "source"), "forward_count", forwards, "comment_count", comments);
        JsonObject f = withForward ? d.find("discusses", "id", num(p, "forward")) : null;
        if (f != null) {
            o.add("forward", post(d, r, f, false));
        }
        return o;
    }

    /** A comment or a forward as data/Comment and data/Forward read them. */
    private static JsonObject entry(Data d, Request r, JsonObject c) {
        JsonObject u = d.user(num(c, "user"));
        return obj("id", Data.id(c), "user_image", r.origin + ProfileCommands.avatarPath(num(c, "user"), "small"),
                "user_name", u == null ? "" : str(u, "name"), "content", str(c, "content"),
                "created_at", str(c, "created_at"));
    }

    private static String url(Request r, String path) {
        return path.isEmpty() ? "" : r.origin + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
