/*
 * Walks the app's start from the launcher entry through the splash's version check, the guide and
 * the login, against a TestServer whose version record a test may change and tearDown puts back.
 * The helpers open screens through Robolectric controllers, destroying finished ones first, and
 * follow the next started activity by moving the main looper's clock in 100 ms steps until one
 * appears. Login state lives in the account manager, the data source's stored accounts and the
 * "xxt_sh" preferences, so tests reach a next start by changing those and launching again. Chat
 * services built for binding are kept and destroyed after each test.
 */
package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.GuideActivity;
import com.ralsarex.mobile72.ah.hs.activity.LoginActivity;
import com.ralsarex.mobile72.ah.hs.activity.SplashActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.im.ChatService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The start of issue 12 from the launcher, as a user goes through it: the splash's version check
 * (optional and forced update), the first-run guide, the login (teacher and parent, wrong password,
 * remembered accounts, auto-login on the next start); then the rules: auto-login only with a
 * remembered password, the guide only on the first start of a version, logout back to the login.
 */
@RunWith(AppTestRunner.class)
public class StartScreensTest {

    static SchoolServer server;
    static SchoolApp app;
    /**
     * The server's own version object; tests overwrite latest, min or url in it and tearDown
     * writes the saved values back.
     */
    JsonObject version;
    String latest, min, url;
    /**
     * Chat services built by chatService, destroyed in tearDown so no connection outlives its
     * test.
     */
    final List<ServiceController<ChatService>> services = new ArrayList<>();
    /** The screens opened; a finished one is destroyed as Android would, so it stops listening. */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        version = server.data.root.getAsJsonObject("version");
        latest = version.get("latest").getAsString();
        min = version.get("min").getAsString();
        url = version.get("url").getAsString();
        // The list is static, so controllers from the previous test are dropped here.
        screens.clear();
        // a login screen started in auto mode and never shown would leave its static mode behind
        Field f = LoginActivity.class.getDeclaredField("FROM_ACTION");
        f.setAccessible(true);
        f.set(null, LoginActivity.ACTION_DEFAULT);
    }

    @After
    public void tearDown() {
        // Writing into the same object undoes edits such as min 1.5 or a missing-file url before
        // the next test.
        version.addProperty("latest", latest);
        version.addProperty("min", min);
        version.addProperty("url", url);
        for (ServiceController<ChatService> s : services) {
            s.destroy();
        }
    }

    // ---- what a user does

    /** The launcher's tap on the icon: the MAIN/LAUNCHER activity as the package manager resolves it. */
    static SplashActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first match is taken, and the assertion checks it is SplashActivity, so a change to
        // the launcher entry fails here.
        ResolveInfo ri = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // Setting the class makes the intent explicit, as the launcher's is.
        main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);
        return open(SplashActivity.class, main);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // A copy is iterated because finished controllers are removed from the list inside the
        // loop.
        for (ActivityController<? extends Activity> s : new ArrayList<>(screens)) {
            if (s.get().isFinishing()) {
                // Pausing, stopping and destroying run the lifecycle a finished screen goes
                // through before the next one opens.
                s.pause().stop().destroy();
                screens.remove(s);
            }
        }
        // Unlike the message tests' open, no idle runs here; callers move the clock themselves.
        ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
        screens.add(s);
        return s.get();
    }

    static void idle(int seconds) {
        // Moves the main looper's clock on by the given seconds, running delayed work that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen the app started (null when none). */
    static Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits (on the app's clock too) for the next screen started, checks it is c and opens it. */
    static <T extends Activity> T follow(Class<T> c) throws Exception {
        Intent[] got = new Intent[1];
        TestServer.waitFor(() -> {
            // Each try moves the clock 100 ms so delayed starts come due; the intent read is
            // consumed, so the next call sees the start after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (got[0] = next()) != null;
        });
        Intent i = got[0];
        // A start of any other screen fails here instead of being opened as c.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    static Dialog waitForDialog() throws Exception {
        // The latest dialog must be showing, not only created.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat service as Android connects it when the app binds it. */
    ChatService chatService() {
        ServiceController<ChatService> s = Robolectric.buildService(ChatService.class).create();
        services.add(s);
        // Robolectric hands this binder to a bindService call for the ChatService component, so
        // the app's binding reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                s.get().onBind(new Intent(app, ChatService.class)));
        return s.get();
    }

    static boolean chatLoggedIn(ChatService s) throws Exception {
        // Reads the private connection by reflection; no connection yet counts as not logged in.
        Field f = ChatService.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        Object c = f.get(s);
        if (c == null) {
            return false;
        }
        // The lookup is on the connection's runtime class, so loggedIn must be declared on that
        // class itself.
        Field l = c.getClass().getDeclaredField("loggedIn");
        l.setAccessible(true);
        return (Boolean) l.get(c);
    }

    static Account account(String name) {
        // Linear search over the stored accounts by name; null when none matches.
        for (Account a : app.getDataSource().getAccounts()) {
            if (a.getAccountName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    static int groups(String name) {
        // count(*) always yields one row, so moveToFirst succeeds even for an unknown name, which
        // reads 0; try-with-resources closes the cursor.
        try (Cursor c = app.getDataSource().getDb().getReadableDatabase().rawQuery(
                "select count(*) from clazzwork_contact_group where account_name=?", new String[] {name})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Logs in on the login screen and returns the intent of the main screen it opened. */
    LoginActivity logIn(String name, String password, boolean remember) throws Exception {
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(a, R.id.input_username, name);
        type(a, R.id.input_password, password);
        ((android.widget.CheckBox) a.findViewById(R.id.remeber_password_checkbox)).setChecked(remember);
        // The checkbox is set both ways, so no remembered state from an earlier login carries
        // over; the method returns right after the click, and callers wait on isFinishing because
        // the request runs in the background.
        click(a, R.id.login);
        return a;
    }

    // ---- the jobs

    @Test
    public void firstStartChecksTheVersionShowsTheGuideThenTheLogin() throws Exception {
        // With the seeded version data the splash offers the optional update, whose second button
        // cancels.
        SplashActivity splash = launch();
        Dialog d = waitForDialog();
        assertEquals("版本更新", text(d, R.id.dialog_title));
        assertTrue(text(d, R.id.dialog_content_message_text).startsWith("发现新版本，是否更新？"));
        assertEquals("取消", text(d, R.id.dialog_button2));
        d.findViewById(R.id.dialog_button2).performClick();
        // One second on the app's clock lets the splash act on the cancel and finish.
        idle(1);
        assertTrue(splash.isFinishing());
        // getBoolean falls back to true here, so the check passes only if the splash stored false
        // under key "1".
        assertFalse(app.getSharedPreferences("xxt_sh", Context.MODE_PRIVATE).getBoolean("1", true));

        GuideActivity guide = follow(GuideActivity.class);
        // The guide's first page is the first child of the scroll layout, and its label the first
        // child of that page.
        assertEquals("家校互动", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                guide.findViewById(R.id.ScrollLayout)).getChildAt(0)).getChildAt(0)).getText().toString());
        click(guide, R.id.startBtn);
        assertTrue(guide.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("", field(login, R.id.input_username));
        // Two seconds on the clock with no stored account must start nothing more.
        idle(2);
        assertNull("no account: nothing to log in with", next());
    }

    @Test
    public void forcedUpdateOffersUpdateOrExitAndUpdateDownloadsAndInstalls() throws Exception {
        // A min of 1.5 turns the offer into the forced one, as the dialog text checked next shows.
        version.addProperty("min", "1.5");
        SplashActivity splash = launch();
        Dialog d = waitForDialog();
        assertTrue(text(d, R.id.dialog_content_message_text).startsWith("发现新版本，需要更新后才能继续使用"));
        assertEquals("退出", text(d, R.id.dialog_button2));
        // The check passes only if the dialog is not both showing and cancelable; it is showing,
        // so it must not be cancelable.
        assertFalse(d.isShowing() && shadowOf(d).isCancelable());
        d.findViewById(R.id.dialog_button1).performClick();
        TestServer.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded file is offered to the installer as an ACTION_VIEW with the package
        // archive MIME type.
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("school-2.1.0.apk", apk.getName());
        assertTrue(apk.length() > 0);
        assertFalse("an update does not go on to the login", splash.isFinishing());

        // A second launch gets the same forced dialog, and its exit button finishes the splash.
        SplashActivity again = launch();
        d = waitForDialog();
        d.findViewById(R.id.dialog_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aFailedOrCancelledOptionalUpdateDownloadGoesOn() throws Exception {
        // the file is not there: the update is offered again, and its cancel goes on to the guide
        version.addProperty("url", "/download/school-none.apk");
        launch();
        waitForDialog().findViewById(R.id.dialog_button1).performClick();
        TestServer.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        waitForDialog().findViewById(R.id.dialog_button2).performClick();
        follow(GuideActivity.class);

        // the user cancels the download while it runs: on to the login
        try (ServerSocket slow = new ServerSocket(0)) {
            slow.setSoTimeout(10000);
            version.addProperty("url", "http://127.0.0.1:" + slow.getLocalPort() + "/school-2.1.0.apk");
            launch();
            waitForDialog().findViewById(R.id.dialog_button1).performClick();
            try (Socket s = slow.accept()) {
                // The response promises 2 bytes but sends 1, so the download stays in progress
                // with its progress dialog up.
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\n1".getBytes());
                s.getOutputStream().flush();
                // Once the progress dialog shows, its negative button is pressed to cancel the
                // running download.
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The second byte is written only after the cancel; then the socket closes.
                s.getOutputStream().write('2');
            }
            // A cancelled download goes on to the login.
            follow(LoginActivity.class);
        }
    }

    @Test
    public void teacherLogsInAfterEmptyFieldsAndAWrongPassword() throws Exception {
        // The chat service is wired before login so the app's bind reaches this instance.
        ChatService chat = chatService();
        LoginActivity a = logIn(TestServer.TEACHER, "", false);
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_password, "wrong");
        click(a, R.id.login);
        TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password opens no screen.
        assertNull(next());

        type(a, R.id.input_password, TestServer.PASSWORD);
        click(a, R.id.login);
        TestServer.waitFor(a::isFinishing);
        Intent main = next();
        assertEquals("com.ralsarex.mobile72.ah.hs.activity.MainActivity", main.getComponent().getClassName());
        // The main screen is started with the login extra set to true.
        assertTrue(main.getBooleanExtra("login", false));
        assertEquals("张老师", app.getAccountManager().getAccount().getUserName());
        // The teacher account logs in with user type 1.
        assertEquals(1, app.getAccountManager().getAccount().getUserType());
        // the work-group login, the group sync and the chat login go on behind the main screen
        TestServer.waitFor(() -> app.getAccountManager().getAccount().getimAccessToken() != null
                && groups(TestServer.TEACHER) > 0 && chatLoggedIn(chat));
        // Without remember, the stored account keeps an empty password.
        assertEquals("", account(TestServer.TEACHER).getAccountPassword());
    }

    @Test
    public void parentRemembersThePasswordAndIsLoggedInOnTheNextStart() throws Exception {
        LoginActivity a = logIn(TestServer.PARENT, TestServer.PASSWORD, true);
        TestServer.waitFor(a::isFinishing);
        // The main screen's start is read only to consume it, so later follow calls see the start
        // after it.
        next();
        assertEquals(3, app.getAccountManager().getAccount().getUserType());
        TestServer.waitFor(() -> groups(TestServer.PARENT) > 0);
        // Storing false under key "1" and setting latest to 1.0 make the next launch skip both the
        // guide and the update dialog.
        app.getSharedPreferences("xxt_sh", Context.MODE_PRIVATE).edit().putBoolean("1", false).commit();
        version.addProperty("latest", "1.0");

        launch();
        idle(1);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(TestServer.PARENT, field(login, R.id.input_username));
        // The remembered name and password are filled into the fields.
        assertEquals(TestServer.PASSWORD, field(login, R.id.input_password));
        // The login then runs by itself after a second on the clock and opens the main screen.
        idle(1);
        TestServer.waitFor(login::isFinishing);
        assertEquals("com.ralsarex.mobile72.ah.hs.activity.MainActivity", next().getComponent().getClassName());
    }

    @Test
    public void rememberedAccountsFillTheFieldsAndAreDeleted() throws Exception {
        // The teacher's password is remembered, the parent's is not, and each login waits for its
        // group sync.
        TestServer.waitFor(logIn(TestServer.TEACHER, TestServer.PASSWORD, true)::isFinishing);
        TestServer.waitFor(() -> groups(TestServer.TEACHER) > 0);
        TestServer.waitFor(logIn(TestServer.PARENT, TestServer.PASSWORD, false)::isFinishing);
        TestServer.waitFor(() -> groups(TestServer.PARENT) > 0);
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The last account used fills the name; its password is empty because it was not
        // remembered.
        assertEquals(TestServer.PARENT, field(a, R.id.input_username));
        assertEquals("", field(a, R.id.input_password));

        click(a, R.id.show_history_accounts);
        ListPopupWindow popup = popup(a);
        assertTrue(popup.isShowing());
        assertEquals(2, popup.getListView().getAdapter().getCount());
        // The popup order is not assumed: the teacher's index is found from the adapter item.
        int teacher = TestServer.TEACHER.equals(account(popup, 0)) ? 0 : 1;
        popup.performItemClick(teacher);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestServer.TEACHER, field(a, R.id.input_username));
        assertEquals(TestServer.PASSWORD, field(a, R.id.input_password));
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.remeber_password_checkbox)).isChecked());

        click(a, R.id.show_history_accounts);
        // With two rows, 1 - teacher is the parent's; its delete button removes that stored
        // account and closes the popup.
        android.view.View row = popup(a).getListView().getChildAt(1 - teacher);
        row.findViewById(R.id.delete_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(account(TestServer.PARENT));
        assertNotNull(account(TestServer.TEACHER));
        assertFalse(popup(a).isShowing());
        click(a, R.id.show_history_accounts);
        assertEquals(1, popup(a).getListView().getAdapter().getCount());
    }

    static ListPopupWindow popup(LoginActivity a) throws Exception {
        // Reads the screen's private popup field by reflection.
        Field f = LoginActivity.class.getDeclaredField("mPopWindow");
        f.setAccessible(true);
        return (ListPopupWindow) f.get(a);
    }

    static String account(ListPopupWindow p, int i) {
        // The popup adapter's items are Account objects.
        return ((Account) p.getListView().getAdapter().getItem(i)).getAccountName();
    }

    // ---- the rules

    @Test
    public void autoLoginOnlyWithARememberedPassword() throws Exception {
        // The password is not remembered this time.
        TestServer.waitFor(logIn(TestServer.TEACHER, TestServer.PASSWORD, false)::isFinishing);
        next();
        app.getSharedPreferences("xxt_sh", Context.MODE_PRIVATE).edit().putBoolean("1", false).commit();
        version.addProperty("latest", "1.0");
        launch();
        LoginActivity a = follow(LoginActivity.class);
        assertEquals(TestServer.TEACHER, field(a, R.id.input_username));
        // Two seconds on the clock pass without the login finishing or starting anything, unlike
        // with a remembered password.
        idle(2);
        assertFalse(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void theGuideShowsOnlyOnTheFirstStartOfAVersion() throws Exception {
        // With latest 1.0 no update dialog holds up the splash.
        version.addProperty("latest", "1.0");
        launch();
        idle(1);
        follow(GuideActivity.class);
        // The second start goes to the login because the first one stored its flag.
        launch();
        idle(1);
        follow(LoginActivity.class);
        // another version's first start shows it again
        app.getSharedPreferences("xxt_sh", Context.MODE_PRIVATE).edit().remove("1").commit();
        launch();
        idle(1);
        follow(GuideActivity.class);
    }

    @Test
    public void anExpiredTokenGoesBackToTheLogin() throws Exception {
        TestServer.waitFor(logIn(TestServer.TEACHER, TestServer.PASSWORD, false)::isFinishing);
        next();
        // The server's tokens for 1001 are dropped, so the next request with the current token
        // fails.
        server.data.dropTokens(1001);
        // The password change screen serves to send one request that needs the token.
        com.ralsarex.mobile72.ah.hs.activity.ChangePasswordActivity info = open(
                com.ralsarex.mobile72.ah.hs.activity.ChangePasswordActivity.class,
                new Intent(app, com.ralsarex.mobile72.ah.hs.activity.ChangePasswordActivity.class));
        type(info, R.id.input_old_pwd, TestServer.PASSWORD);
        type(info, R.id.input_first_pwd, "change789");
        type(info, R.id.input_second_pwd, "change789");
        click(info, R.id.title_right_btn);
        // the progress dialog shows first; the relogin dialog follows the reply
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1) != null
                && "重新登录".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_button1)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The relogin button must finish the current screen and open the login.
        d.findViewById(R.id.dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        // The login screen keeps the teacher's name.
        assertEquals(TestServer.TEACHER, field(login, R.id.input_username));
    }

    @Test
    public void logoutGoesBackToTheLoginWithoutAutoLogin() throws Exception {
        TestServer.waitFor(logIn(TestServer.TEACHER, TestServer.PASSWORD, true)::isFinishing);
        next();
        com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity set =
                open(com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity.class,
                        new Intent(app, com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity.class));
        // logout is called directly with the settings screen; it must finish that screen, clear
        // the current account and open the login.
        app.logout(set);
        assertTrue(set.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        assertNull(app.getAccountManager().getAccount());
        assertEquals(TestServer.TEACHER, field(login, R.id.input_username));
        // Two seconds pass with no start even though the password was remembered.
        idle(2);
        assertNull("no auto-login after a logout", next());
    }
}
