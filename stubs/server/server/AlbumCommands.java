/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the class albums: the albums of a class ("getalbums", "newalbums",
 * "delalbums"), the photos of an album ("getalbumsdetail", "send_photo", "delphoto") and the
 * comments on a photo ("getalbumcomment", "addalbumcomment").
 *
 * State used and added:
 *  - "albums": {id, class, name, owner, time};
 *  - "photos": {id, album, class, caption, owner, time, file, tiny}: file and tiny are the paths
 *    the picture is served at, full size and as a thumbnail (at most 120 pixels a side), under
 *    /classSpace/upload/album/; uploads put their bytes in SchoolServer.files, seeded photos take
 *    theirs from the classpath folder /server/files;
 *  - "photo_comments": {id, photo, user, content, time}.
 * Lists are newest first (ids grow) and page by "msgid" (0 = the first page, else the ids below
 * it). Albums and photos come 10 to a page whatever page_size asks, the page the album screens
 * count on; comments follow page_size. Only a teacher of the class creates and deletes albums and
 * deletes photos; anyone of the class looks, uploads and comments.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class AlbumCommands {

    /** Albums and photos a page. */
    static final int PAGE = 10;
    /** Longest side of a thumbnail, in pixels. */
    static final int TINY = 120;

    static void register(SchoolServer s) {
        s.commands.put("getalbums", r -> albums(s.data, r));
        s.commands.put("newalbums", r -> newAlbum(s.data, r));
        s.commands.put("delalbums", r -> deleteAlbum(s, r));
        s.commands.put("getalbumsdetail", r -> photos(s.data, r));
        s.commands.put("send_photo", r -> upload(s, r));
        s.commands.put("delphoto", r -> deletePhoto(s, r));
        s.commands.put("getalbumcomment", r -> comments(s.data, r));
        s.commands.put("addalbumcomment", r -> addComment(s.data, r));
    }

    /** The class's albums: aid, name and url, the thumbnail of its newest photo ("" when it has none). */
    static JsonObject albums(Data d, Request r) {
        long clazz = member(d, r);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(d, "albums", "class", clazz, r.longParam("msgid", 0), PAGE)) {
            List<JsonObject> photos = newest(d, "photos", "album", Data.id(a));
            list.add(obj("aid", Data.id(a), "name", str(a, "name"),
                    "url", photos.isEmpty() ? "" : r.origin + str(photos.get(0), "tiny")));
        }
        return obj("msglist", list);
    }

    static JsonObject newAlbum(Data d, Request r) {
        long clazz = teacher(d, r);
        String name = r.param("name", "").trim();
        if (name.isEmpty()) {
            throw new SchoolServer.Fail("相册名称不能为空");
        }
        d.list("albums").add(obj("id", d.nextId(), "class", clazz, "name", name, "owner", Data.id(r.user()),
                "time", now()));
        return obj("result", 1, "desc", "创建成功");
    }

    /** The album goes with its photos, their comments and their pictures. */
    static JsonObject deleteAlbum(SchoolServer s, Request r) {
        long clazz = teacher(s.data, r);
        JsonObject a = album(s.data, r.longParam("id", -1), clazz);
        for (JsonObject p : newest(s.data, "photos", "album", Data.id(a))) {
            removePhoto(s, p);
        }
        s.data.list("albums").remove(a);
        return obj("result", 1, "desc", "删除成功");
    }

    /** The album's photos: pid, aid, url_tiny, url and caption. */
    static JsonObject photos(Data d, Request r) {
        JsonObject a = album(d, r.longParam("aid", -1), member(d, r));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(d, "photos", "album", Data.id(a), r.longParam("msgid", 0), PAGE)) {
            list.add(obj("pid", Data.id(p), "aid", Data.id(a), "url_tiny", r.origin + str(p, "tiny"),
                    "url", r.origin + str(p, "file"), "caption", str(p, "caption")));
        }
        return obj("msglist", list);
    }

    /** The picture in part "fileupload" becomes a photo of album "aid", served full size and as a thumbnail. */
    static JsonObject upload(SchoolServer s, Request r) {
        long clazz = member(s.data, r);
        JsonObject a = album(s.data, r.longParam("aid", -1), clazz);
        Request.Upload f = r.files.get("fileupload");
        if (f == null || f.bytes.length == 0) {
            throw new SchoolServer.Fail("请选择图片");
        }
        long id = s.data.nextId();
        String ext = f.filename != null && f.filename.toLowerCase().endsWith(".png") ? "png" : "jpg";
        String file = "/classSpace/upload/album/" + id + "." + ext;
        String tiny = "/classSpace/upload/album/tiny/" + id + "." + ext;
        s.files.put(file, f.bytes);
        s.files.put(tiny, thumbnail(f.bytes, ext));
        s.data.list("photos").add(obj("id", id, "album", Data.id(a), "class", clazz,
                "caption", r.param("caption", "").trim(), "owner", Data.id(r.user()), "time", now(),
                "file", file, "tiny", tiny));
        return obj("result", 1, "desc", "上传成功");
    }

    static JsonObject deletePhoto(SchoolServer s, Request r) {
        long clazz = teacher(s.data, r);
        JsonObject p = photo(s.data, r.longParam("photo_id", -1));
        long aid = r.longParam("aid", -1);
        if (num(p, "class") != clazz || (aid > 0 && num(p, "album") != aid)) {
            throw new SchoolServer.Fail("相片不存在");
        }
        removePhoto(s, p);
        return obj("result", 1, "desc", "删除成功");
    }

    /** The photo's comments: id, user_image (the commenter's small avatar), user_name, content, created_at. */
    static JsonObject comments(Data d, Request r) {
        JsonObject p = photo(d, r.longParam("photo_id", -1));
        inClass(d, r.user(), num(p, "class"));
        int size = (int) Math.max(1, r.longParam("page_size", 25));
        JsonArray list = new JsonArray();
        for (JsonObject c : page(d, "photo_comments", "photo", Data.id(p), r.longParam("msgid", 0), size)) {
            long uid = num(c, "user");
            JsonObject u = d.user(uid);
            list.add(obj("id", Data.id(c), "user_image", r.origin + ProfileCommands.avatarPath(uid, "small"),
                    "user_name", u == null ? "" : str(u, "name"), "content", str(c, "content"),
                    "created_at", str(c, "time")));
        }
        return obj("msglist", list);
    }

    static JsonObject addComment(Data d, Request r) {
        JsonObject p = photo(d, r.longParam("photo_id", -1));
        JsonObject u = r.user();
        inClass(d, u, num(p, "class"));
        String content = r.param("content", "").trim();
        if (content.isEmpty()) {
            throw new SchoolServer.Fail("评论内容不能为空");
        }
        d.list("photo_comments").add(obj("id", d.nextId(), "photo", Data.id(p), "user", Data.id(u),
                "content", content, "time", now()));
        return obj("result", 1, "desc", "评论成功");
    }

    // ---- helpers

    /** The class of "clazz_id" when the token's user belongs to it. */
    private static long member(Data d, Request r) {
        long clazz = r.longParam("clazz_id", -1);
        inClass(d, r.user(), clazz);
        return clazz;
    }

    /** The class of "clazz_id" when the token's user is one of its teachers. */
    private static long teacher(Data d, Request r) {
        long clazz = member(d, r);
        if (num(r.user(), "type") != 1) {
            throw new SchoolServer.Fail("只有老师可以管理相册");
        }
        return clazz;
    }

    private static void inClass(Data d, JsonObject u, long clazz) {
        if (!d.classesOf(u).contains(clazz)) {
            throw new SchoolServer.Fail("您不在该班级");
        }
    }

    private static JsonObject album(Data d, long id, long clazz) {
        JsonObject a = d.find("albums", "id", id);
        if (a == null || num(a, "class") != clazz) {
            throw new SchoolServer.Fail("相册不存在");
        }
        return a;
    }

    private static JsonObject photo(Data d, long id) {
        JsonObject p = d.find("photos", "id", id);
        if (p == null) {
            throw new SchoolServer.Fail("相片不存在");
        }
        return p;
    }

    private static void removePhoto(SchoolServer s, JsonObject p) {
        s.files.remove(str(p, "file"));
        s.files.remove(str(p, "tiny"));
        Iterator<JsonElement> it = s.data.list("photo_comments").iterator();
        while (it.hasNext()) {
            if (num(it.next().getAsJsonObject(), "photo") == Data.id(p)) {
                it.remove();
            }
        }
        s.data.list("photos").remove(p);
    }

    /** The entries of a list whose field equals the value, newest (highest id) first. */
    private static List<JsonObject> newest(Data d, String list, String field, long value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : d.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsLong() == value) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(Data.id(b), Data.id(a)));
        return out;
    }

    /** One page of newest(): the ids below the cursor (all of them for 0), at most size entries. */
    private static List<JsonObject> page(Data d, String list, String field, long value, long cursor, int size) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : newest(d, list, field, value)) {
            if (out.size() < size && (cursor == 0 || Data.id(o) < cursor)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The picture scaled down to TINY a side, in its own format; the bytes as they are when they are no picture. */
    private static byte[] thumbnail(byte[] bytes, String ext) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
            if (in == null) {
                return bytes;
            }
            double scale = Math.min(1.0, (double) TINY / Math.max(in.getWidth(), in.getHeight()));
            int w = Math.max(1, (int) Math.round(in.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(in.getHeight() * scale));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            return ImageIO.write(out, ext, buf) ? buf.toByteArray() : bytes;
        } catch (Exception | LinkageError e) {
            return bytes;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
