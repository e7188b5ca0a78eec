/*
 * Drives the app's chat against a SchoolServer started fresh for each test. Accounts log in
 * through TestServer, each ChatService is built with Robolectric and logged in with a work-group
 * token, and the conversation screen is filled and clicked with the main looper idled. Results are
 * read back from the app's content provider (thread and message tables), the screen's list
 * adapter, the notification shadow, and raw sockets that speak one JSON object per line to the
 * chat port. Both accounts write into one app database, so every row lookup is filtered by account
 * name.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.hs.im.ChatNotifyUtils;
import com.ralsarex.mobile72.ah.hs.im.ChatService;
import com.ralsarex.mobile72.ah.hs.im.IChatService;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The chat jobs of issue 10 through the conversation screen, the chat service and the chat
 * server: a teacher and a parent of the seed each have a chat service logged in with their own
 * work-group token (two devices); the screen is the teacher's, or the parent's after switching.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {

    /**
     * The numeric user ids of the teacher and parent; they serve both as buddy_id in local rows
     * and as the user inside server tokens.
     */
    static final long TEACHER_ID = 1001;
    static final long PARENT_ID = 3001;

    SchoolServer server;
    SchoolApp app;
    /**
     * Every controller built by newService or open is kept here so tearDown can end it even when
     * an assertion fails partway through.
     */
    final List<ServiceController<ChatService>> services = new ArrayList<>();
    final List<ActivityController<NewChatActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server's chatPort and data are also used directly by the raw-socket tests.
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ActivityController<NewChatActivity> c : screens) {
            // Screens go through pause, stop and destroy so their lifecycle ends as it would on a
            // device.
            c.pause().stop().destroy();
        }
        // a service left connected would take its user's connection back from the next test's
        for (ServiceController<ChatService> s : services) {
            s.destroy();
        }
    }

    // ---- helpers

    /** Logs the account in as LoginActivity does (main login, work-group login, groups stored); the im token. */
    String logIn(String name) throws Exception {
        TestServer.saveAccount(name, TestServer.login(name, TestServer.PASSWORD));
        // Only the teacher logs in to the work group with a numeric id; any other account, the
        // parent included, passes its own name as userid.
        String userid = name.equals(TestServer.TEACHER) ? String.valueOf(TEACHER_ID) : name;
        String token = TestServer.workGroupLogin(name, userid).token;
        // The groups are stored under the account name; the returned work-group token is what
        // chatLogin later hands to a service.
        app.getDataSource().insertContact(name, TestServer.workGroups().list);
        return token;
    }

    /** Makes a saved account the current one again (its own login in turn). */
    void switchTo(String name) {
        // The old default is cleared before the named one is set, and sync(true) then lets the
        // account manager pick up the change.
        app.getDataSource().clearDefaultAccount();
        app.getDataSource().setDefaultAccount(name, true);
        app.getAccountManager().sync(true);
    }

    ChatService newService() {
        // create() runs onCreate only; nothing is bound until onBind is called on this instance.
        ServiceController<ChatService> s = Robolectric.buildService(ChatService.class).create();
        services.add(s);
        return s.get();
    }

    /** The service SchoolApp binds, as Android would connect it. */
    ChatService bindAppService() {
        ChatService s = newService();
        // Registers this instance's binder, so when SchoolApp binds ChatService, Robolectric
        // connects it to this service instead of another one; it has to happen before the app
        // binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                s.onBind(new Intent(app, ChatService.class)));
        return s;
    }

    /** The current account's service logs in as LoginActivity.loginIm does. */
    void chatLogin(ChatService s, String token) throws Exception {
        ((IChatService) s.onBind(null)).login(token, "", 1);
        TestServer.waitFor(() -> loggedIn(s));
    }

    static boolean loggedIn(ChatService s) throws Exception {
        // Reads ChatService's private connection by reflection; if the field is renamed this
        // throws NoSuchFieldException rather than returning false.
        Field f = ChatService.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        Object c = f.get(s);
        // No connection object yet counts as not logged in.
        if (c == null) {
            return false;
        }
        // The field is looked up on the connection's runtime class, so it works whatever the
        // declared type of mConnection is.
        Field l = c.getClass().getDeclaredField("loggedIn");
        l.setAccessible(true);
        return (Boolean) l.get(c);
    }

    NewChatActivity open(Intent i) {
        // setup() takes the activity through create, start, resume and visible, so the title and
        // list are filled before it returns.
        ActivityController<NewChatActivity> c = Robolectric.buildActivity(NewChatActivity.class, i).setup();
        screens.add(c);
        return c.get();
    }

    static void send(NewChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.input_message)).setText(text);
        a.findViewById(R.id.send_btn).performClick();
        // Idling the main looper runs anything the click posted, before the caller starts
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The conversation's rows as the list shows them. */
    static View row(NewChatActivity a, int position) {
        ListView list = a.findViewById(R.id.chat_msg_content);
        // A null convertView makes the adapter build a fresh row, so each call shows the current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(NewChatActivity a) {
        return ((ListView) a.findViewById(R.id.chat_msg_content)).getAdapter().getCount();
    }

    /** The thread row of a conversation: {unread_count, msg_body, msg_outbound_status, user_id}, or null. */
    String[] thread(String account, long buddy, int chatType) {
        try (Cursor c = app.getContentResolver().query(Ws.ThreadTable.CONTENT_URI,
                new String[] {"unread_count", "msg_body", "msg_outbound_status", "user_id"},
                "account_name=? AND buddy_id=? AND chat_type=?",
                new String[] {account, String.valueOf(buddy), String.valueOf(chatType)}, null)) {
            // Only the first matching row is read, and its values come back as strings, so numbers
            // are compared as text, e.g. "1" for one unread message.
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
        }
    }

    // ---- the jobs

    @Test
    public void teacherAndParentExchangeMessages() throws Exception {
        // The parent logs in on a service of its own that is never bound to the app, acting as the
        // second device.
        ChatService parent = newService();
        chatLogin(parent, logIn(TestServer.PARENT));
        String teacherToken = logIn(TestServer.TEACHER);
        ChatService teacher = bindAppService();
        // The login is deferred until the app's service connection arrives; idling the main looper
        // delivers that connection and runs it.
        app.callWhenServiceConnected(() -> {
            try {
                app.getChatService().login(teacherToken, "", 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getChatService());
        // a message sent before the login is answered fails at once
        TestServer.waitFor(() -> loggedIn(teacher));

        // The two-argument intent opens a one-to-one conversation with the parent's user id.
        NewChatActivity a = open(NewChatActivity.getIntent(app, PARENT_ID));
        assertEquals("小明家长", ((TextView) a.findViewById(R.id.title_info)).getText().toString());
        send(a, "你好(#微笑)");
        assertEquals("", ((EditText) a.findViewById(R.id.input_message)).getText().toString());
        // Both conditions must hold: the row is on screen, and the teacher's thread carries the
        // sent status in its third column.
        TestServer.waitFor(() -> rows(a) == 1 && String.valueOf(Ws.STATUS_SENT).equals(thread(TestServer.TEACHER, PARENT_ID, 0)[2]));
        View out = row(a, 0);
        assertEquals("你好(#微笑)", text(out, R.id.chat_message_text));
        assertEquals(View.GONE, out.findViewById(R.id.chat_message_error).getVisibility());

        // the parent's device stored it with one unread
        TestServer.waitFor(() -> thread(TestServer.PARENT, TEACHER_ID, 0) != null);
        // The row is stored under the parent's account with the teacher as buddy; one inbound
        // message gives an unread count of "1".
        assertEquals("1", thread(TestServer.PARENT, TEACHER_ID, 0)[0]);
        assertEquals("你好(#微笑)", thread(TestServer.PARENT, TEACHER_ID, 0)[1]);

        // the reply shows in the open conversation, which keeps it read
        ((IChatService) parent.onBind(null)).sendMessage(TEACHER_ID, 0, "收到，谢谢老师");
        TestServer.waitFor(() -> rows(a) == 2);
        assertEquals("收到，谢谢老师", text(row(a, 1), R.id.chat_message_text));
        // Unread stays "0" because the conversation is open on the teacher's screen.
        assertEquals("0", thread(TestServer.TEACHER, PARENT_ID, 0)[0]);
        assertEquals("收到，谢谢老师", thread(TestServer.TEACHER, PARENT_ID, 0)[1]);

        // the parent opens the conversation: both messages, unread cleared
        screens.remove(0).pause().stop().destroy();
        switchTo(TestServer.PARENT);
        NewChatActivity p = open(NewChatActivity.getIntent(app, TEACHER_ID, "", 0, 0));
        assertEquals("张老师", ((TextView) p.findViewById(R.id.title_info)).getText().toString());
        // The parent's service wrote its rows into the same app database, so both messages are
        // already there when the screen opens.
        assertEquals(2, rows(p));
        assertEquals("你好(#微笑)", text(row(p, 0), R.id.chat_message_text));
        assertEquals("0", thread(TestServer.PARENT, TEACHER_ID, 0)[0]);
    }

    @Test
    public void groupMessageReachesTheMembers() throws Exception {
        ChatService parent = newService();
        chatLogin(parent, logIn(TestServer.PARENT));
        String teacherToken = logIn(TestServer.TEACHER);
        chatLogin(bindAppService(), teacherToken);

        // This is a group conversation: id 501 with chat type 1, the key the thread lookups below
        // use.
        NewChatActivity a = open(NewChatActivity.getIntent(app, 501, "一中-高一-1班", 1000));
        assertEquals("一中-高一-1班", ((TextView) a.findViewById(R.id.title_info)).getText().toString());
        // nanoTime makes the body unique, so the offline reader below can tell this message from
        // any earlier one queued for that user.
        String body = "明天家长会 " + System.nanoTime();
        send(a, body);
        TestServer.waitFor(() -> rows(a) == 1 && String.valueOf(Ws.STATUS_SENT).equals(thread(TestServer.TEACHER, 501, 1)[2]));

        // the online parent: the class group's thread, the teacher as sender
        TestServer.waitFor(() -> thread(TestServer.PARENT, 501, 1) != null);
        assertEquals("1", thread(TestServer.PARENT, 501, 1)[0]);
        assertEquals(body, thread(TestServer.PARENT, 501, 1)[1]);
        // The fourth column is the sender's user id, here the teacher, while buddy_id holds the
        // group.
        assertEquals(String.valueOf(TEACHER_ID), thread(TestServer.PARENT, 501, 1)[3]);

        // an offline member (李老师) gets it at the next login
        try (Socket s = new Socket("127.0.0.1", server.chatPort)) {
            // A raw login as user 1002, who had no connection when the message was sent.
            BufferedReader in = chatClient(s, server.data.newToken("workgroup", 1002, 60));
            JSONObject m;
            // Lines are read until this body appears and other queued messages are skipped; the
            // socket timeout ends the wait if it never comes.
            do {
                m = new JSONObject(in.readLine());
            } while (!body.equals(m.optString("body")));
            assertEquals(TEACHER_ID, m.getLong("from"));
            assertEquals(501, m.getLong("to"));
            assertEquals(1, m.getInt("chat_type"));
        }
    }

    @Test
    public void withoutConnectionTheMessageIsMarkedFailedAndEmptyTextIsNotSent() throws Exception {
        logIn(TestServer.TEACHER);
        bindAppService(); // bound, but the chat login never ran
        NewChatActivity a = open(NewChatActivity.getIntent(app, PARENT_ID));

        // Text made only of whitespace is refused with a toast, and no row is stored.
        send(a, "   ");
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(a));

        send(a, "在吗");
        // Without a logged-in connection the message is still stored, and then marked failed.
        TestServer.waitFor(() -> rows(a) == 1);
        View out = row(a, 0);
        // A failed row shows its error mark and hides the progress bar, and the thread carries the
        // failed status.
        assertEquals(View.VISIBLE, out.findViewById(R.id.chat_message_error).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.chat_message_progressbar).getVisibility());
        assertEquals(String.valueOf(Ws.STATUS_FAILED), thread(TestServer.TEACHER, PARENT_ID, 0)[2]);
    }

    // ---- the rules

    Uri insert(String account, long buddy, int chatType, long user, String msgId, String body, int inbound, int status) {
        // Writes a message row straight into the provider without going through the service; both
        // times are set to now, and msg_is_inbound 1 marks a received message.
        ContentValues cv = new ContentValues();
        cv.put("account_name", account);
        cv.put("buddy_id", buddy);
        cv.put("chat_type", chatType);
        cv.put("user_id", user);
        cv.put("msg_id", msgId);
        cv.put("msg_body", body);
        cv.put("msg_type", Ws.MSG_TYPE_TEXT);
        cv.put("msg_is_inbound", inbound);
        cv.put("msg_outbound_status", status);
        cv.put("msg_sent_time", System.currentTimeMillis());
        cv.put("msg_receive_time", System.currentTimeMillis());
        return app.getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    void setStatus(String account, String msgId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("msg_outbound_status", status);
        // Rows are matched by account and msg_id together, since one msg_id can exist under two
        // accounts, as "c" does below.
        app.getContentResolver().update(Ws.MessageTable.CONTENT_URI, cv, "account_name=? AND msg_id=?",
                new String[] {account, msgId});
    }

    @Test
    public void threadsFollowTheirMessagesByAccountAndBuddy() {
        String t = TestServer.TEACHER, p = TestServer.PARENT;
        // An array, so the anonymous observer can set the flag.
        boolean[] changed = {false};
        // notifyForDescendants is true, so a change on any thread sub-URI counts.
        app.getContentResolver().registerContentObserver(Ws.ThreadTable.CONTENT_URI, true,
                new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        insert(p, 1001, 0, 1001, "a", "一", 1, Ws.STATUS_SENT);
        // The observer's Handler runs on the main looper, so onChange is delivered only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
        insert(p, 1001, 0, 3001, "b", "二", 0, Ws.STATUS_SENDING);
        insert(p, 1001, 0, 1001, "c", "三", 1, Ws.STATUS_SENT);
        insert(t, 3001, 0, 3001, "c", "三", 1, Ws.STATUS_SENT);
        insert(p, 501, 1, 1001, "d", "群", 1, Ws.STATUS_SENT);

        // last message and unread count of each conversation, one thread per account, buddy and chat type
        assertArrayEquals(new String[] {"2", "三", "1", "1001"}, thread(p, 1001, 0));
        // Worked through for the parent's 1001 thread: a and c are inbound and b is outbound, so
        // unread is 2, and c, being last, sets the body, the status and user 1001. The teacher's
        // copy of "c" makes a separate thread with unread 1.
        assertArrayEquals(new String[] {"1", "三", "1", "3001"}, thread(t, 3001, 0));
        assertArrayEquals(new String[] {"1", "群", "1", "1001"}, thread(p, 501, 1));
        // The same account and buddy with chat type 1 has no thread, so chat type is part of the
        // thread's key.
        assertNull(thread(p, 1001, 1));

        // an older message's status stays off the thread; the last one's reaches it
        setStatus(p, "b", Ws.STATUS_FAILED);
        // b is not the last message, so its failure leaves the thread at c's status.
        assertEquals("1", thread(p, 1001, 0)[2]);
        insert(p, 1001, 0, 3001, "e", "四", 0, Ws.STATUS_SENDING);
        // The outbound e becomes last, so its body, its status 0 and its sender show; unread stays
        // 2 because outbound rows do not add to it.
        assertArrayEquals(new String[] {"2", "四", "0", "3001"}, thread(p, 1001, 0));
        setStatus(p, "e", Ws.STATUS_FAILED);
        assertEquals("2", thread(p, 1001, 0)[2]);

        // the conversation's messages, oldest first, as the screen asks for them
        List<String> bodies = new ArrayList<>();
        // Sorting by _id ascending gives insertion order, oldest first.
        try (Cursor c = app.getContentResolver().query(Ws.MessageTable.CONTENT_URI, new String[] {"msg_body"},
                "account_name=? AND buddy_id=? AND chat_type=?", new String[] {p, "1001", "0"}, "_id asc")) {
            while (c.moveToNext()) {
                bodies.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("一", "二", "三", "四"), bodies);

        // the thread list's delete takes the one account's conversation only
        app.getContentResolver().delete(Ws.MessageTable.CONTENT_URI, "account_name=? AND buddy_id=? AND chat_type=?",
                new String[] {t, "3001", "0"});
        // The thread delete selects by account, buddy and the listed msg_type values, not by chat
        // type.
        app.getContentResolver().delete(Ws.ThreadTable.CONTENT_URI, "account_name=? AND buddy_id=? AND msg_type in (1,3,2)",
                new String[] {t, "3001"});
        assertNull(thread(t, 3001, 0));
        // The parent's thread survives, because both deletes were limited to the teacher's
        // account.
        assertNotNull(thread(p, 1001, 0));
    }

    @Test
    public void picturesAndVoiceArriveAsTheirRowsAndNotify() throws Exception {
        String teacherToken = logIn(TestServer.TEACHER);
        // The teacher's notification defaults are set before any message arrives.
        ChatNotifyUtils.setDefaultSettings(app, TestServer.TEACHER);
        chatLogin(bindAppService(), teacherToken);
        try (Socket s = new Socket("127.0.0.1", server.chatPort)) {
            // The parent sends from a raw socket, so the teacher's app-bound service is the only
            // client under test.
            BufferedReader in = chatClient(s, server.data.newToken("workgroup", PARENT_ID, 60));
            // msg_type 3 carries a picture URL as its body.
            line(s, "{\"action\":\"send\",\"msg_id\":\"p1\",\"to\":1001,\"chat_type\":0,\"msg_type\":3,"
                    + "\"body\":\"http://edu.school.example:8100/classSpace/upload/header/small/3001_small.jpg\"}");
            // msg_type 2 is voice; its length of 5 is what the screen later shows as 5".
            line(s, "{\"action\":\"send\",\"msg_id\":\"v1\",\"to\":1001,\"chat_type\":0,\"msg_type\":2,"
                    + "\"body\":\"http://edu.school.example:8100/voice/1.spx\",\"length\":5}");
            // The server answers each send with its own ack carrying code 1, read here in order.
            assertEquals(1, new JSONObject(in.readLine()).getInt("code"));
            assertEquals(1, new JSONObject(in.readLine()).getInt("code"));
        }
        // not on screen: one notification for the conversation, the last message in it
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification exists and shows the voice label, i.e. the text of the last
        // message.
        TestServer.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && "语音".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Two messages in one conversation give a single notification.
        assertEquals(1, shown.size());
        assertEquals("2", thread(TestServer.TEACHER, PARENT_ID, 0)[0]);
        assertEquals("小明家长", shadowOf(shown.get(0)).getContentTitle().toString());

        // Opening the conversation cancels its notification and clears the unread count.
        NewChatActivity a = open(NewChatActivity.getIntent(app, PARENT_ID, "", 0, 1));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(2, rows(a));
        assertNotNull(row(a, 0).findViewById(R.id.chat_message_image));
        // A picture row is built without a text view, so this lookup returns null.
        assertNull(row(a, 0).findViewById(R.id.chat_message_text));
        assertEquals("5\"", text(row(a, 1), R.id.voidetime));
        assertEquals("0", thread(TestServer.TEACHER, PARENT_ID, 0)[0]);
    }

    @Test
    public void aMessageTheServerRefusesIsMarkedFailed() throws Exception {
        String parentToken = logIn(TestServer.PARENT);
        chatLogin(bindAppService(), parentToken);
        // 9001 is a group the parent does not belong to, so the server refuses the send.
        NewChatActivity a = open(NewChatActivity.getIntent(app, 9001, "高一语文组", 10));
        send(a, "我不是群成员");
        // The refusal arrives asynchronously, so the failed status is awaited before the screen's
        // error mark is checked.
        TestServer.waitFor(() -> String.valueOf(Ws.STATUS_FAILED).equals(thread(TestServer.PARENT, 9001, 1)[2]));
        TestServer.waitFor(() -> rows(a) == 1 && row(a, 0).findViewById(R.id.chat_message_error).getVisibility() == View.VISIBLE);
    }

    static BufferedReader chatClient(Socket s, String token) throws Exception {
        // Every read waits at most 5000 ms, so a missing reply fails the test with a timeout
        // instead of hanging it.
        s.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // A null token leaves the socket without a login, which the anonymous checks need.
        if (token != null) {
            line(s, "{\"action\":\"login\",\"token\":\"" + token + "\"}");
            assertEquals(1, new JSONObject(in.readLine()).getInt("code"));
        }
        return in;
    }

    static void line(Socket s, String json) throws Exception {
        // Each message is one JSON object per line in UTF-8; flushing sends it at once.
        s.getOutputStream().write((json + "\n").getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
    }

    @Test
    public void chatServerChecksTokensAndGroups() throws Exception {
        try (Socket anon = new Socket("127.0.0.1", server.chatPort);
                Socket teacher = new Socket("127.0.0.1", server.chatPort);
                Socket parent = new Socket("127.0.0.1", server.chatPort)) {
            BufferedReader in = chatClient(anon, null);
            // Heartbeats are answered even without a login.
            line(anon, "{\"action\":\"hb\"}");
            assertEquals("hb", new JSONObject(in.readLine()).getString("type"));
            // A send before any login is refused with code 0, and so is a login with an unknown
            // token.
            line(anon, "{\"action\":\"send\",\"msg_id\":\"x\",\"to\":1001,\"chat_type\":0,\"body\":\"hi\"}");
            assertEquals(0, new JSONObject(in.readLine()).getInt("code"));
            line(anon, "{\"action\":\"login\",\"token\":\"WOnotatoken\"}");
            assertEquals(0, new JSONObject(in.readLine()).getInt("code"));

            BufferedReader t = chatClient(teacher, server.data.newToken("workgroup", TEACHER_ID, 60));
            BufferedReader p = chatClient(parent, server.data.newToken("workgroup", PARENT_ID, 60));
            // a parent is no member of the teachers' group, and unknown users get nothing
            line(parent, "{\"action\":\"send\",\"msg_id\":\"g\",\"to\":9001,\"chat_type\":1,\"body\":\"hi\"}");
            // A refusal carries its reason as text in the value field.
            assertEquals("不是该群成员", new JSONObject(p.readLine()).getString("value"));
            line(parent, "{\"action\":\"send\",\"msg_id\":\"u\",\"to\":424242,\"chat_type\":0,\"body\":\"hi\"}");
            assertEquals("用户不存在", new JSONObject(p.readLine()).getString("value"));
            // the class group reaches the teacher, not the sender
            line(parent, "{\"action\":\"send\",\"msg_id\":\"c\",\"to\":501,\"chat_type\":1,\"body\":\"班级好\"}");
            JSONObject ack = new JSONObject(p.readLine());
            assertEquals("ack", ack.getString("type"));
            assertEquals(1, ack.getInt("code"));
            // The teacher, as a member of the class group, receives the message with the parent as
            // from.
            JSONObject got = new JSONObject(t.readLine());
            assertEquals("班级好", got.getString("body"));
            assertEquals(PARENT_ID, got.getLong("from"));
            // The heartbeat reply read next, right after the ack, shows that the sender got no
            // copy of its own group message.
            line(parent, "{\"action\":\"hb\"}");
            assertEquals("hb", new JSONObject(p.readLine()).getString("type"));

            // a second login of the teacher refuses the first connection, then ends it
            try (Socket again = new Socket("127.0.0.1", server.chatPort)) {
                // The new login succeeds, since chatClient asserts code 1 for it.
                chatClient(again, server.data.newToken("workgroup", TEACHER_ID, 60));
                // The old connection first receives code 0, then readLine returns null because the
                // server closed it.
                assertEquals(0, new JSONObject(t.readLine()).getInt("code"));
                assertNull(t.readLine());
            }
        }
    }
}
