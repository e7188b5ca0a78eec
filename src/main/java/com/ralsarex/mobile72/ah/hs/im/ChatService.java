/*
 * Runs the app's chat link as a bound Android service, with at most one Connection thread at a
 * time. Each Connection connects, writes a LoginAction and then reads server lines into onLine,
 * which marks the login, records acks and stores incoming messages. When the read loop ends,
 * onClosed marks every still-sending message of that account failed and schedules a fresh
 * Connection with the same token, unless the connection was closed on purpose. All socket writes
 * from other threads go through the single mWriter thread, and the single mTimer thread runs
 * heartbeats and reconnects. mConnection is read and replaced only under the service's lock.
 */
package com.ralsarex.mobile72.ah.hs.im;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.im.bean.Action;
import com.ralsarex.mobile72.ah.hs.im.bean.ChatMessage;
import com.ralsarex.mobile72.ah.hs.im.bean.LoginAction;
import com.ralsarex.mobile72.ah.hs.im.bean.MessageIn;
import com.ralsarex.mobile72.ah.hs.im.bean.MessageOut;
import com.ralsarex.mobile72.ah.hs.im.bean.SendAction;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天服务。
 * Keeps one connection to the chat server (system property school.chat, "host:port"): one JSON
 * object a line each way. After login(token) it logs in with the work-group token (LoginAction),
 * sends a heartbeat every 30 s and reconnects 10 s after losing the connection; a refused login
 * ends it until the next login. Every message sent and received is written to the message store
 * (Ws) under the account that logged in, which also updates the conversation's thread.
 *
 * Server lines read here: {"type":"login","code":1,"userid":..} (code 0: token refused),
 * {"type":"ack","msg_id":..,"code":1} for each sent message (code 0: refused),
 * {"type":"msg",...} a message (ChatMessage), {"type":"hb"}.
 */
public class ChatService extends Service {

    /**
     * chatAddress reads this each time a Connection starts, so a changed value takes effect on the
     * next connect or reconnect.
     */
    public static final String PROPERTY_CHAT = "school.chat";
    private static final String DEFAULT_CHAT = "edu.school.example:8803";

    /**
     * Period of the heartbeat task set up in onCreate, so the first beat comes one period after
     * creation. It is also the base of READ_TIMEOUT_MS: 2 × 30 000 + 10 000 = 70 000 ms.
     */
    private static final long HEARTBEAT_MS = 30 * 1000;
    /** No line from the server for this long (two heartbeats missed) means the connection is dead. */
    private static final int READ_TIMEOUT_MS = (int) (HEARTBEAT_MS * 2 + 10 * 1000);
    /**
     * Delay before onClosed's replacement Connection starts, so a server that drops every
     * connection at once is retried at most once per 10 s.
     */
    private static final long RECONNECT_MS = 10 * 1000;
    /**
     * Bound on Socket.connect in Connection.run. A timeout throws and goes through the same
     * close-and-reconnect path as any other failure.
     */
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    private final ChatBinder mBinder = new ChatBinder();
    /** Socket writes, one at a time. */
    private ExecutorService mWriter;
    /** Heartbeats and reconnects. */
    private ScheduledExecutorService mTimer;

    /** The live connection, or null before the first login. Guarded by this. */
    private Connection mConnection;

    /**
     * Binder calls run on the caller's thread and go straight to the service's private methods,
     * which do their own locking.
     */
    private class ChatBinder extends Binder implements IChatService {

        @Override
        public void login(String token, String userName, int userType) {
            ChatService.this.login(token, userName, userType);
        }

