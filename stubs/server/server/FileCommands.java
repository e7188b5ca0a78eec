/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the shared files: the class share ("getnetworklist", "upload_file") and
 * the personal disk (a folder's own files, folder 0 all of them, "getnetworklist" with folder_id;
 * the upload, which HttpMultipartPost posts with no command at all, so it is the handler of the
 * empty command name "").
 *
 * State used and added:
 *  - "netdisk": the class share, {file_id, clazz, file_name, file_author, file_size (bytes),
 *    upload_time, path}; the seed's entries carry their text in "content" instead of a path;
 *  - "personal_disk": {id, user, folder (0-5), file_name, file_size, upload_time, path}.
 * Every stored file is served at its path (with its Content-Length, as all files are); replies
 * give it as file_url, percent-encoded.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static server.Data.num;
import static server.Data.str;
import static server.SchoolServer.obj;

public class FileCommands {

    /** Uploads must be smaller than this (the client's own limit: 20 MiB). */
    static final long MAX_SIZE = 20L * 1024 * 1024;

    static void register(SchoolServer s) {
        for (JsonElement e : s.data.list("netdisk")) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("content")) {
                byte[] bytes = str(f, "content").getBytes(StandardCharsets.UTF_8);
                f.remove("content");
                f.addProperty("file_size", bytes.length);
                f.addProperty("path", sharePath(f.get("file_id").getAsLong(), str(f, "file_name")));
                s.files.put(str(f, "path"), bytes);
            }
        }
        s.commands.put("getnetworklist", r -> list(s.data, r));
        s.commands.put("upload_file", r -> upload(s, r));
        s.commands.put("", r -> personalUpload(s, r));
    }

    static String sharePath(long id, String name) {
        return "/classSpace/upload/netdisk/" + id + "/" + name;
    }

    /**
     * A class's files, newest first: page_size of them, after the cursor msgid (a file_id; 0 =
     * from the newest). Only members of the class may list it.
     */
    static JsonObject list(Data d, Request r) {
        if (r.param("folder_id") != null) {
            return folderList(d, r);
        }
        long clazz = member(d, r);
        long cursor = r.longParam("msgid", 0);
        long size = r.longParam("page_size", 25);
        List<JsonObject> files = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("netdisk")) {
            JsonObject f = e.getAsJsonObject();
            long id = f.get("file_id").getAsLong();
            if (f.get("clazz").getAsLong() == clazz && (cursor <= 0 || id < cursor)) {
                files.add(f);
            }
        }
        files.sort((a, b) -> Long.compare(b.get("file_id").getAsLong(), a.get("file_id").getAsLong()));
        return page(r, files, size);
    }

    /**
     * The user's own files of the personal-disk folder folder_id (0, all files: every folder),
     * newest first: 25 of them after the cursor file_id (0 = from the newest).
     */
    static JsonObject folderList(Data d, Request r) {
        JsonObject u = r.user();
        long folder = r.longParam("folder_id", -1);
        if (folder < 0 || folder > 5) {
            throw new SchoolServer.Fail("文件夹不存在");
        }
        long cursor = r.longParam("file_id", 0);
        List<JsonObject> files = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("personal_disk")) {
            JsonObject f = e.getAsJsonObject();
            long id = f.get("id").getAsLong();
            if (f.get("user").getAsLong() == Data.id(u) && (folder == 0 || num(f, "folder") == folder) && (cursor <= 0 || id < cursor)) {
                JsonObject row = f.deepCopy();
                row.addProperty("file_id", id);
                row.addProperty("file_author", str(u, "name"));
                files.add(row);
            }
        }
        files.sort((a, b) -> Long.compare(b.get("file_id").getAsLong(), a.get("file_id").getAsLong()));
        return page(r, files, 25);
    }

    /** The first size files, as the app reads them (ListDiskRet's "networklist"). */
    private static JsonObject page(Request r, List<JsonObject> files, long size) {
        JsonArray page = new JsonArray();
        for (JsonObject f : files.subList(0, (int) Math.min(files.size(), Math.max(size, 0)))) {
            page.add(obj("file_id", f.get("file_id").getAsLong(), "file_name", str(f, "file_name"),
                    "file_author", str(f, "file_author"), "file_size", sizeText(f.get("file_size").getAsLong()),
                    "upload_time", str(f, "upload_time"), "file_url", url(r, str(f, "path"))));
        }
        return obj("result", 1, "desc", "成功", "networklist", page);
    }

    /** A teacher of the class adds the file "fileupload" to its share. */
    static JsonObject upload(SchoolServer s, Request r) {
        long clazz = member(s.data, r);
        JsonObject u = r.user();
        if (num(u, "type") != 1) {
            throw new SchoolServer.Fail("只有老师可以上传文件");
        }
        Request.Upload up = file(r);
        long id = s.data.nextId();
        String name = name(up);
        String path = sharePath(id, name);
        s.files.put(path, up.bytes);
        s.data.list("netdisk").add(obj("file_id", id, "clazz", clazz, "file_name", name,
                "file_author", str(u, "name"), "file_size", up.bytes.length, "upload_time", now(), "path", path));
        return obj("result", 1, "desc", "上传成功");
    }

    /** The personal disk: the file "fileupload" goes into the user's folder folder_id (0-5). */
    static JsonObject personalUpload(SchoolServer s, Request r) {
        JsonObject u = r.user();
        long folder = r.longParam("folder_id", -1);
        if (folder < 0 || folder > 5) {
            throw new SchoolServer.Fail("文件夹不存在");
        }
        Request.Upload up = file(r);
        long id = s.data.nextId();
        String name = name(up);
        String path = "/classSpace/upload/disk/" + Data.id(u) + "/" + id + "/" + name;
        s.files.put(path, up.bytes);
        s.data.list("personal_disk").add(obj("id", id, "user", Data.id(u), "folder", folder, "file_name", name,
                "file_size", up.bytes.length, "upload_time", now(), "path", path));
        return obj("result", 1, "desc", "上传成功", "file_id", id, "file_url", url(r, path));
    }

    /** The class clazz_id, when the token's user belongs to it. */
    private static long member(Data d, Request r) {
        long clazz = r.longParam("clazz_id", 0);
        if (d.clazz(clazz) == null) {
            throw new SchoolServer.Fail("班级不存在");
        }
        if (!d.classesOf(r.user()).contains(clazz)) {
            throw new SchoolServer.Fail("您不是该班级的成员");
        }
        return clazz;
    }

    private static Request.Upload file(Request r) {
        Request.Upload up = r.files.get("fileupload");
        if (up == null) {
            throw new SchoolServer.Fail("请选择文件");
        }
        if (up.bytes.length == 0) {
            throw new SchoolServer.Fail("不能上传空文件：" + name(up));
        }
        if (up.bytes.length >= MAX_SIZE) {
            throw new SchoolServer.Fail("文件大小需小于20M");
        }
        return up;
    }

    /** The file's name without any folder a client may have sent with it. */
    private static String name(Request.Upload up) {
        String n = up.filename == null ? "" : up.filename;
        n = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1);
        return n.isEmpty() ? "未命名" : n;
    }

    private static String url(Request r, String path) {
        StringBuilder sb = new StringBuilder(r.origin);
        for (String seg : path.substring(1).split("/")) {
            try {
                sb.append('/').append(URLEncoder.encode(seg, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    static String sizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024.0);
        }
        return String.format("%.1fMB", bytes / (1024.0 * 1024));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
