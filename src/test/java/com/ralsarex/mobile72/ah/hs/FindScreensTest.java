/*
 * Drives the Find tab and the screens it opens under Robolectric, on a 360 × 640 dp screen,
 * against the shared test server. It covers which rows each role sees, lecture series paging and
 * storage, lecture video across full screen and mobile data, the grow-up column with month picking
 * and favourites, free books, partner apps, and event registration with its grade gate and form
 * checks. Host places FindFragment in a bare activity, and each test logs in through logIn first.
 * setUp here does not put server data back, so every change a test makes is paired with an entry
 * in undo, which tearDown runs afterwards. setUp also sets a connected Wi-Fi network, and helpers
 * switch to offline or mobile data inside tests.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.AuditoriumActivity;
import com.ralsarex.mobile72.ah.hs.activity.AuditoriumDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.AuditoriumProActivity;
import com.ralsarex.mobile72.ah.hs.activity.AuditoriumVideoPlayActivity;
import com.ralsarex.mobile72.ah.hs.activity.FindAppInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.FreeBooksListActivity;
import com.ralsarex.mobile72.ah.hs.activity.GrowDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.GrowListActivity;
import com.ralsarex.mobile72.ah.hs.activity.GrowUpFavDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.GrowUpFavListActivity;
import com.ralsarex.mobile72.ah.hs.activity.RegisterActivity;
import com.ralsarex.mobile72.ah.hs.activity.RegisterDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Auditorium;
import com.ralsarex.mobile72.ah.hs.data.ListAuditorium;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.fragment.main.FindFragment;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The Find tab (issue 8) through its screens: the teacher's and the parent's rows, lectures and
 * their video, the grow-up column and its favourites, free books, partner apps, and the event
 * registration with its grade gate and form checks.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FindScreensTest {

    static SchoolServer server;
    static SchoolApp app;
    /** Undoes what a test changed in the shared server. */
    final List<Runnable> undo = new ArrayList<Runnable>();

    /** The Find tab in a plain host, as MainActivity will hold it. */
    public static class Host extends SchoolActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The frame gets R.id.container because the fragment transaction below adds into that
            // id.
            FrameLayout f = new FrameLayout(this);
            f.setId(R.id.container);
            setContentView(f);
            // commit runs later on the main looper, so the rows exist only after idling; labels
            // and tap idle first.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FindFragment()).commit();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        // The lecture test expects video to start without the mobile data warning, which needs
        // Wi-Fi here.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Undo steps run in the order they were added; @After still runs when a test fails, but an
        // undo that throws stops the ones after it.
        for (Runnable r : undo) {
            r.run();
        }
    }

    // ---- what a user does

    static Intent started(Activity a) {
        // Reading the intent also removes it, so each started screen can be fetched only once.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view covers the whole window, dialogs aside.
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** The view under root showing the text (a row label, a button word). */
    static View find(View root, String label) {
        // Depth-first over the tree, matching the full text exactly and returning the first hit in
        // child order; null when nothing matches, which the callers then fail on.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void tap(Activity a, String label) {
        // Idling first lets pending loads and layout finish before the label is searched.
        idle();
        click(find(a.getWindow().getDecorView(), label));
    }

    /** Taps the Find tab's row that shows the label. */
    static void tapFind(Host h, String label) {
        ListView list = (ListView) h.findViewById(R.id.find_list);
        View row = find(list, label);
        // Climbs from the label to the list's direct child, so the click lands on the whole row
        // and its handler; a label outside the list leaves row null and fails here.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        click(row);
    }

    /** Taps the list row that shows the label. */
    static void tapRow(ListView list, String label) {
        // Only rows on screen have views, so the list is scrolled to the top and a label further
        // down is not found and raises the error.
        list.setSelection(0);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), label) != null) {
                int pos = list.getFirstVisiblePosition() + i;
                // performItemClick goes through the list's item listener, which clicking the row
                // view directly would not; the position counts header rows too.
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The Find tab's row labels, headers included. */
    static List<String> labels(Host h) {
        idle();
        ListView list = (ListView) h.findViewById(R.id.find_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows have no app_name view, so their title is read from find_app_title.
            out.add(text(row, row.findViewById(R.id.app_name) != null ? R.id.app_name : R.id.find_app_title));
        }
        return out;
    }

    /** The download/start button of a partner-app row. */
    static TextView appButton(Host h, String name) {
        // The button sits in the same parent as the name label.
        return (TextView) ((View) find(h.findViewById(R.id.find_list), name).getParent()).findViewById(R.id.btn_down);
    }

    static int rows(PullToRefreshListView p) {
        ListView l = p.getRefreshableView();
        // getCount includes the header and footer rows the pull widget adds, so they are
        // subtracted to count data rows only.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Drags the list down from the top (refresh) or up at its end (more). */
    static void pull(PullToRefreshListView p, boolean up) {
        if (up) {
            // The drag must start at the list's end to load more, so the last item is selected
            // first.
            p.getRefreshableView().setSelection(p.getRefreshableView().getCount() - 1);
        }
        // 100 ms of main-looper time runs before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Dragging up starts 20 px above the bottom and moves 20 px up per step; dragging down
        // starts 20 px below the top; twenty steps make 400 px either way.
        float x = p.getWidth() / 2f, y = up ? p.getHeight() - 20 : 20, dy = up ? -20 : 20;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        }
        // The finger lifts 400 ms after it went down, at the last move's position.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy * 20, 0));
        idle();
    }

    /**
     * A first page of 25, then the rest up to all; the last page and a failed refresh end pulling
     * up, and a refresh starts over and pages on.
     */
    static void pagesAgainAfterAFailedRefresh(Activity a, PullToRefreshListView list, int all) throws Exception {
        // With all = 30 the list shows 25 and then the last 5. After the failed refresh it is
        // pulled down online to 25 again, and pulling up must again reach 30, so paging starts
        // over after the failure.
        TestServer.waitFor(() -> rows(list) == 25);
        pull(list, true);
        TestServer.waitFor(() -> rows(list) == all);
        refreshOffline(a, list);
        pull(list, false);
        TestServer.waitFor(() -> rows(list) == 25);
        pull(list, true);
        TestServer.waitFor(() -> rows(list) == all);
    }

    /** Pulls the list down offline: the failed refresh leaves it empty, saying so, and still shown. */
    static void refreshOffline(Activity a, PullToRefreshListView list) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the refresh fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.getRefreshableView().setSelection(0);
        pull(list, false);
        TestServer.waitFor(() -> a.findViewById(R.id.empty).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the failed refresh no data rows remain, yet the list itself stays shown so it can
        // be pulled again.
        assertEquals(0, rows(list));
        assertTrue(list.isShown());
        // Wi-Fi comes back before returning so the caller's next pull succeeds.
        network(ConnectivityManager.TYPE_WIFI);
    }

    static void network(int type) {
        // Without a subtype, UMTS is used.
        network(type, TelephonyManager.NETWORK_TYPE_UMTS);
    }

    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Background data is enabled and the given type and subtype are reported as connected.
        shadowOf(cm).setBackgroundDataSetting(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in and keeps the grade as LoginActivity does. */
    static LoginResult logIn(String name) throws Exception {
        LoginResult r = TestServer.login(name, TestServer.PASSWORD);
        TestServer.saveAccount(name, r);
        // NetVclass.GRADE is static, so every logIn overwrites it with the grade of the account
        // just logged in.
        NetVclass.GRADE = r.getGrade();
        return r;
    }

    JsonObject add(String list, JsonObject o) {
        server.data.list(list).add(o);
        // The undo removes the element from the list again after the test.
        undo.add(() -> server.data.list(list).remove(o));
        return o;
    }

    // ---- the jobs

    @Test
    public void teacherAndParentRows() throws Exception {
        logIn(TestServer.TEACHER);
        Host t = open(Host.class, new Intent(app, Host.class));
        // The teacher list lacks the two rows only parents get.
        assertEquals(Arrays.asList("精彩推荐", "名师大讲堂", "应用推荐", "E辅导", "英语听说"), labels(t));

        logIn(TestServer.PARENT);
        Host p = open(Host.class, new Intent(app, Host.class));
        assertEquals(Arrays.asList("精彩推荐", "名师大讲堂", "成长无忧", "图书免费读", "应用推荐", "E辅导", "英语听说"),
                labels(p));
        tapFind(p, "名师大讲堂");
        assertEquals(AuditoriumActivity.class.getName(), started(p).getComponent().getClassName());
        tapFind(p, "成长无忧");
        assertEquals(GrowListActivity.class.getName(), started(p).getComponent().getClassName());
        tapFind(p, "图书免费读");
        assertEquals(FreeBooksListActivity.class.getName(), started(p).getComponent().getClassName());
        // The partner app is not installed here, so its button offers the download.
        assertEquals("下载", appButton(p, "英语听说").getText().toString());
    }

    @Test
    public void lecturesPagedStoredAndPlayedAcrossFullScreen() throws Exception {
        // 27 series with ids from 900 to 9026 join the seeded ones for 30 in all, so 25 load first
        // and 5 more on pulling up.
        for (int i = 0; i < 27; i++) {
            add("lecture_series", SchoolServer.obj("id", "90" + i, "title", "讲座系列" + i, "time", "2015-01-01"));
        }
        logIn(TestServer.TEACHER);
        Host h = open(Host.class, new Intent(app, Host.class));
        tapFind(h, "名师大讲堂");
        AuditoriumActivity a = open(AuditoriumActivity.class, started(h));
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pull_list);
        TestServer.waitFor(() -> rows(list) == 25);
        // Only the first page is kept in the data source.
        assertEquals(25, app.getDataSource().getAuditoriumList().size());
        pull(list, true);
        TestServer.waitFor(() -> rows(list) == 30);

        // next time the stored first page shows (the server's new title is not asked for), then more
        JsonObject first = server.data.find("lecture_series", "id", "301");
        // The title changes on the server and the undo puts the seeded one back.
        first.addProperty("title", "改过的标题");
        undo.add(() -> first.addProperty("title", "家庭教育系列讲座"));
        // A second list screen shows the stored first page; finding the series by its old title
        // below proves the changed title was not fetched.
        AuditoriumActivity again = open(AuditoriumActivity.class, new Intent(app, AuditoriumActivity.class));
        PullToRefreshListView list2 = (PullToRefreshListView) again.findViewById(R.id.pull_list);
        TestServer.waitFor(() -> rows(list2) == 25);
        pull(list2, true);
        TestServer.waitFor(() -> rows(list2) == 30);
        // Paging on still leaves just the 25 first-page series stored.
        assertEquals(25, app.getDataSource().getAuditoriumList().size());

        tapRow(list2.getRefreshableView(), "家庭教育系列讲座");
        AuditoriumProActivity pro = open(AuditoriumProActivity.class, started(again));
        assertEquals("家庭教育系列讲座", text(pro, R.id.pro_title));
        PullToRefreshListView lectures = (PullToRefreshListView) pro.findViewById(R.id.pull_list);
        // This series has two lectures.
        TestServer.waitFor(() -> rows(lectures) == 2);
        tapRow(lectures.getRefreshableView(), "如何与青春期的孩子沟通");
        AuditoriumDetailActivity d = open(AuditoriumDetailActivity.class, started(pro));
        assertEquals("主讲：王明", text(d, R.id.orator));

        // Wi-Fi: plays at once; five seconds in, full screen goes on from there
        tap(d, "播放");
        VideoView v = (VideoView) d.findViewById(R.id.auditorium_video);
        TestServer.waitFor(v::isPlaying);
        // Five seconds of main-looper time pass while playing, so the position is at least 5000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long at = v.getCurrentPosition();
        assertTrue(at >= 5000);
        tap(d, "全屏");
        // Going full screen ends the detail screen and starts the full-screen one, which carries
        // on within a second of the same position.
        assertTrue(d.isFinishing());
        AuditoriumVideoPlayActivity full = open(AuditoriumVideoPlayActivity.class, started(d));
        VideoView fv = (VideoView) full.findViewById(R.id.auditorium_video);
        TestServer.waitFor(fv::isPlaying);
        assertTrue(fv.getCurrentPosition() >= at && fv.getCurrentPosition() < at + 1000);
        long fullAt = fv.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // back on mobile data: the detail warns first, "继续" plays on from the same position
        network(ConnectivityManager.TYPE_MOBILE);
        tap(full, "退出全屏");
        assertTrue(full.isFinishing());
        AuditoriumDetailActivity back = open(AuditoriumDetailActivity.class, started(full));
        VideoView bv = (VideoView) back.findViewById(R.id.auditorium_video);
        tap(back, "播放");
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您所观看的视频将产生大量流量，请选择WIFI网络进行观看。", shadowOf(warn).getMessage().toString());
        // With the warning up the video waits for the choice.
        assertTrue(!bv.isPlaying());
        // The negative button is the one that carries on playing.
        click(warn.getButton(AlertDialog.BUTTON_NEGATIVE));
        TestServer.waitFor(bv::isPlaying);
        // Playback resumes where full screen left off: fullAt plus the 3 s that passed there,
        // within a second.
        assertTrue(bv.getCurrentPosition() >= fullAt + 3000 && bv.getCurrentPosition() < fullAt + 4000);
    }

    @Test
    public void lectureListsPageAgainAfterARefreshAndRetryWhenEmpty() throws Exception {
        // 27 series make 30 in all, and 27 lectures go into series 302, which then lists 28.
        for (int i = 0; i < 27; i++) {
            add("lecture_series", SchoolServer.obj("id", "90" + i, "title", "讲座系列" + i, "time", "2015-01-01"));
            add("lectures", SchoolServer.obj("id", "80" + i, "series", "302", "title", "讲座" + i, "time", "2015-01-01"));
        }
        logIn(TestServer.TEACHER);
        AuditoriumActivity a = open(AuditoriumActivity.class, new Intent(app, AuditoriumActivity.class));
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pull_list);
        pagesAgainAfterAFailedRefresh(a, list, 30);

        tapRow(list.getRefreshableView(), "中考备考指导");
        AuditoriumProActivity pro = open(AuditoriumProActivity.class, started(a));
        PullToRefreshListView lectures = (PullToRefreshListView) pro.findViewById(R.id.pull_list);
        // The series opened here is the one with 28 lectures: 25, then 3 more.
        pagesAgainAfterAFailedRefresh(pro, lectures, 28);

        // a series with no lecture yet: the empty list can still be pulled down once one is added
        JsonObject only = server.data.find("lectures", "id", "3031");
        server.data.list("lectures").remove(only);
        undo.add(() -> {
            if (!server.data.list("lectures").contains(only)) {
                server.data.list("lectures").add(only);
            }
        });
        // The series list is still open, so another series is tapped from it.
        tapRow(list.getRefreshableView(), "2015高考专场");
        AuditoriumProActivity none = open(AuditoriumProActivity.class, started(a));
        PullToRefreshListView empty = (PullToRefreshListView) none.findViewById(R.id.pull_list);
        TestServer.waitFor(() -> none.findViewById(R.id.empty).isShown());
        assertTrue(empty.isShown());
        server.data.list("lectures").add(only);
        // Pulling the empty list down fetches the lecture added back above.
        pull(empty, false);
        TestServer.waitFor(() -> rows(empty) == 1);
    }

    @Test
    public void fullScreenPlaysOnAnyMobileDataAndGoesOnAfterLeavingTheApp() throws Exception {
        logIn(TestServer.TEACHER);
        // Fetches the first lecture of series 301 through the task manager: page 1 with 25 per
        // page.
        Auditorium au = ((ListAuditorium) TestServer.await(79,
                () -> app.getTaskManager().getAuditoriumPro("301", 1, 25)).data).getAuditoriumList().get(0);
        // LTE mobile data; full screen plays without the warning the detail screen shows.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts from position 2000 ms, so after 3 more seconds the position is at least 5000.
        AuditoriumVideoPlayActivity.start(from, au, 2000);
        ActivityController<AuditoriumVideoPlayActivity> c = Robolectric.buildActivity(
                AuditoriumVideoPlayActivity.class, started(from)).setup();
        VideoView v = (VideoView) c.get().findViewById(R.id.auditorium_video);
        TestServer.waitFor(v::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long at = v.getCurrentPosition();
        assertTrue(at >= 5000);
        // Pausing and stopping, then restarting, stands for leaving the app and coming back;
        // playback must not go back.
        c.pause().stop();
        c.restart().start().resume();
        TestServer.waitFor(v::isPlaying);
        assertTrue(v.getCurrentPosition() >= at);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void growUpMonthDetailFavouriteAndUnfavourite() throws Exception {
        logIn(TestServer.PARENT);
        Host h = open(Host.class, new Intent(app, Host.class));
        tapFind(h, "成长无忧");
        GrowListActivity g = open(GrowListActivity.class, started(h));
        ListView list = ((PullToRefreshListView) g.findViewById(R.id.pull_list)).getRefreshableView();
        // The current month's issue 12 shows first.
        TestServer.waitFor(() -> find(list, "成长无忧第12期：陪伴是最好的教育") != null);

        // last month, from the month picker
        click(g.findViewById(R.id.grow_month));
        Dialog picker = ShadowDialog.getLatestDialog();
        // One month back, then button2 confirms, so issue 11 replaces issue 12 in the list.
        click(picker.findViewById(R.id.month_minus));
        click(picker.findViewById(R.id.button2));
        TestServer.waitFor(() -> find(list, "成长无忧第11期：春季保健") != null && find(list, "成长无忧第12期：陪伴是最好的教育") == null);
        tapRow(list, "成长无忧第11期：春季保健");
        GrowDetailActivity d = open(GrowDetailActivity.class, started(g));
        RadioGroup tabs = (RadioGroup) d.findViewById(R.id.rg_nav_content);
        // The detail builds one tab per section and the title view, both after loading.
        TestServer.waitFor(() -> tabs.getChildCount() == 2 && d.findViewById(R.id.iv_title) != null);
        assertEquals("卫生保健", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("户外活动", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("春季预防感冒", text(d, R.id.iv_title));
        TestServer.waitFor(() -> ((android.widget.ImageView) d.findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable);

        click(d.findViewById(R.id.iv_collectbtn));
        // The first click adds the favourite; the second click only reports it is already there.
        TestServer.waitFor(() -> "收藏成功！".equals(toast()));
        click(d.findViewById(R.id.iv_collectbtn));
        TestServer.waitFor(() -> "已经收藏过了".equals(toast()));

        // my favourites: open it, cancel it there, and the list follows
        click(g.findViewById(R.id.title_right_btn));
        // The controller lets the favourites list be stopped and restarted around the detail
        // screen.
        ActivityController<GrowUpFavListActivity> favs = Robolectric.buildActivity(GrowUpFavListActivity.class,
                started(g)).setup();
        ListView favList = ((PullToRefreshListView) favs.get().findViewById(R.id.pull_list)).getRefreshableView();
        TestServer.waitFor(() -> find(favList, "春季预防感冒") != null);
        tapRow(favList, "春季预防感冒");
        favs.pause().stop();
        GrowUpFavDetailActivity fav = open(GrowUpFavDetailActivity.class, started(favs.get()));
        assertEquals("取消收藏", text(fav, R.id.iv_collectbtn));
        click(fav.findViewById(R.id.iv_collectbtn));
        TestServer.waitFor(fav::isFinishing);
        assertEquals("取消成功！", toast());
        // Restarting the list reloads it, and without the cancelled favourite it is empty.
        favs.restart().start().resume();
        TestServer.waitFor(() -> favs.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((PullToRefreshListView) favs.get().findViewById(R.id.pull_list)));
    }

    @Test
    public void freeBooksTabsPagingAndRead() throws Exception {
        // 26 junior books plus one seeded make 27, so 25 show first and 2 after pulling up.
        for (int i = 0; i < 26; i++) {
            add("free_books", SchoolServer.obj("id", 800 + i, "class", "初中", "bname", "练习册" + i,
                    "bauthor", "编写组", "bpublishing", "教育出版社"));
        }
        logIn(TestServer.PARENT);
        Host h = open(Host.class, new Intent(app, Host.class));
        tapFind(h, "图书免费读");
        FreeBooksListActivity f = open(FreeBooksListActivity.class, started(h));
        ViewPager pager = (ViewPager) f.findViewById(R.id.vPager);
        TestServer.waitFor(() -> find(pager, "书名：小学生必背古诗七十首") != null);
        // The first tab's list holds two books.
        assertEquals(2, rows(page(pager, "书名：小学生必背古诗七十首")));

        // The second tab shows the junior books.
        click(f.findViewById(R.id.fb_list_tab2));
        TestServer.waitFor(() -> find(pager, "书名：初中数学思维训练") != null);
        PullToRefreshListView junior = page(pager, "书名：初中数学思维训练");
        assertEquals(25, rows(junior));
        pull(junior, true);
        TestServer.waitFor(() -> rows(junior) == 27);

        ListView books = junior.getRefreshableView();
        books.setSelection(0);
        idle();
        // The first data row sits after the header rows; its read button starts an ACTION_VIEW
        // whose URL serves text that starts with the book's title.
        click(find(books.getChildAt(books.getHeaderViewsCount()), "阅读"));
        Intent read = started(f);
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        try (InputStream in = new URL(read.getData().toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("初中数学思维训练"));
        }
    }

    /** The tab's book list that holds the book. */
    static PullToRefreshListView page(ViewPager pager, String book) {
        // Only pages the pager has already created are searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (find(pager.getChildAt(i), book) != null) {
                return (PullToRefreshListView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + book);
    }

    @Test
    public void partnerAppsLaunchAfterTheCheckOrDownload() throws Exception {
        PackageInfo installed = new PackageInfo();
        // The package named here is taken as installed, so the row offers start instead of
        // download.
        installed.packageName = "com.ralsarex.partner.efudao";
        shadowOf(app.getPackageManager()).installPackage(installed);

        logIn(TestServer.PARENT);
        Host h = open(Host.class, new Intent(app, Host.class));
        assertEquals("启动", appButton(h, "E辅导").getText().toString());
        click(appButton(h, "E辅导"));
        TestServer.waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
        Intent launch = started(h);
        assertEquals("com.ralsarex.partner.efudao.MainActivity", launch.getComponent().getClassName());
        // The launch goes to the partner's main activity with an empty mobile extra.
        assertEquals("", launch.getStringExtra("mobile"));

        // The app that is not installed opens its info screen instead.
        click(appButton(h, "英语听说"));
        FindAppInfoActivity info = open(FindAppInfoActivity.class, started(h));
        assertEquals("英语听说", text(info, R.id.find_app_name));
        assertTrue(text(info, R.id.find_app_introduct).startsWith("英语听说提供"));
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.find_app_scrollview)).getChildCount());
        // The download ends in an install intent of the APK type whose file matches the server's
        // bytes.
        click(info.findViewById(R.id.find_app_downbtn));
        TestServer.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent install = started(info);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载完成", toast());
        // The server's base URL comes from the school.server system property.
        byte[] served = new URL(System.getProperty("school.server") + "/download/tingshuo.apk").openStream().readAllBytes();
        assertTrue(Arrays.equals(served, Files.readAllBytes(Paths.get(install.getData().getPath()))));

        // a teacher has no subscription: the code's message, nothing launched
        logIn(TestServer.TEACHER);
        Host t = open(Host.class, new Intent(app, Host.class));
        // For the teacher the server reports no subscription, and nothing is started.
        click(appButton(t, "E辅导"));
        TestServer.waitFor(() -> "暂无订购信息".equals(toast()));
        assertNull(started(t));
    }

    @Test
    public void registrationOpenToTeachersAndGradeOneParents() throws Exception {
        JsonObject clazz = server.data.clazz(501);
        // Class 501 moves to grade 2; the undo puts grade 1 back.
        clazz.addProperty("grade", 2);
        undo.add(() -> clazz.addProperty("grade", 1));
        // Logging in after changing the grade lets the login carry grade 2.
        logIn(TestServer.PARENT);
        RegisterActivity r = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        tap(r, "我要报名");
        // The grade-2 parent only gets a toast and no screen opens.
        assertEquals("本活动只针对校讯通高中用户开放！", toast());
        assertNull(started(r));

        logIn(TestServer.TEACHER);
        r = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // The teacher is let through whatever the grade.
        tap(r, "我要报名");
        assertEquals(RegisterDetailActivity.class.getName(), started(r).getComponent().getClassName());

        // Back at grade 1, a fresh parent login is let through.
        clazz.addProperty("grade", 1);
        logIn(TestServer.PARENT);
        r = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        tap(r, "我要报名");
        assertEquals(RegisterDetailActivity.class.getName(), started(r).getComponent().getClassName());
    }

    @Test
    public void registrationFormRefusesEachEmptyFieldThenIsStored() throws Exception {
        logIn(TestServer.PARENT);
        RegisterDetailActivity a = open(RegisterDetailActivity.class, new Intent(app, RegisterDetailActivity.class));
        // Submitting with no session checked is refused first.
        tap(a, "提交报名");
        assertEquals("请选择报名的场次", toast());
        click(a.findViewById(R.id.check1));
        click(a.findViewById(R.id.check2));
        ((Spinner) a.findViewById(R.id.city_spinner)).setSelection(1);
        // Idling between the two city spinners lets the first selection's work run before the
        // second is set.
        idle();
        ((Spinner) a.findViewById(R.id.city_spinner1)).setSelection(2);
        ((Spinner) a.findViewById(R.id.num_spinner)).setSelection(1);
        // Pairs of the refusal toast for an empty field and the value that fills it, in the order
        // the form checks them.
        String[][] fields = {{"请填写您的姓名", "王小明"}, {"请填写您孩子所在的学校", "一中"},
                {"请填写您的手机号码", "13900000009"}, {"请填写您的联系地址", "芜湖市中山路1号"}};
        int[] ids = {R.id.name, R.id.school_name, R.id.tel, R.id.address};
        // Each pass submits, expects the next field's refusal, then fills that field, so name,
        // school, phone and address are each shown to be required in turn.
        for (int i = 0; i < ids.length; i++) {
            tap(a, "提交报名");
            assertEquals(fields[i][0], toast());
            ((EditText) a.findViewById(ids[i])).setText(fields[i][1]);
        }
        tap(a, "提交报名");
        TestServer.waitFor(a::isFinishing);
        assertEquals("报名成功：王小明，第一场、第二场，2人", toast());
        // The parent's registration is found by user 3001 and removed again afterwards.
        JsonObject stored = server.data.find("registrations", "user", 3001);
        undo.add(() -> server.data.list("registrations").remove(stored));
        // The city is stored as the name of the district picked in the second spinner.
        assertEquals("芜湖市弋江区", stored.get("cityid").getAsString());
        // With sessions one and two checked the stored round is 3.
        assertEquals(3, stored.get("round").getAsInt());
        // The test never sets sex, so this is the form's initial value.
        assertEquals("1", stored.get("sex").getAsString());
    }
}
