package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.SchoolServer;

/**
 * Test helper: starts the replacement school server (stubs/server) in-process on free ports, once
 * per class loader, and points the app at it (system properties school.server and school.chat).
 * Also waits for replies the way the app gets them: the main looper is idled until they are in.
 */
public final class TestServer {

    public static final String TEACHER = "13800000001";
    public static final String PARENT = "13900000001";
    public static final String PASSWORD = "123456";

    private static SchoolServer sServer;

    private TestServer() {
    }

    public static synchronized SchoolServer start() throws IOException {
        if (sServer == null) {
            int chat;
            try (ServerSocket s = new ServerSocket(0)) {
                chat = s.getLocalPort();
            }
            sServer = new SchoolServer(chat).start(0);
        }
        System.setProperty("school.server", "http://127.0.0.1:" + sServer.port());
        System.setProperty("school.chat", "127.0.0.1:" + sServer.chatPort);
        return sServer;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no reply within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** What a TaskManager listener got for one code. */
    public static class Outcome {
        public BaseData data;
        public boolean ok;
    }

    /** Runs the call and waits for the TaskManager result of that code. */
    public static Outcome await(final int code, Runnable call) throws Exception {
        final Outcome[] got = new Outcome[1];
        TaskManager.DataUpdateListener listener = new TaskManager.DataUpdateListener() {
            @Override
            public void onUpdate(int dataType, BaseData result, boolean succeeded) {
                if (dataType == code && got[0] == null) {
                    got[0] = new Outcome();
                    got[0].data = result;
                    got[0].ok = succeeded;
                }
            }
        };
        TaskManager tm = SchoolApp.getInstance().getTaskManager();
        tm.registerDataListener(listener);
        try {
            call.run();
            waitFor(() -> got[0] != null);
        } finally {
            tm.unregisterDataListener(listener);
        }
        return got[0];
    }

    /** Logs in through TaskManager.login as the login screen does (code 1); null when it fails. */
    public static LoginResult login(final String name, final String password) throws Exception {
        Outcome o = await(1, () -> SchoolApp.getInstance().getTaskManager().login(name, password, 0,
                "robolectric", "35", "000000000000000", "2015-05-01 08:00:00"));
        return o.ok ? (LoginResult) o.data : null;
    }

    /** Writes the account row as LoginActivity.onLoginSucceed does and makes it the current account. */
    public static void saveAccount(String name, LoginResult r) {
        SchoolApp app = SchoolApp.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("account_name", name);
        cv.put("account_password", "");
        cv.put("remember", 0);
        cv.put("user_name", r.getName());
        cv.put("user_type", r.getType());
        cv.put("sign", r.getSign());
        cv.put("xxt_access_token", r.getAccessToken());
        cv.put("flag_is_default", 1);
        cv.put("last_login_date", System.currentTimeMillis());
        if (r.getType() == 3) {
            cv.put("current_class_id", r.getParentClassList().get(0).getClassId());
            cv.put("current_class_name", r.getParentClassList().get(0).getClassName());
            cv.put("user_id", r.getParentClassList().get(0).getChildId());
            app.getDataSource().insertParentClass(name, r.getParentClassList());
        } else {
            cv.put("current_class_id", r.getClassId());
            cv.put("current_class_name", r.getClassName());
            cv.put("user_id", r.getId());
        }
        app.getDataSource().clearDefaultAccount();
        app.getDataSource().addAccount(cv);
        app.getAccountManager().sync(true);
    }

    /** Holds what a directly run task delivered. */
    public static class Got<T> {
        public T value;
        public Exception error;

        public Got<T> await() throws Exception {
            waitFor(() -> value != null || error != null);
            return this;
        }
    }
}
