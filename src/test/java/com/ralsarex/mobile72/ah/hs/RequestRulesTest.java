/*
 * Checks the request layer's shared failure and delivery rules against the in-process test server.
 * The cases are an account whose token the server does not know, a command the server rejects, no
 * network, a task stopped right after it is queued, and listeners that remove themselves while a
 * result is being dispatched. Each test starts the server and takes the Robolectric application in
 * setUp. It then waits for the outcome either through TestServer.await, given a number and the
 * call to run, or through a TestServer.Got holder that the task's callbacks fill.
 */
package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.hs.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.hs.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;
import com.ralsarex.mobile72.ah.hs.task.network.LoginTask;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules every request rests on: expired token, result other than 1, no network, stopTask, dispatch.
 */
@RunWith(AppTestRunner.class)
public class RequestRulesTest {

    /**
     * The application under test, taken again in every setUp so each test uses the instance
     * Robolectric built for it.
     */
    private SchoolApp app;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any task fires, since every test here sends at least one
        // request.
        TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Turns a failed outcome into its exception. It asserts first that the outcome did not
     * succeed, so a successful payload stops at the assertion instead of failing in the
     * RemoteErrorData cast.
     */
    private static Exception error(TestServer.Outcome o) {
        assertFalse(o.ok);
        return ((RemoteErrorData) o.data).getException();
    }

    @Test
    public void unknownTokenGivesTokenExpiresException() throws Exception {
        // Stores a default teacher account carrying a token the server never issued, then syncs
        // the account manager so the next request goes out with that token.
        ContentValues cv = new ContentValues();
        cv.put("account_name", TestServer.TEACHER);
        cv.put("xxt_access_token", "no-such-token");
        cv.put("flag_is_default", 1);
        app.getDataSource().addAccount(cv);
        app.getAccountManager().sync(true);
        // The teacher-class request must be refused on the token and surface as
        // TokenExpiresException through the failed outcome.
        TestServer.Outcome o = TestServer.await(2, () -> app.getTaskManager().getTeacherClass());
        assertTrue(error(o) instanceof TokenExpiresException);
    }

    @Test
    public void resultOtherThanOneGivesSchoolExceptionWithDesc() throws Exception {
        final TestServer.Got<JSONObject> got = new TestServer.Got<>();
        // An anonymous task whose command type the server does not know. onHandleResponse passes
        // the JSON through unchanged, and both callbacks fill the Got holder the test waits on.
        new BaseApiRequestTask<JSONObject>(false, new Bundle()) {
            @Override
            protected String getCommandType() {
                return "nosuchcommand";
            }

            @Override
            protected JSONObject onHandleResponse(JSONObject json) {
                return json;
            }

            @Override
            protected void onSucceed(JSONObject result) {
                got.value = result;
            }

            @Override
            protected void onFailed(Exception e) {
                got.error = e;
            }
        }.execute();
        got.await();
        // The exception's desc must be the server's own message, which names the rejected command,
        // so the description has to travel from the response into SchoolException unchanged.
        assertEquals("不支持的命令：nosuchcommand", ((SchoolException) got.error).getDesc());
    }

    @Test
    public void noNetworkGivesNetworkNotAvaiableException() throws Exception {
        // Clearing the shadow's active network makes the app see no connection, so the version
        // check must fail with NetworkNotAvaiableException instead of reaching the server.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TestServer.Outcome o = TestServer.await(54,
                () -> app.getTaskManager().checkVersionInfo(Utilities.getClientInfo(app)));
        assertTrue(error(o) instanceof NetworkNotAvaiableException);
    }

    @Test
    public void stopTaskStopsARunningAnonymousTask() throws Exception {
        // A one-slot array lets the anonymous listener set a flag that the test reads after the
        // loop.
        final boolean[] delivered = {false};
        TaskManager tm = app.getTaskManager();
        tm.registerDataListener(new TaskManager.DataUpdateListener() {
            @Override
            public void onUpdate(int dataType, BaseData result, boolean succeeded) {
                // Only updates of data type 1 set the flag; any other update through this listener
                // leaves it as it was.
                delivered[0] |= dataType == 1;
            }
        });
        tm.login(TestServer.TEACHER, TestServer.PASSWORD, 0, "robolectric", "35", "0", "2015-05-01 08:00:00");
        // stopTask is called right after login is queued, naming the task by class, so the task is
        // stopped while it is still underway.
        tm.stopTask(LoginTask.class);
        // For 1.5 seconds it sleeps in 20 ms steps, about 75 rounds, and drains the main looper
        // each time. A stopped task that still posted its result would be delivered in that
        // window.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(delivered[0]);
        // the same call, not stopped, is delivered
        assertTrue(TestServer.login(TestServer.TEACHER, TestServer.PASSWORD) != null);
    }

    @Test
    public void listenersThatUnregisterOnTheLoginResultEachGetIt() throws Exception {
        final TaskManager tm = app.getTaskManager();
        // One counter per listener, and each must end at exactly 1.
        final int[] got = new int[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            tm.registerDataListener(new TaskManager.DataUpdateListener() {
                @Override
                public void onUpdate(int dataType, BaseData result, boolean succeeded) {
                    got[n]++;
                    // Unregistering inside onUpdate changes the listener list during dispatch.
                    // Both counters must still reach 1, so one listener's removal must not make
                    // the other be skipped.
                    tm.unregisterDataListener(this);
                }
            });
        }
        // The counters are read immediately after this call, so the login is expected to have
        // dispatched its result to both listeners by the time it returns.
        assertTrue(TestServer.login(TestServer.TEACHER, TestServer.PASSWORD) != null);
        assertEquals(1, got[0]);
        assertEquals(1, got[1]);
    }
}