        @Override
        public void sendMessage(long buddyId, int chatType, String text) {
            ChatService.this.sendMessage(buddyId, chatType, text);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread keeps sends and heartbeats in order and stops their lines from
        // interleaving. Connection.write is also synchronized, which covers the login line written
        // from the connection's own thread.
        mWriter = Executors.newSingleThreadExecutor();
        mTimer = Executors.newSingleThreadScheduledExecutor();
        // Runs for the whole life of the service, logged in or not. heartbeat itself skips when
        // there is no logged-in connection.
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                heartbeat();
            }
        }, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // close(false) turns off reconnect before the socket closes, so the read thread's onClosed
        // still marks messages failed but schedules nothing.
        synchronized (this) {
            if (mConnection != null) {
                mConnection.close(false);
                mConnection = null;
            }
        }
        // shutdownNow drops pending reconnects. onClosed checks isShutdown, so a Connection that
        // ends later does not schedule on a stopped executor.
        mTimer.shutdownNow();
        mWriter.shutdown();
        super.onDestroy();
    }

    /**
     * Synchronized so that two logins cannot both replace mConnection. A repeated login with the
     * same token and account on a live thread does nothing; anything else closes the old
     * connection without reconnect and starts a new one. Example: the same token under a different
     * account closes the old connection and replaces it.
     */
    private synchronized void login(String token, String userName, int userType) {
        Account account = SchoolApp.getInstance().getAccountManager().getAccount();
        // Nothing is started without both an account and a token, and an existing connection is
        // left as it is.
        if (account == null || token == null || token.length() == 0) {
            L.w(this, "login without account or token");
            return;
        }
        L.i(this, "login " + account.getAccountName() + " " + userName + " type " + userType);
        if (mConnection != null) {
            if (mConnection.token.equals(token) && mConnection.accountName.equals(account.getAccountName())
                    && mConnection.isAlive()) {
                return;
            }
            // close(false) stops the old thread's onClosed from scheduling its own replacement;
            // that onClosed still marks the account's sending rows failed.
            mConnection.close(false);
        }
        // The account name and id are captured here for the connection's whole life, so its rows
        // stay under the account that logged in even if the current account changes.
        mConnection = new Connection(token, account.getAccountName(), account.getimId());
        mConnection.start();
    }

    /**
     * Always stores the message first and sends it only when the connection is logged in. The
     * row's status then moves from sending to sent or failed through the ack in onLine, a write
     * failure here, or onClosed.
     */
    private void sendMessage(long buddyId, int chatType, String text) {
        final Connection c;
        String accountName;
        long userId;
        // Only the reads of mConnection and the account are locked; the insert and the queued
        // write run outside the lock, so a slow store does not hold up login.
        synchronized (this) {
            c = mConnection;
            Account account = SchoolApp.getInstance().getAccountManager().getAccount();
            // The connection's own account wins over the current one, so the row sits where
            // setStatus will later look for it (it matches on c.accountName).
            if (c != null) {
                accountName = c.accountName;
                userId = c.userId;
            } else if (account != null) {
                accountName = account.getAccountName();
                userId = account.getimId();
            } else {
                L.w(this, "send without account");
                return;
            }
        }
        // The same id goes into the row and into the SendAction. The server's ack carries it back
        // as msg_id, and setStatus finds the row by account and this id.
        final String msgId = UUID.randomUUID().toString();
        // A connection that is still connecting or waiting for the login answer counts as offline,
        // so the message is stored as failed and not sent.
        boolean online = c != null && c.loggedIn;
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(MessageTable.ACCOUNT_NAME, accountName);
        cv.put(MessageTable.BUDDY_ID, buddyId);
        cv.put(MessageTable.CHAT_TYPE, chatType);
        cv.put(MessageTable.USER_ID, userId);
        cv.put(MessageTable.MSG_ID, msgId);
        cv.put(MessageTable.MSG_BODY, text);
        cv.put(MessageTable.MSG_TYPE, Ws.MSG_TYPE_TEXT);
        // 0 marks the row outbound, so the provider's insert trigger adds nothing to the thread's
        // unread count.
        cv.put(MessageTable.MSG_IS_INBOUND, 0);
        cv.put(MessageTable.MSG_OUTBOUND_STATUS, online ? Ws.STATUS_SENDING : Ws.STATUS_FAILED);
        cv.put(MessageTable.MSG_SENT_TIME, now);
        cv.put(MessageTable.MSG_RECEIVE_TIME, now);
        getContentResolver().insert(MessageTable.CONTENT_URI, cv);
        if (!online) {
            L.w(this, "not connected, message failed");
            return;
        }
        final SendAction action = new SendAction(msgId, buddyId, chatType, Ws.MSG_TYPE_TEXT, text);
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs later on mWriter. If the socket has been closed in the meantime, the
                    // write throws and the row is marked failed.
                    c.write(action);
                } catch (IOException e) {
                    L.e(ChatService.this, e);
                    setStatus(c.accountName, msgId, Ws.STATUS_FAILED);
                    // close(true) ends the read loop, so onClosed then fails the other sending
                    // rows and schedules a reconnect.
                    c.close(true);
                }
            }
        });
    }

    /**
     * Runs on mTimer every HEARTBEAT_MS and sends only while logged in. The write is queued on
     * mWriter so it cannot interleave with a send, and a failed write closes the connection for a
     * reconnect.
     */
    private void heartbeat() {
        final Connection c;
        synchronized (this) {
            c = mConnection;
        }
        if (c == null || !c.loggedIn) {
            return;
        }
        final Action hb = new Action();
        hb.put(Action.KEY_ACTION, Action.VALUE_HB);
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    c.write(hb);
                } catch (IOException e) {
                    c.close(true);
                }
            }
        });
    }

    /**
     * Matches on both account_name and msg_id. An id with no row updates nothing and raises no
     * notification, because the provider notifies only when rows changed; a changed status also
     * reaches the thread through the provider's trigger.
     */
    private void setStatus(String accountName, String msgId, int status) {
        ContentValues cv = new ContentValues();
        cv.put(MessageTable.MSG_OUTBOUND_STATUS, status);
        getContentResolver().update(MessageTable.CONTENT_URI, cv, "account_name=? AND msg_id=?",
                new String[] { accountName, msgId });
    }

    /** Handles one line from the server, on the connection's thread. */
    private void onLine(Connection c, String line) throws JSONException {
        // The line is parsed once for its type and again for the fields that type needs. Malformed
        // JSON throws here; the read loop logs it and keeps reading.
        String type = MessageIn.fromJson(line).getType();
        if ("login".equals(type)) {
            JSONObject json = new JSONObject(line);
            // Any code but 1, including a missing one (optInt gives 0), counts as a refusal.
            if (json.optInt("code") == 1) {
                c.loggedIn = true;
                L.i(this, "logged in as " + json.optLong("userid"));
            } else {
                L.w(this, "login refused: " + json.optString("value"));
                // With close(false), a refused token is not retried until login is called again:
                // the read loop ends and onClosed skips the reconnect.
                c.close(false);
            }
        } else if ("ack".equals(type)) {
            JSONObject json = new JSONObject(line);
            // Code 1 means sent; any other code, or a missing one, marks the row failed.
            setStatus(c.accountName, json.optString("msg_id"),
                    json.optInt("code") == 1 ? Ws.STATUS_SENT : Ws.STATUS_FAILED);
        } else if (ChatMessage.TYPE.equals(type)) {
            ChatMessage msg = ChatMessage.fromJson(line);
            ContentValues cv = new ContentValues();
            // Stored under the connection's account, not the current one. getBuddyId picks the
            // sender for a one-to-one chat and the group for a group chat, so both directions of a
            // conversation land in the same thread.
            cv.put(MessageTable.ACCOUNT_NAME, c.accountName);
            cv.put(MessageTable.BUDDY_ID, msg.getBuddyId());
            cv.put(MessageTable.CHAT_TYPE, msg.getChat_type());
            cv.put(MessageTable.USER_ID, msg.getFrom());
            cv.put(MessageTable.MSG_ID, msg.getMsg_id());
            cv.put(MessageTable.MSG_BODY, msg.getBody());
            cv.put(MessageTable.MSG_TYPE, msg.getMsg_type());
            cv.put(MessageTable.MSG_IS_INBOUND, 1);
            // Received rows take STATUS_SENT, so a received row never reads as sending or failed.
            cv.put(MessageTable.MSG_OUTBOUND_STATUS, Ws.STATUS_SENT);
            cv.put(MessageTable.MSG_SENT_TIME, msg.getTime());
            // The receive time is the local clock, while the sent time is the sender's time taken
            // from the message.
            cv.put(MessageTable.MSG_RECEIVE_TIME, System.currentTimeMillis());
            cv.put(MessageTable.MSG_MEDIA_LENGTH, msg.getLength());
            getContentResolver().insert(MessageTable.CONTENT_URI, cv);
            ChatNotifyUtils.notifyMessage(this, c.accountName, msg);
        } else if (!"hb".equals(type)) {
            L.w(this, "unknown line: " + line);
        }
    }

    /** The connection ended: its unanswered messages failed; it is made again unless it was closed for good. */
    private void onClosed(final Connection c) {
        // Runs on the ending connection's thread. Every row of this account that is still sending
        // is marked failed, since no ack can arrive over a closed socket.
        ContentValues cv = new ContentValues();
        cv.put(MessageTable.MSG_OUTBOUND_STATUS, Ws.STATUS_FAILED);
        getContentResolver().update(MessageTable.CONTENT_URI, cv, "account_name=? AND msg_outbound_status=?",
                new String[] { c.accountName, String.valueOf(Ws.STATUS_SENDING) });
        // reconnect is false after close(false), and the isShutdown check avoids scheduling on the
        // stopped timer after onDestroy.
        if (!c.reconnect || mTimer.isShutdown()) {
            return;
        }
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatService.this) {
                    // Only the connection that is still current is replaced. If login installed
                    // another one in the meantime, this stale reconnect does nothing.
                    if (mConnection == c) {
                        mConnection = new Connection(c.token, c.accountName, c.userId);
                        mConnection.start();
                    }
                }
            }
        }, RECONNECT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Splits at the last colon, so everything before it is the host: "h:8803" gives host "h" and
     * port 8803. A port that is not a number throws NumberFormatException, which Connection.run
     * catches like any connect failure.
     */
    private static InetSocketAddress chatAddress() {
        String address = System.getProperty(PROPERTY_CHAT);
        if (address == null || address.length() == 0) {
            address = DEFAULT_CHAT;
        }
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    /** One connection to the chat server for one login; its thread reads the server's lines. */
    private class Connection extends Thread {
        final String token;
        final String accountName;
        final long userId;
        /**
         * Set by onLine on the login answer and cleared whenever the connection closes.
         * sendMessage and heartbeat read it without a lock, hence volatile.
         */
        volatile boolean loggedIn;
        /** false once closed on purpose (another login, refused token). */
        volatile boolean reconnect = true;
        /**
         * Created unconnected at construction, so other threads can close it at any time. Closing
         * it makes a pending connect or readLine throw, which ends run.
         */
        private final Socket mSocket = new Socket();
        /**
         * Null until the socket is connected. It is set and read under the Connection's lock, so
         * write sees it.
         */
        private Writer mOut;

        Connection(String token, String accountName, long userId) {
            super("chat-connection");
            // As a daemon thread, it does not keep the process alive.
            setDaemon(true);
            this.token = token;
            this.accountName = accountName;
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                mSocket.connect(chatAddress(), CONNECT_TIMEOUT_MS);
                // A read that waits longer than READ_TIMEOUT_MS throws SocketTimeoutException,
                // which ends the loop like a broken connection.
                mSocket.setSoTimeout(READ_TIMEOUT_MS);
                synchronized (this) {
                    mOut = new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8");
                }
                // The login is written on this thread before any reading starts. Sends wait for
                // loggedIn, which only the server's answer sets.
                write(new LoginAction(token));
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
                String line;
                // readLine returns null when the server closes the connection. The loop then ends
                // normally, and the finally block still runs onClosed.
                while ((line = in.readLine()) != null) {
                    try {
                        onLine(this, line);
                    } catch (JSONException e) {
                        L.w(ChatService.this, "bad line: " + line);
                    }
                }
            } catch (Exception e) {
                L.w(ChatService.this, "chat connection: " + e);
            } finally {
                // The finally block runs for every ending (server close, timeout, error, or a
                // close from another thread), so onClosed runs exactly once per Connection.
                loggedIn = false;
                try {
                    mSocket.close();
                } catch (IOException e) {
                }
                onClosed(this);
            }
        }

        /**
         * Synchronized with the mOut assignment in run, so a write from mWriter and the login
         * write on this thread never interleave within a line. It throws when run has not yet
         * opened the stream.
         */
        synchronized void write(MessageOut msg) throws IOException {
            if (mOut == null) {
                throw new IOException("not connected");
            }
            mOut.write(msg.toJson());
            mOut.write('\n');
            mOut.flush();
        }

        /**
         * Sets reconnect before closing the socket, so the read thread's onClosed sees the choice.
         * Close errors are ignored.
         */
        void close(boolean reconnect) {
            this.reconnect = reconnect;
            loggedIn = false;
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
