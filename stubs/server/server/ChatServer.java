/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the chat server on the chat port, one JSON object a line each way (UTF-8).
 *
 * Client lines ("action"):
 *  - login {"token"}: the work-group token (api/login). Reply {"type":"login","code":1,"userid","name"}, then
 *    every message stored for the user while offline; an unknown or expired token gets code 0.
 *  - send {"msg_id","to","chat_type","msg_type","body"[,"length"]}: chat_type 0 to the user "to",
 *    1 to every other member of the work group "to" (a group of the sender's, as group/grouplist lists them).
 *    Each receiver gets {"type":"msg","msg_id","from","to","chat_type","msg_type","body","length","time"} at once
 *    when online, else at its next login. The sender gets {"type":"ack","msg_id","code":1,"time"}, or code 0
 *    and "value" (not logged in, no such user, not a member of the group).
 *  - hb: reply {"type":"hb","time"}.
 * A user has one live connection: a new login tells the older one it is refused, then closes it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Data.str;
import static server.SchoolServer.obj;

public class ChatServer {

    private final SchoolServer server;
    /** Logged-in connections by user id. Guarded by this. */
    private final Map<Long, Client> online = new HashMap<Long, Client>();
    /** Message lines waiting for their offline receiver, by user id. Guarded by this. */
    private final Map<Long, List<String>> stored = new HashMap<Long, List<String>>();

    private ChatServer(SchoolServer server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1 at the server's chat port. */
    static void register(SchoolServer s) throws IOException {
        ChatServer chat = new ChatServer(s);
        ServerSocket socket = new ServerSocket(s.chatPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> chat.accept(socket), "chat-server");
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket socket) {
        while (true) {
            try {
                Client c = new Client(socket.accept());
                Thread t = new Thread(c::run, "chat-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private class Client {
        final Socket socket;
        final OutputStream out;
        JsonObject user;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(this, JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (Exception e) {
                // the client went away or sent something that is not JSON: the connection ends
            } finally {
                close();
                synchronized (ChatServer.this) {
                    if (user != null && online.get(Data.id(user)) == this) {
                        online.remove(Data.id(user));
                    }
                }
            }
        }

        synchronized void send(String line) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void handle(Client c, JsonObject m) throws IOException {
        String action = str(m, "action");
        switch (action) {
        case "login":
            login(c, str(m, "token"));
            break;
        case "send":
            c.send(send(c, m).toString());
            break;
        case "hb":
            c.send(obj("type", "hb", "time", System.currentTimeMillis()).toString());
            break;
        default:
            c.send(obj("type", "error", "value", "不支持的操作：" + action).toString());
        }
    }

    private void login(Client c, String token) throws IOException {
        JsonObject u = server.data.tokenUser("workgroup", token);
        if (u == null) {
            c.send(obj("type", "login", "code", 0, "value", "登录已过期，请重新登录").toString());
            return;
        }
        long id = Data.id(u);
        List<String> waiting;
        Client old;
        synchronized (this) {
            c.user = u;
            old = online.put(id, c);
            waiting = stored.remove(id);
        }
        if (old != null && old != c) {
            try {
                // the older device is told, so that it does not log in again
                old.send(obj("type", "login", "code", 0, "value", "账号已在别处登录").toString());
            } catch (IOException e) {
                // it is gone already
            }
            old.close();
        }
        c.send(obj("type", "login", "code", 1, "value", "ok", "userid", id, "name", str(u, "name")).toString());
        if (waiting != null) {
            for (String line : waiting) {
                c.send(line);
            }
        }
    }

    /** Delivers or stores the message for each receiver; the answer for the sender. */
    private JsonObject send(Client c, JsonObject m) {
        String msgId = str(m, "msg_id");
        if (c.user == null) {
            return obj("type", "ack", "msg_id", msgId, "code", 0, "value", "未登录");
        }
        long from = Data.id(c.user);
        long to = m.get("to").getAsLong();
        int chatType = Data.num(m, "chat_type");
        List<Long> receivers = new ArrayList<Long>();
        if (chatType == 0) {
            if (server.data.user(to) == null) {
                return obj("type", "ack", "msg_id", msgId, "code", 0, "value", "用户不存在");
            }
            receivers.add(to);
        } else {
            JsonObject group = null;
            synchronized (server) {
                for (JsonObject g : WorkGroupCommands.groupsOf(server.data, c.user)) {
                    if (Data.id(g) == to) {
                        group = g;
                    }
                }
            }
            if (group == null) {
                return obj("type", "ack", "msg_id", msgId, "code", 0, "value", "不是该群成员");
            }
            for (JsonElement e : group.getAsJsonArray("memberlist")) {
                long id = e.getAsJsonObject().get("userid").getAsLong();
                if (id != from) {
                    receivers.add(id);
                }
            }
        }
        long time = System.currentTimeMillis();
        String line = obj("type", "msg", "msg_id", msgId, "from", from, "to", to, "chat_type", chatType,
                "msg_type", m.has("msg_type") ? Data.num(m, "msg_type") : 1, "body", str(m, "body"),
                "length", Data.num(m, "length"), "time", time).toString();
        for (long id : receivers) {
            deliver(id, line);
        }
        return obj("type", "ack", "msg_id", msgId, "code", 1, "time", time);
    }

    private void deliver(long userId, String line) {
        Client receiver;
        synchronized (this) {
            receiver = online.get(userId);
            if (receiver == null) {
                stored.computeIfAbsent(userId, k -> new ArrayList<String>()).add(line);
                return;
            }
        }
        try {
            receiver.send(line);
        } catch (IOException e) {
            // the receiver's connection broke just now: it gets the message at its next login
            synchronized (this) {
                stored.computeIfAbsent(userId, k -> new ArrayList<String>()).add(line);
            }
            receiver.close();
        }
    }
}
