/*
 * Drives the main screen under Robolectric against a test server started fresh before each test.
 * Each test logs in as the parent or teacher account and, where badges matter, seeds this month's
 * read and server message counts before building the activity. Helpers read the home tab's entry
 * list as name-plus-badge strings and tap rows to capture the started intent, so checks compare
 * visible text and target class names. Tests cover the banner, the entries and tab switching, the
 * delayed reminder alarm and exit clean-up, the alert after task result 60 under the reminder
 * settings, and the topic grid's paging, unsubscribe, add and open flow.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.activity.ClassSpaceActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsSearchActivity;
import com.ralsarex.mobile72.ah.hs.activity.MainActivity;
import com.ralsarex.mobile72.ah.hs.activity.NetworkDiskActivity;
import com.ralsarex.mobile72.ah.hs.activity.RegisterActivity;
import com.ralsarex.mobile72.ah.hs.activity.SmsBoxActivity;
import com.ralsarex.mobile72.ah.hs.data.Ad;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.fragment.main.SchoolHomeFragment;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.xintong.android.school.ext.model.Topic;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.SchoolServer;

/**
 * The main screen and its home tab (issue 12): banner and badges, the entries, the tabs, the
 * title search, the exit with its clean-up, the reminder alarm and the beep on code 60.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreensTest {

    SchoolServer server;
    Context app;
    /**
     * Computed from today's date when the test instance is made; seeded counts are stored under
     * this month, so they only show if the screen reads the same month.
     */
    String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());

    @Before
    public void setUp() throws Exception {
        // Set here so each test gets its own freshly started server.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    void loginAs(String name) throws Exception {
        // Logs in with the shared test password and saves the result as the account, so the
        // activity starts already signed in.
        TestServer.saveAccount(name, TestServer.login(name, TestServer.PASSWORD));
    }

    /** Read counts (old) and server counts (lasted) of this month for the account. */
    void counts(String name, int oldJob, int lastedJob, int oldScore, int lastedScore) {
        SmsCount old = new SmsCount();
        old.setJobmsg_count(oldJob);
        old.setScore_count(oldScore);
        SmsCount lasted = new SmsCount();
        lasted.setJobmsg_count(lastedJob);
        lasted.setScore_count(lastedScore);
        // Tests expect a badge of server count minus read count: job 1 read and 4 on the server
        // shows 工作通知(3), score 1 and 3 shows 成绩通知(2), and equal counts hide the badge.
        SmsCountUtils.getinstance(app).setCountOld(false, name, month, old);
        SmsCountUtils.getinstance(app).setCountLasted(false, name, month, lasted);
    }

    MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called before returning so callers inspect the screen after its queued work has run.
        idle();
        return a;
    }

    static ListView entries(Activity a) {
        return (ListView) a.findViewById(R.id.sc_listView);
    }

    /** The entry rows' names and their badges ("" when hidden). */
    static List<String> rows(Activity a) {
        ListView list = entries(a);
        List<String> rows = new ArrayList<String>();
        // Only rows laid out as children are read, so the result depends on the screen size set in
        // @Config.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView num = (TextView) row.findViewById(R.id.sc_it_num);
            // A visible badge "2" on 成绩通知 gives "成绩通知(2)"; a hidden badge adds nothing.
            rows.add(((TextView) row.findViewById(R.id.sc_it_text)).getText()
                    + (num.getVisibility() == View.VISIBLE ? "(" + num.getText() + ")" : ""));
        }
        return rows;
    }

    Intent tap(Activity a, int position) {
        ListView list = entries(a);
        // The list is never scrolled here, so child index equals position, which is also passed as
        // the id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        // Robolectric returns null here when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- jobs

    @Test
    public void homeTabShowsBannerAndBadges() throws Exception {
        loginAs(TestServer.PARENT);
        counts(TestServer.PARENT, 0, 0, 1, 3);
        MainActivity a = main();
        Gallery banner = (Gallery) a.findViewById(R.id.image_wall_gallery);
        // The ads arrive from the server after the screen is up, so this polls until both are in
        // the adapter.
        TestServer.waitFor(() -> banner.getAdapter().getCount() == 2);

        List<Ad> stored = SchoolApp.getInstance().getDataSource().getAdList();
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).getAd_url().endsWith("/ad/1.html"));
        // One indicator dot is shown per stored ad.
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.gallery_point_linear)).getChildCount());

        // Tapping the first ad must open its stored URL with ACTION_VIEW.
        banner.performItemClick(banner.getChildAt(0), 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(stored.get(0).getAd_url(), web.getData().toString());

        // The parent list has no job notice entry; only the score entry shows a badge, from counts
        // 1 and 3.
        assertEquals("[通知, 成绩通知(2), 平安短信, 班级空间, 精彩专栏, 个人网盘, 聊天记录, 活动报名]",
                rows(a).toString());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        loginAs(TestServer.TEACHER);
        counts(TestServer.TEACHER, 1, 4, 0, 0);
        MainActivity a = main();
        // The teacher list starts with the job notice entry, badge 3 from counts 1 and 4.
        assertEquals("[工作通知(3), 通知, 成绩通知, 班级空间, 精彩专栏, 个人网盘, 聊天记录, 活动报名]", rows(a).toString());

        // Target classes in row order; the first three rows all open the message box.
        Class<?>[] screens = { SmsBoxActivity.class, SmsBoxActivity.class, SmsBoxActivity.class, ClassSpaceActivity.class,
                com.ralsarex.mobile72.ah.hs.topic.TopicActivity.class, NetworkDiskActivity.class,
                SchoolHomeFragment.ChatsActivity.class, RegisterActivity.class };
        for (int i = 0; i < screens.length; i++) {
            Intent started = tap(a, i);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 3) {
                // Those three are told apart by request type: row 0 sends 1, row 1 sends 2, row 2
                // sends 3.
                assertEquals(i + 1, started.getIntExtra("extras_sms_request_type", -1));
            }
        }
        // the chat thread list opens in its host, and its title closes it
        Activity chats = Robolectric.buildActivity(SchoolHomeFragment.ChatsActivity.class).setup().get();
        idle();
        TextView title = (TextView) chats.findViewById(R.id.title_info);
        // The host shows the chat list under its own title text.
        assertEquals("聊天记录", title.getText().toString());
        title.performClick();
        assertTrue(chats.isFinishing());
    }

    @Test
    public void tabsFollowSwipeAndRadioAndTitleSearchOpensContactSearch() throws Exception {
        loginAs(TestServer.TEACHER);
        MainActivity a = main();
        ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.rg_nav_content);
        assertEquals(3, tabs.getChildCount());
        // Tab button ids equal page indexes, so id 0 means the first page is checked.
        assertEquals(0, tabs.getCheckedRadioButtonId());

        ((RadioButton) tabs.getChildAt(2)).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Each page is recognised by a view id only that page holds.
        assertNotNull(a.findViewById(R.id.empty_layout));

        pager.setCurrentItem(1); // what a swipe ends in
        idle();
        // Moving the pager must move the radio check with it.
        assertEquals(1, tabs.getCheckedRadioButtonId());
        assertNotNull(a.findViewById(R.id.find_list));

        a.findViewById(R.id.title_search_button).performClick();
        assertEquals(ContactsSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules

    @Test
    public void reminderAlarmIsSetFiveSecondsInAndExitClearsTheAccount() throws Exception {
        loginAs(TestServer.PARENT);
        // Created so the test can see that exit deletes it.
        new File(app.getFilesDir(), "user").createNewFile();
        MainActivity a = main();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists right after start; it is posted with a delay.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // Advancing the main looper clock five seconds lets the delayed work set exactly one
        // alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // The login leaves one parent_class row for this account, which exit must clear.
        assertEquals(1, parentClassRows(TestServer.PARENT));

        // the volume keys are left to the window, which sets the music volume with them
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back does not finish directly; it asks for confirmation first.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出客户端吗？", shadowOf(dialog).getMessage().toString());
        // Confirming runs the clean-up; the rows go in the background, hence the wait, then the
        // file, the alarm and the activity are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> parentClassRows(TestServer.PARENT) == 0);
        assertTrue(a.isFinishing());
        assertFalse(new File(app.getFilesDir(), "user").exists());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    int parentClassRows(String name) {
        // Opened read-only per call and closed in finally; count(*) always yields one row, so
        // moveToFirst cannot miss.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("school_hj.db ").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from parent_class where account_name=?", new String[] { name })) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void codeSixtyWithMoreMessagesBeepsAndVibratesAsSet() throws Exception {
        loginAs(TestServer.TEACHER);
        final List<DataSource> beeps = new ArrayList<DataSource>();
        // Called for every data source a player is given, so each beep is recorded; it reports a
        // 100 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            beeps.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Keeps each player's shadow so its final state can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity a = main();

        counts(TestServer.TEACHER, 2, 2, 0, 0); // nothing new: silent
        // The result carries an empty SmsCount; the test expects the alert to depend on the seeded
        // counts, here 2 read and 2 on the server.
        SchoolApp.getInstance().getTaskManager().updateResult(60, new SmsCount(), true);
        // With no beep there is nothing to wait for, so the sleeps give background work time
        // before and after the looper is flushed.
        Thread.sleep(300);
        idle();
        Thread.sleep(300);
        assertTrue(beeps.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        counts(TestServer.TEACHER, 2, 5, 0, 0); // three new job messages
        SchoolApp.getInstance().getTaskManager().updateResult(60, new SmsCount(), true);
        // Waits for both the beep and the vibration, since they may land at different moments.
        TestServer.waitFor(() -> beeps.size() == 1 && shadowOf(vibrator).getMilliseconds() > 0);
        Thread.sleep(300);
        assertEquals(1, beeps.size());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration lasts 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // the beep's player is let go once it has played
        TestServer.waitFor(() -> {
            // Each poll moves the clock 200 ms so the 100 ms clip finishes and its player can be
            // released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return players.get(0).getState() == ShadowMediaPlayer.State.END;
        });

        // the reminder settings say: no sound, no shake
        SmsCountUtils.getinstance(app).setVoiceType(TestServer.TEACHER, false);
        SmsCountUtils.getinstance(app).setShakeType(TestServer.TEACHER, false);
        // Stops the earlier vibration so isVibrating reflects only the next result.
        vibrator.cancel();
        // Three more new messages arrive, yet with sound and shake off the beep count must stay at
        // 1.
        counts(TestServer.TEACHER, 2, 8, 0, 0);
        SchoolApp.getInstance().getTaskManager().updateResult(60, new SmsCount(), true);
        Thread.sleep(300);
        idle();
        Thread.sleep(300);
        assertEquals(1, beeps.size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    // ---- TopicActivity

    static android.widget.GridView page(Activity a, int i) {
        // The scroll layout holds one child per page, each wrapping its GridView as first child.
        android.view.ViewGroup pages = (android.view.ViewGroup) a.findViewById(R.id.scroll_layout);
        return (android.widget.GridView) ((android.view.ViewGroup) pages.getChildAt(i)).getChildAt(0);
    }

    static String titles(android.widget.GridView g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Titles are joined with commas, as in "政策法规,育儿专家".
            sb.append(i == 0 ? "" : ",").append(((TextView) g.getChildAt(i).findViewById(R.id.main_item_title)).getText());
        }
        return sb.toString();
    }

    @Test
    public void topicGridPagesUnsubscribeAddAndOpen() throws Exception {
        loginAs(TestServer.PARENT);
        Activity a = Robolectric.buildActivity(com.ralsarex.mobile72.ah.hs.topic.TopicActivity.class).setup().get();
        idle();
        // six default topics fill page 1; the add cell goes on page 2
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.scroll_layout)).getChildCount());
        // The six defaults keep their stored order.
        assertEquals("政策法规,育儿专家,卫生保健,生活常识,亲子乐园,各地动态", titles(page(a, 0)));

        // long press a topic: "取消订阅" removes it, the add cell moves up to page 1
        page(a, 0).getChildAt(1).performLongClick();
        idle();
        // The long press opens a context menu as the latest dialog.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) menu).getListView();
        assertEquals("取消订阅", ((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        // Picking the first item unsubscribes the second topic, 育儿专家.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        // Five topics plus the add cell now fit one page, so the page count drops to 1.
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.scroll_layout)).getChildCount());
        assertEquals("政策法规,卫生保健,生活常识,亲子乐园,各地动态,添加", titles(page(a, 0)));

        // "+" opens the topic list; the grid follows what it saved
        a.findViewById(R.id.linearLayout_add).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(com.ralsarex.mobile72.ah.hs.topic.TopicListActivity.class.getName(), list.getComponent().getClassName());
        List<Topic> saved = new ArrayList<Topic>();
        Topic t = new Topic();
        t.setId(8L);
        t.setTitle("学前教育");
        saved.add(t);
        // Writes the list under "topic", standing for what the list screen saves; the RESULT_OK
        // result with null data then makes the grid reload from it.
        com.ralsarex.mobile72.ah.hs.utils.CacheUtil.saveObject(app, saved, "topic");
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, null);
        idle();
        // Only the saved topic and the add cell remain.
        assertEquals("学前教育,添加", titles(page(a, 0)));

        // a topic opens its articles
        android.widget.GridView g = page(a, 0);
        g.performItemClick(g.getChildAt(0), 0, 0);
        Intent articles = shadowOf(a).getNextStartedActivity();
        assertEquals(com.ralsarex.mobile72.ah.hs.topic.ArticleListActivity.class.getName(), articles.getComponent().getClassName());
        // The topic's long id 8 reaches the article list as the string "8" inside a TopInfo extra.
        assertEquals("8", ((com.ralsarex.mobile72.ah.hs.data.ListTopInfo.TopInfo) articles.getSerializableExtra("topic")).getId());
    }
}
