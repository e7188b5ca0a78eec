/*
 * Robolectric tests that drive the account and settings screens as a user would. Each test opens
 * real activities, clicks and types through the static helpers, and checks toasts, dialog texts
 * and the server's stored data. setUp starts the test server and fills the static server and app
 * fields that the helpers and AccountScreensRulesTest read. restore resets both users' passwords,
 * since several tests change them. When a screen starts another, the test reads the started intent
 * from the shadow and builds the next activity with it. Results go back only when a test calls
 * receiveResult. Tests that change seed values or server handlers put them back in finally blocks.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.ah.hs.activity.AboutUsActivity;
import com.ralsarex.mobile72.ah.hs.activity.ChangePasswordActivity;
import com.ralsarex.mobile72.ah.hs.activity.MipcaActivityCapture;
import com.ralsarex.mobile72.ah.hs.activity.NewNoticeActivity;
import com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity;
import com.ralsarex.mobile72.ah.hs.activity.ResetPasswordActivity;
import com.ralsarex.mobile72.ah.hs.activity.SendFeedBookActivity;
import com.ralsarex.mobile72.ah.hs.activity.SendPhotoActivity;
import com.ralsarex.mobile72.ah.hs.activity.UserInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.UserSetActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.data.TeacherClass;
import com.ralsarex.mobile72.ah.hs.task.PullService;
import com.ralsarex.mobile72.ah.hs.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ServerUrl;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.widget.SlidButton;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.SchoolServer;

/**
 * The account and settings jobs of issue 3, each through its real screens as a user works them:
 * reset and change the password, the profile and the avatar, the title bar, About, feedback,
 * the personal settings and the PullService run.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {

    /**
     * Static so the helpers and the rules test reach the same server and application; both are
     * assigned again in every setUp.
     */
    static SchoolServer server;
    static SchoolApp app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        // a process singleton that keeps its first Context: give it this test's application
        Field f = SmsCountUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the field makes the next SmsCountUtils.getinstance build a fresh instance bound
        // to this test's application.
        f.set(null, null);
        // Every test starts with phone visibility off; the personal settings test relies on this
        // when its first switch click turns it on.
        SchoolApp.IS_PUBLIC = false;
    }

    @After
    public void restore() {
        // Loops over both logins because either test user's password may have been changed.
        for (String login : new String[] {TestServer.TEACHER, TestServer.PARENT}) {
            // Stored as Data.md5 of the plain password, so TestServer.login with PASSWORD succeeds
            // again in the next test.
            server.data.userByLogin(login).addProperty("password", Data.md5(TestServer.PASSWORD));
        }
    }

    // ---- what a user does on a screen

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and are attached before the test touches them.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T extends Activity> T open(Class<T> c) {
        // A plain intent for c with no extras.
        return open(c, new Intent(app, c));
    }

    static void click(Activity a, int id) {
        // Throws a NullPointerException if the id is not in the activity's layout.
        a.findViewById(id).performClick();
        // Runs only what the click posted to the main looper; replies that come back on other
        // threads are waited for separately with TestServer.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing is clicked and the looper is not run.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The intent of the screen the activity started last (for a result when it asked for one). */
    static Intent started(Activity a) {
        // Reading the entry removes it from the shadow's list, so each started screen can be read
        // once. A second call returns another entry, or fails when none is left.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** A row of the title bar's "more" menu, after opening it with the button. */
    static void moreMenu(Activity a, int row) throws Exception {
        click(a, R.id.title_more_button);
        // mPopWindow is a private field of DecorTitleActivity; reflection gets the popup the
        // button opened, so one of its rows can be clicked by index.
        Field f = DecorTitleActivity.class.getDeclaredField("mPopWindow");
        f.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) f.get(a);
        assertTrue(popup.isShowing());
        // Rows as the title bar test shows them: 0 profile, 1 settings, 2 logout, 3 about.
        popup.performItemClick(row);
        // The row's click may post work, so the looper is run before the caller checks what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(Dialog d, int id) {
        // Throws a NullPointerException if the id is not in the dialog's layout.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ---- the jobs

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        ResetPasswordActivity a = open(ResetPasswordActivity.class);
        assertEquals("找回密码", text(a, R.id.title_info));
        // With an empty username the screen refuses before any request, so the toast is there
        // right after the click.
        click(a, R.id.get_verification_code_btn);
        assertEquals("用户名不能为空", toast());

        type(a, R.id.input_username, TestServer.TEACHER);
        click(a, R.id.get_verification_code_btn);
        // Once the server has sent the code, the button is disabled and counts down 30 seconds.
        TestServer.waitFor(() -> !a.findViewById(R.id.get_verification_code_btn).isEnabled());
        assertEquals("30秒后重新获取", text(a, R.id.get_verification_code_btn));
        assertEquals("验证码已发送，请注意查收短信",
                dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_content_message_text));
        // The code is read from the server's vcodes row, the way a user would read it from the
        // text message.
        String code = server.data.find("vcodes", "username", TestServer.TEACHER).get("code").getAsString();

        click(a, R.id.title_right_btn);
        assertEquals("验证码不能为空", toast());
        // One extra digit makes a code that cannot match, so the server refuses it while the other
        // fields are valid.
        type(a, R.id.input_varification_code, code + "9");
        type(a, R.id.input_new_password, "reset789");
        type(a, R.id.input_conform_new_password, "reset789");
        click(a, R.id.title_right_btn);
        TestServer.waitFor(() -> "验证码错误".equals(toast()));

        type(a, R.id.input_varification_code, code);
        click(a, R.id.title_right_btn);
        // The screen finishes only after the server accepts the reset.
        TestServer.waitFor(a::isFinishing);
        assertEquals("密码重置成功", toast());
        // TestServer.login returns null for a refused login; the old password must no longer work.
        assertNull(TestServer.login(TestServer.TEACHER, TestServer.PASSWORD));
        assertNotNull(TestServer.login(TestServer.TEACHER, "reset789"));
    }

    @Test
    public void changePasswordFromTheSettingsThenLogIn() throws Exception {
        logIn(TestServer.TEACHER);
        PersonalSetActivity set = open(PersonalSetActivity.class);
        click(set, R.id.set_modify_pass);
        ChangePasswordActivity a = open(ChangePasswordActivity.class, started(set));
        type(a, R.id.input_old_pwd, TestServer.PASSWORD);
        type(a, R.id.input_first_pwd, "change789");
        // The two new passwords differ by one character, so the screen refuses locally with a
        // toast and no wait is needed.
        type(a, R.id.input_second_pwd, "change780");
        click(a, R.id.title_right_btn);
        assertEquals("两次密码不一致！", toast());

        type(a, R.id.input_second_pwd, "change789");
        click(a, R.id.title_right_btn);
        TestServer.waitFor(a::isFinishing);
        assertEquals("修改密码成功", toast());
        assertNotNull(TestServer.login(TestServer.TEACHER, "change789"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsNameAndClassesThenTheNewAvatar() throws Exception {
        logIn(TestServer.TEACHER);
        UserInfoActivity a = open(UserInfoActivity.class);
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        // the class list was never synced: getgroupinfo, stored, then shown
        TestServer.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 1);
        assertEquals("张老师", text(a, R.id.name_tv));
        assertEquals("男", text(a, R.id.sex));
        assertEquals("一中", text(a, R.id.school));
        assertEquals("高一", text(a, R.id.grade));
        // The synced class was also stored in the account.
        assertEquals(1, app.getAccountManager().getAccount().getTeacherClass().length);

        // tap the avatar, choose the gallery: SendPhotoActivity's avatar mode
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, R.id.photo);
        // Item 1 of the choice dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent avatar = started(a);
        assertEquals(SendPhotoActivity.class.getName(),
                app.getPackageManager().resolveActivity(avatar, 0).activityInfo.name);
        // The avatar intent was resolved by action; setClass makes the built activity
        // SendPhotoActivity itself.
        SendPhotoActivity send = open(SendPhotoActivity.class, avatar.setClass(app, SendPhotoActivity.class));
        // the gallery returns a picture, the crop screen returns it cut ("return-data"): all red
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        Intent pick = started(send);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started(send);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // A 240 by 240 all-red picture stands for the cropped result; the final check looks for
        // red at the centre of the profile photo.
        Bitmap red = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
        click(send, R.id.title_right_btn);
        TestServer.waitFor(send::isFinishing);
        assertEquals("上传成功", toast());

        // The bytes the client wrote to avatar.jpg must equal what the server serves at user
        // 1001's small avatar URL, so the server stored exactly that file.
        byte[] uploaded = Files.readAllBytes(new File(FileUtil.PHOTO, "avatar.jpg").toPath());
        String url = ServerUrl.map(AvatarUrlUtils.getSmallAvatarUrl(1001));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(uploaded, in.readAllBytes()));
        }
        // the profile heard the upload (code 58) and loads its avatar URL again: now the red picture
        ImageView photo = (ImageView) a.findViewById(R.id.photo);
        TestServer.waitFor(() -> {
            Drawable d = photo.getDrawable();
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // The centre pixel is sampled with wide limits (red above 200, green and blue below
            // 60), because JPEG compression shifts the exact colour.
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
        });
    }

    @Test
    public void titleBarBackMoreMenuAndLogout() throws Exception {
        logIn(TestServer.TEACHER);
        UserInfoActivity a = open(UserInfoActivity.class);
        assertEquals("个人信息", text(a, R.id.title_info));
        // the profile's class sync is in before the user goes on
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        // Waits for the class sync before going on, so its reply cannot land after the logout
        // below.
        TestServer.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 1);
        click(a, R.id.title_plus_button);
        // The plus button opens the scanner screen.
        assertEquals(MipcaActivityCapture.class.getName(), started(a).getComponent().getClassName());
        moreMenu(a, 0);
        assertEquals(UserInfoActivity.class.getName(), started(a).getComponent().getClassName());
        moreMenu(a, 1);
        assertEquals(PersonalSetActivity.class.getName(), started(a).getComponent().getClassName());
        moreMenu(a, 3);
        assertEquals(AboutUsActivity.class.getName(), started(a).getComponent().getClassName());

        moreMenu(a, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要注销当前账号吗？", dialogText(confirm, R.id.dialog_content_message_text));
        // Button 1 confirms the logout: the account is cleared and the profile finishes.
        confirm.findViewById(R.id.dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getAccountManager().getAccount());
        assertTrue(a.isFinishing());

        // Logs in again because the logout cleared the account.
        logIn(TestServer.TEACHER);
        PersonalSetActivity set = open(PersonalSetActivity.class);
        // The title bar's left button just finishes the screen.
        click(set, R.id.title_left);
        assertTrue(set.isFinishing());
    }

    @Test
    public void aboutChecksForUpdateAndOpensFeedback() throws Exception {
        logIn(TestServer.TEACHER);
        AboutUsActivity a = open(AboutUsActivity.class);
        click(a, R.id.about_checkupdate);
        // Waits until the update dialog's message contains the release notes of the seed's latest
        // version.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_message_text) != null
                && dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_content_message_text).contains("新增班级相册"));
        // Button 2 closes the optional update dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();

        JsonObject version = server.data.root.getAsJsonObject("version");
        String latest = version.get("latest").getAsString();
        // With the latest version at 1.0, nothing is newer than the client, so a toast is shown
        // instead of a dialog; the finally block restores the seed value.
        version.addProperty("latest", "1.0");
        try {
            click(a, R.id.about_checkupdate);
            TestServer.waitFor(() -> "当前已是最新版本".equals(toast()));
        } finally {
            version.addProperty("latest", latest);
        }
        // The feedback row of About starts SendFeedBookActivity.
        click(a, R.id.about_feedbook);
        assertEquals(SendFeedBookActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        logIn(TestServer.TEACHER);
        SendFeedBookActivity a = open(SendFeedBookActivity.class);
        // The count before is also the index where the new feedback row lands.
        int before = server.data.list("feedbacks").size();
        click(a, R.id.title_right_btn);
        // An empty send has nothing to wait for, so the test sleeps 200 ms and runs the looper,
        // then checks that nothing was stored and the screen stayed open.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.data.list("feedbacks").size());
        assertFalse(a.isFinishing());

        type(a, R.id.feedbook_edit, "希望增加夜间模式");
        click(a, R.id.title_right_btn);
        TestServer.waitFor(a::isFinishing);
        assertEquals("发送成功！", toast());
        JsonObject last = server.data.list("feedbacks").get(before).getAsJsonObject();
        assertEquals("希望增加夜间模式", last.get("context").getAsString());
        // User 1001 is the logged-in teacher.
        assertEquals(1001, last.get("user").getAsLong());
    }

    @Test
    public void personalSettingsSwitchesPhoneVisibilityAndClearCache() throws Exception {
        logIn(TestServer.TEACHER);
        PersonalSetActivity set = open(PersonalSetActivity.class);
        // setUp nulled the singleton, so this instance is bound to the current application.
        SmsCountUtils counts = SmsCountUtils.getinstance(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        click(set, R.id.set_new_notice);
        NewNoticeActivity notice = open(NewNoticeActivity.class, started(set));
        SlidButton on = (SlidButton) notice.findViewById(R.id.set_notice_btn);
        SlidButton voice = (SlidButton) notice.findViewById(R.id.set_voice_btn);
        assertTrue(on.isNowChoose() && voice.isNowChoose());
        // Voice off is stored per login at once.
        click(notice, R.id.set_voice_btn);
        assertFalse(counts.getVoiceType(TestServer.TEACHER));
        click(notice, R.id.set_notice_btn);
        // Turning notices off stores a rate type of -1, disables the sub-switches and leaves no
        // scheduled alarm.
        assertEquals(-1, counts.getRateType(TestServer.TEACHER));
        assertFalse(voice.isEnabled());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        click(notice, R.id.set_notice_btn);
        // Turned back on, the rate type is 0.
        assertEquals(0, counts.getRateType(TestServer.TEACHER));
        // turned back on, both sub-switches are on, stored and shown again on reopening
        assertTrue(counts.getVoiceType(TestServer.TEACHER) && counts.getShakeType(TestServer.TEACHER));
        // A new screen reads the switch states from storage, so this checks that they were saved,
        // not just drawn.
        notice = open(NewNoticeActivity.class);
        for (int id : new int[] {R.id.set_voice_btn, R.id.set_shock_btn}) {
            assertTrue(((SlidButton) notice.findViewById(id)).isNowChoose());
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 15 minutes (900,000 ms) and starts PullService.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(PullService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // phone visibility: on, then a refused change puts the switch back
        click(set, R.id.set_pre_phone);
        UserSetActivity user = open(UserSetActivity.class, shadowOf(set).getNextStartedActivity());
        SlidButton pub = (SlidButton) user.findViewById(R.id.switchbtn);
        click(user, R.id.switchbtn);
        // IS_PUBLIC was false from setUp, so it turning true shows the first click was accepted;
        // the server then stores 1.
        TestServer.waitFor(() -> SchoolApp.IS_PUBLIC);
        assertEquals(1, server.data.userByLogin(TestServer.TEACHER).get("is_public").getAsInt());
        // The real handler is swapped for one that throws Fail with a message; the finally block
        // puts it back for later tests.
        SchoolServer.Handler real = server.commands.get("setTelIsPublic");
        server.commands.put("setTelIsPublic", r -> {
            throw new SchoolServer.Fail("设置失败");
        });
        try {
            click(user, R.id.switchbtn);
            TestServer.waitFor(() -> "设置失败".equals(toast()));
        } finally {
            server.commands.put("setTelIsPublic", real);
        }
        // A refused change leaves both the switch and the flag on.
        assertTrue(pub.isNowChoose() && SchoolApp.IS_PUBLIC);
        // off, then on again before the first reply is in: the server and the screen end on
        pub.performClick();
        // Polls for up to 200 times 50 ms, 10 seconds, until the server has stored 0; there is no
        // assert if it never does.
        for (int i = 0; i < 200 && server.data.userByLogin(TestServer.TEACHER).get("is_public").getAsInt() != 0; i++) {
            Thread.sleep(50);
        }
        // The main looper has not been run since, so the client has not yet handled the reply to
        // the first click when the second one goes out.
        pub.performClick();
        TestServer.waitFor(() -> server.data.userByLogin(TestServer.TEACHER).get("is_public").getAsInt() == 1);
        // The sleep and idle let both replies be handled; the switch and flag must end on, the
        // same as the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pub.isNowChoose() && SchoolApp.IS_PUBLIC);

        // clear cache: the account's rows and its count caches
        TeacherClass tc = new TeacherClass();
        tc.setId(501);
        tc.setName("一中-高一-1班");
        app.getDataSource().insertTeacherClass(TestServer.TEACHER, Collections.singletonList(tc));
        counts.setCountLasted(false, TestServer.TEACHER, "201505", new SmsCount());
        // The count cache is a file whose name contains the login.
        assertTrue(Arrays.toString(app.getFilesDir().list()).contains(TestServer.TEACHER));
        click(set, R.id.set_clear_cache);
        TestServer.waitFor(() -> "缓存清除完成".equals(toast()));
        // The progress toast must have appeared as well as the final one.
        assertTrue(ShadowToast.showedToast("正在清除缓存…"));
        for (String name : app.getFilesDir().list()) {
            assertFalse(name, name.contains(TestServer.TEACHER));
        }
        // The account read back through sync(false) has no teacher classes, so the stored row is
        // gone.
        app.getAccountManager().sync(false);
        assertEquals(0, app.getAccountManager().getAccount().getTeacherClass().length);
    }

    @Test
    public void pullServiceStoresTheLatestCounts() throws Exception {
        logIn(TestServer.TEACHER);
        // Only the first and third messages reach 1001 without a read mark by 1001; the asserts
        // expect one of each count.
        String[] sms = {"{query_type:1,receivers:[1001],read:[]}", "{query_type:1,receivers:[1001],read:[1001]}",
                "{query_type:2,receivers:[1001,1002]}", "{query_type:1,receivers:[1002]}"};
        for (String s : sms) {
            server.data.list("sms").add(JsonParser.parseString(s));
        }
        try {
            // Starts the service once with flags 0 and start id 1, then waits until it has stopped
            // itself.
            ServiceController<PullService> c = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
            TestServer.waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        } finally {
            // Removes from the end as many records as were added, so the seed list is restored
            // even when the service run fails.
            for (int i = 0; i < sms.length; i++) {
                server.data.list("sms").remove(server.data.list("sms").size() - 1);
            }
        }
        SmsCount count = SmsCountUtils.getinstance(app).getCountLasted(TestServer.TEACHER,
                DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
        assertEquals(1, count.getJobmsg_count());
        assertEquals(1, count.getHomemsg_count());
    }
}
