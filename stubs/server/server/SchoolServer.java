/*
 * A replacement for the school server, for runs and tests (not part of the app).
 *
 * One HTTP port serves
 *  - the main API: POST (form or multipart) to /classSpace/module/terminal/terminal and
 *    /mpcm/terminal/terminal.do, field "command" picks the handler in {@link #commands};
 *    "access_token", when sent, must be a live login token; replies carry "result" (1 = success) and "desc";
 *  - the work-group API: any other path registered in {@link #paths} ("api/login", "group/grouplist", ...),
 *    field "token"; replies carry "code" and "value" as each handler builds them;
 *  - file downloads: every other GET, from {@link #files} (what uploads stored) or else from the
 *    classpath folder /server/files.
 * The chat port serves {@link ChatServer}: one JSON object per line over TCP.
 * State lives in memory ({@link Data}), seeded from the classpath file /server/seed.json.
 *
 * Start: java server.SchoolServer [httpPort [chatPort]]
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SchoolServer {

    /** Computes the reply to one request from the state and the request. */
    public interface Handler {
        JsonObject handle(Request r) throws Exception;
    }

    /** Thrown by a handler: main API reply result 0 with this desc, work-group reply code -1 with this value. */
    public static class Fail extends RuntimeException {
        public Fail(String desc) {
            super(desc);
        }
    }

    /** Thrown when a request needs a user but its token is missing, unknown or expired. */
    public static class Expired extends RuntimeException {
    }

    static final String[] API_PATHS = {"/classSpace/module/terminal/terminal", "/mpcm/terminal/terminal.do"};

    /** Main API: command name to handler. */
    public final Map<String, Handler> commands = new HashMap<String, Handler>();
    /** Work-group API: path without the leading "/" to handler. */
    public final Map<String, Handler> paths = new HashMap<String, Handler>();
    /** Served files by path ("/upload/x.jpg"); uploads put theirs here. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Data data;
    public final int chatPort;
    private HttpServer http;

    public SchoolServer(int chatPort) throws IOException {
        this.chatPort = chatPort;
        this.data = Data.load();
        // Each area registers its commands here.
        AccountCommands.register(this);
        WorkGroupCommands.register(this);
        GroupCommands.register(this);
        ProfileCommands.register(this);
        SmsCommands.register(this); // after ProfileCommands: takes over getgroupinfo, type 1 its own
        FileCommands.register(this);
        AlbumCommands.register(this);
        DiscussCommands.register(this);
        TopicCommands.register(this);
        FindCommands.register(this);
        HomeCommands.register(this);
        ChatServer.register(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int chat = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        SchoolServer s = new SchoolServer(chat).start(port);
        System.out.println("school server on http://127.0.0.1:" + s.port() + ", chat port " + chat);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port). */
    public SchoolServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            String path = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;
            JsonObject reply = null;
            for (String p : API_PATHS) {
                if (p.equals(path)) {
                    reply = api(r);
                }
            }
            Handler h = paths.get(path.substring(1));
            if (reply == null && h != null) {
                reply = workGroup(r, h);
            }
            if (reply != null) {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = file(r.path);
                if (body == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(r.path), body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(Request r) throws Exception {
        try {
            String token = r.param("access_token");
            if (token != null && !token.isEmpty()) {
                r.user = data.tokenUser("access", token);
                if (r.user == null) {
                    throw new Expired();
                }
            }
            String command = r.param("command") == null ? "" : r.param("command");
            Handler h = commands.get(command);
            if (h == null) {
                throw new Fail("不支持的命令：" + command);
            }
            JsonObject reply;
            synchronized (this) {
                reply = h.handle(r);
            }
            if (!reply.has("result")) {
                reply.addProperty("result", 1);
            }
            if (!reply.has("desc")) {
                reply.addProperty("desc", "成功");
            }
            return reply;
        } catch (Fail e) {
            return obj("result", 0, "desc", e.getMessage());
        } catch (Expired e) {
            return obj("result", 0, "desc", "登录已过期，请重新登录", "error", "expired_token");
        }
    }

    private JsonObject workGroup(Request r, Handler h) throws Exception {
        try {
            String token = r.param("token");
            if (token != null && !token.isEmpty()) {
                r.user = data.tokenUser("workgroup", token);
                if (r.user == null) {
                    throw new Expired();
                }
            }
            synchronized (this) {
                return h.handle(r);
            }
        } catch (Fail e) {
            return obj("code", -1, "value", e.getMessage());
        } catch (Expired e) {
            return obj("code", 0, "value", "登录已过期，请重新登录", "error", "expired_token");
        }
    }

    private byte[] file(String path) throws IOException {
        byte[] b = files.get(path);
        if (b == null && !path.contains("..")) {
            InputStream in = SchoolServer.class.getResourceAsStream("/server/files" + path);
            if (in != null) {
                try {
                    b = in.readAllBytes();
                } finally {
                    in.close();
                }
            }
        }
        return b;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.flush();
    }

    /** A JSON object from key/value pairs: obj("result", 1, "desc", "ok"). Values: JsonElement, Number, Boolean or text. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v == null ? "" : String.valueOf(v));
            o.add(String.valueOf(kv[i]), e);
        }
        return o;
    }
}
