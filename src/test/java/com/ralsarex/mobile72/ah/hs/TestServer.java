/*
 * Starts one SchoolServer that all tests in the class loader share, and gives the tests ways to
 * reach the app as it runs: opening activities, reading texts, and logging in through the app's
 * own TaskManager and tasks. Every wait goes through waitFor, which idles the main looper in a
 * loop, because the app delivers replies by posting to the main thread. await and Got build on it
 * to catch the single result of a listener code or of a directly run task. The login helpers then
 * write the account row the way the login screen does and sync the AccountManager, so screens
 * opened later see that account as current.
 */
package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.LoginTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.SchoolServer;

/**
 * Test helper: starts the replacement school server (stubs/server) in-process on free ports, once
 * per class loader, and points the app at it (system properties school.server and school.chat).
 * Also waits for replies the way the app gets them: the main looper is idled until they are in.
 */
public final class TestServer {

    /**
     * Account names and password that the tests log in with; StartTourTest uses TEACHER and
     * PASSWORD for the seeded teacher.
     */
    public static final String TEACHER = "13800000001";
    public static final String PARENT = "13900000001";
    public static final String PASSWORD = "123456";

    /**
     * Set once and kept for the life of the class loader; start is synchronized, so concurrent
     * callers cannot create two servers.
     */
    private static SchoolServer sServer;

    private TestServer() {
    }

    public static synchronized SchoolServer start() throws IOException {
        if (sServer == null) {
            int chat;
            // Binding port 0 makes the system pick a free port; the socket is closed straight away
            // so the chat listener can take that port.
            try (ServerSocket s = new ServerSocket(0)) {
                chat = s.getLocalPort();
            }
            // The HTTP side is started on port 0, and its actual port is read back through port()
            // below.
            sServer = new SchoolServer(chat).start(0);
        }
        // The properties are set on every call, including when the server is already running.
        System.setProperty("school.server", "http://127.0.0.1:" + sServer.port());
        System.setProperty("school.chat", "127.0.0.1:" + sServer.chatPort);
        return sServer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen started by this intent and shown (created, started, resumed). */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is in real time, not looper time; the condition is checked after each idle, so
        // a condition that already holds returns after one pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("no reply within 10 s");
            }
            // The short sleep gives network threads time to post their replies before the next
            // idle.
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
        // One-element array so the anonymous listener can hand its result to the lambda and to the
        // return.
        final Outcome[] got = new Outcome[1];
        TaskManager.DataUpdateListener listener = new TaskManager.DataUpdateListener() {
            @Override
            public void onUpdate(int dataType, BaseData result, boolean succeeded) {
                // Keeps only the first update for this code; later updates for the same code, and
                // updates for every other code, are ignored.
                if (dataType == code && got[0] == null) {
                    got[0] = new Outcome();
                    got[0].data = result;
                    got[0].ok = succeeded;
                }
            }
        };
        TaskManager tm = SchoolApp.getInstance().getTaskManager();
        // Registered before the call runs so that a reply arriving quickly is not missed.
        tm.registerDataListener(listener);
        try {
            call.run();
            waitFor(() -> got[0] != null);
        } finally {
            // Unregistered even when waitFor fails, so no listener from one test is left on the
            // shared TaskManager.
            tm.unregisterDataListener(listener);
        }
        return got[0];
    }

    /** Logs in through TaskManager.login as the login screen does (code 1); null when it fails. */
    public static LoginResult login(final String name, final String password) throws Exception {
        // The arguments after the password are fixed values the login call needs besides name and
        // password.
        Outcome o = await(1, () -> SchoolApp.getInstance().getTaskManager().login(name, password, 0,
                "robolectric", "35", "000000000000000", "2015-05-01 08:00:00"));
        // The cast assumes that a successful code-1 update carries a LoginResult.
        return o.ok ? (LoginResult) o.data : null;
    }

    /** The main login, then the account row saved: the account is the current one. */
    public static void logIn(String name) throws Exception {
        // Always logs in with PASSWORD; saveAccount reads the result's fields, so it needs the
        // login to have succeeded.
        saveAccount(name, login(name, PASSWORD));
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
        // Together with clearDefaultAccount below, this leaves the new row as the only default
        // account.
        cv.put("flag_is_default", 1);
        cv.put("last_login_date", System.currentTimeMillis());
        // For user type 3, the class and user id come from the first entry of getParentClassList,
        // so that list must not be empty; the whole list is stored as well. Any other type takes
        // them from the result itself.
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
        // The old default is cleared before the new row is added, so there is never more than one
        // flagged row.
        app.getDataSource().clearDefaultAccount();
        app.getDataSource().addAccount(cv);
        // Makes the AccountManager reload, so the saved row becomes the current account.
        app.getAccountManager().sync(true);
    }

    /** LoginActivity.loginClassWork: the work-group login, its token and id saved on the account row. */
    public static com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult workGroupLogin(String account,
            String userid) throws Exception {
        final Got<com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult> login = new Got<>();
        // The anonymous subclass stores whichever callback fires in the holder, and Got.await then
        // waits for it.
        new LoginTask(RequestUtils.createLoginClazzWorkParams(userid)) {
            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult r) {
                login.value = r;
            }

            @Override
            protected void onFailed(Exception e) {
                login.error = e;
            }
        }.execute();
        // Fails the test with the task's exception if the task reported one.
        assertNull(login.await().error);
        SchoolApp app = SchoolApp.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("im_token", login.value.token);
        cv.put("im_id", login.value.shequUser.id);
        // Updates only the row whose account_name matches, so the account must already be saved,
        // for example by logIn; with no match nothing changes.
        app.getDataSource().getDb().update("account", cv, "account_name =?", new String[] {account});
        // Makes the AccountManager reload, so the new token and id are visible to the app.
        app.getAccountManager().sync(true);
        return login.value;
    }

    /** GetGroupTask, which LoginActivity runs after the work-group login. */
    public static CommonRet<List<ClazzWorkContactGroup>> workGroups() throws Exception {
        final Got<CommonRet<List<ClazzWorkContactGroup>>> got = new Got<>();
        new GetGroupTask(RequestUtils.createGetGroupParams("", "0", "")) {
            @Override
            protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
                got.value = data;
            }

            @Override
            protected void onFailed(Exception e) {
                got.error = e;
            }
        }.execute();
        assertNull(got.await().error);
        return got.value;
    }

    /** Holds what a directly run task delivered. */
    public static class Got<T> {
        /**
         * Written by the task callbacks and read by await's condition. A success that delivers
         * null leaves both fields null, so await keeps waiting until waitFor fails.
         */
        public T value;
        public Exception error;

        public Got<T> await() throws Exception {
            waitFor(() -> value != null || error != null);
            return this;
        }
    }
}
