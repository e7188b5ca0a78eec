/*
 * Drives the app's message screens under Robolectric against a SchoolServer started fresh in every
 * setUp, acting as a user would: opening activities, clicking, dragging pull lists and tapping
 * rows, then checking both what the screens show and what the server stored. Each test logs in
 * through TestServer as a teacher or parent, opens a box, writer or template screen, and polls
 * with TestServer.waitFor, because requests and loads finish on background pools. Results between
 * screens are handed over by hand with receiveResult. setUp clears a cached singleton and tearDown
 * calls settle, so no background work from one test lands in the next.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.SmsBoxActivity;
import com.ralsarex.mobile72.ah.hs.activity.SmsDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.SmsListActivity;
import com.ralsarex.mobile72.ah.hs.activity.TempActivity;
import com.ralsarex.mobile72.ah.hs.activity.WriteSmsActivity;
import com.ralsarex.mobile72.ah.hs.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.hs.task.PullService;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The message jobs of issue 4 through their screens: a teacher writes a class notice (template,
 * recipient, signature), the parent's count pull, box, unread mark and thread, one message read
 * by each role, and the template pages.
 */
@RunWith(AppTestRunner.class)
public class SmsScreensTest {

    /**
     * Reassigned in every setUp; static so the static helpers can read the server's stored data.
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
        // Clearing the static field means the next lookup cannot return the instance an earlier
        // test built.
        f.set(null, null);
    }

    /** Lets this test's loads and requests end in this test, not in the next one's looper. */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Waits until no request or load runs and the main looper has nothing left to do. */
    static void settle() throws Exception {
        // Reads the private static executor that the app's request tasks run on, so its active
        // count can be polled next to AsyncTask's pool.
        Field f = AbstractAsyncRequestTask.class.getDeclaredField("sExecutor");
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Quiet needs both pools idle and the main looper empty at once; checking one alone would
        // miss work passed from a pool back to the main thread, or the reverse.
        Callable<Boolean> quiet = () -> requests.getActiveCount() == 0 && loads.getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
        // a task just handed to a pool counts as active only once its thread runs it: quiet twice
        TestServer.waitFor(() -> {
            if (!quiet.call()) {
                return false;
            }
            // Returning false makes waitFor try again; the 20 ms pause gives a just-submitted task
            // time to reach a thread before the second reading.
            Thread.sleep(20);
            return quiet.call();
        });
    }

    // ---- what a user does on a screen

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() runs the whole create-to-resume lifecycle; the shared idle helper then runs
        // before the screen is handed back.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static SmsBoxActivity box(int type) {
        // The box builds its own intent from the type number, which is passed through unchanged.
        return open(SmsBoxActivity.class, SmsBoxActivity.getIntent(app, type));
    }

    static ListView list(Activity a) {
        // Rows live in the ListView wrapped by the pull-to-refresh widget, not in the widget
        // itself.
        return ((PullToRefreshListView) a.findViewById(R.id.base_pull_list)).getRefreshableView();
    }

    /** The view under root showing this text (contained), or null. */
    static View withText(View v, String s) {
        // Matching is by substring, so a fragment such as "周五交" finds a row whose text has more
        // around it; the first match in depth-first child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row of the list that has this text, or null. */
    static View row(ListView list, String s) {
        // Idling first lets the adapter lay out rows for data that has just arrived.
        idle();
        // Only children currently laid out are searched, so a row scrolled off screen reads as
        // null even if the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), s) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row with this text to show. */
    static View awaitRow(ListView list, String s) throws Exception {
        TestServer.waitFor(() -> row(list, s) != null);
        // The search runs again once the wait has seen the row; it returns null only if the row
        // vanished between the two calls.
        return row(list, s);
    }

    /** Drags a pull list by dy pixels: positive pulls down at the top, negative pulls up at the end. */
    static void drag(PullToRefreshListView p, float dy) {
        // Selecting the last item scrolls the list to its end before the upward drag.
        if (dy < 0) {
            ListView l = p.getRefreshableView();
            l.setSelection(l.getCount() - 1);
            idle();
        }
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the centre and moves in ten steps 16 ms apart: with dy 600 each
        // move adds 60 px, the last move reaches 600 px below the start at 160 ms, and the up
        // event comes at 200 ms.
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    static void tap(ListView list, View row) {
        // The item click reaches the list's listener with the row's adapter position; the id is
        // passed as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /** An SMS box row shows unread as black bold text, read as grey (the colour tells them apart here). */
    static boolean bold(View row) {
        return ((TextView) row.findViewById(R.id.item_content)).getCurrentTextColor() == Color.BLACK;
    }

    static Intent next(Activity a) {
        // Only starts made for a result are seen here; when there is none the field access on null
        // throws.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Sends a message as the logged-in user through the app's task (code 10). */
    static void send(int type, String to, String content) throws Exception {
        // TestServer.await runs the lambda, which starts the send, and waits for the reply to code
        // 10; the logged-in user's id goes in as the sender.
        TestServer.Outcome o = TestServer.await(10, () -> app.getTaskManager().sendSms(type,
                app.getAccountManager().getAccount().getUserId(), 0, to, "501", 0, "", content));
        assertTrue(o.ok);
    }

    static JsonObject lastSms() {
        // Takes the last element of the server's sms list; on an empty list the index is -1 and
        // get throws.
        JsonElement e = server.data.list("sms").get(server.data.list("sms").size() - 1);
        return e.getAsJsonObject();
    }

    static String month() {
        // Formats today's date with the app's SMS month format, the same key the count lookup in
        // the count test is given.
        return DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
    }

    // ---- the jobs

    @Test
    public void teacherWritesAClassNoticeWithATemplateToOneParent() throws Exception {
        logIn(TestServer.TEACHER);
        SmsBoxActivity box = box(2);
        assertEquals("通知", text(box, R.id.title_info));
        click(box.findViewById(R.id.title_right_btn));
        ShadowActivity.IntentForResult write = shadowOf(box).getNextStartedActivityForResult();
        // The writer is started for a result with request code 100; the box is handed that result
        // by hand further down.
        assertEquals(100, write.requestCode);
        WriteSmsActivity w = open(WriteSmsActivity.class, write.intent);
        ExpandableListView contacts = (ExpandableListView) w.findViewById(R.id.sms_contact_list);
        // Contacts load in the background; the writer is driven only once the single class group
        // has arrived.
        TestServer.waitFor(() -> contacts.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("一中-高一-1班", ((SmsContactGroup) contacts.getExpandableListAdapter().getGroup(0)).getName());

        click(w.findViewById(R.id.title_right_btn));
        // Send with nothing typed only raises a toast.
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());

        // a template from the private page goes into the text
        click(w.findViewById(R.id.ws_temp_btn));
        TempActivity t = open(TempActivity.class, next(w));
        TestServer.waitFor(() -> withText(t.findViewById(R.id.temp_vPager), "请按时完成作业。") != null);
        // The parent of the matched text view is clicked, which is the template row rather than
        // its label.
        click((View) withText(t.findViewById(R.id.temp_vPager), "请按时完成作业。").getParent());
        assertTrue(t.isFinishing());
        // The template screen has finished, but its result code and intent reach the writer only
        // through this receiveResult call.
        shadowOf(w).receiveResult(new Intent(w, TempActivity.class), shadowOf(t).getResultCode(),
                shadowOf(t).getResultIntent());
        EditText content = (EditText) w.findViewById(R.id.ws_out_message_txt);
        assertEquals("请按时完成作业。", content.getText().toString());
        // The tag stays plain text in what the server stores, as the content check after sending
        // shows.
        content.append("周五交(#微笑)");

        click(w.findViewById(R.id.title_right_btn));
        assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());

        // The same button toggles: the first press shows the contact layout, and the press after a
        // choice brings back the editing layout.
        click(w.findViewById(R.id.ws_choosemember));
        assertEquals(View.VISIBLE, w.findViewById(R.id.ws_contracts_layout).getVisibility());
        contacts.expandGroup(0);
        idle();
        // row() also works on the expandable list; tapping the parent's row sets the button text
        // to that name.
        click(row(contacts, "小明家长"));
        assertEquals("小明家长", text(w, R.id.ws_choosemember));
        click(w.findViewById(R.id.ws_choosemember));
        assertEquals(View.VISIBLE, w.findViewById(R.id.ws_edit_layout).getVisibility());
        assertEquals("认真教书", text(w, R.id.ws_sign_text));

        // Now there is content and one receiver; the writer finishes with RESULT_OK, and the
        // stored content ends with the signature in brackets.
        click(w.findViewById(R.id.title_right_btn));
        TestServer.waitFor(w::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        JsonObject sent = lastSms();
        assertEquals("请按时完成作业。周五交(#微笑)【认真教书】", sent.get("content").getAsString());
        // receivers is a JSON array holding only the chosen parent's id.
        assertEquals("[3001]", sent.get("receivers").toString());

        // back in the box the sent notice shows, as read (it is the teacher's own)
        shadowOf(box).receiveResult(write.intent, Activity.RESULT_OK, null);
        // After RESULT_OK for its request the box must show the new row with the receiver label
        // and grey text.
        View row = awaitRow(list(box), "周五交");
        assertNotNull(withText(row, "发往:小明家长"));
        assertFalse(bold(row));
    }

    @Test
    public void teacherWritesAScoreThatTheParentReadsInTheScoreBox() throws Exception {
        logIn(TestServer.TEACHER);
        SmsBoxActivity box = box(3);
        click(box.findViewById(R.id.title_right_btn));
        // The plain started-activity lookup is used here, so the request code is not checked.
        WriteSmsActivity w = open(WriteSmsActivity.class, shadowOf(box).getNextStartedActivity());
        ExpandableListView contacts = (ExpandableListView) w.findViewById(R.id.sms_contact_list);
        TestServer.waitFor(() -> contacts.getExpandableListAdapter().getGroupCount() == 1);
        ((EditText) w.findViewById(R.id.ws_out_message_txt)).setText("小明月考：数学98");
        click(w.findViewById(R.id.ws_choosemember));
        contacts.expandGroup(0);
        idle();
        click(row(contacts, "小明家长"));
        click(w.findViewById(R.id.title_right_btn));
        TestServer.waitFor(w::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // this box is not written for a result: the teacher pulls it down
        drag((PullToRefreshListView) box.findViewById(R.id.base_pull_list), 600);
        // The row shows only after the pull-down reload has fetched the new message.
        tap(list(box), awaitRow(list(box), "数学98"));
        SmsDetailActivity d = open(SmsDetailActivity.class, next(box));
        assertEquals("发往:", text(d, R.id.sms_names_label));
        assertEquals("小明家长", text(d, R.id.sms_names));

        // The parent logs in within the same process; a fresh box of the same type must list the
        // teacher's score message for the receiver.
        logIn(TestServer.PARENT);
        assertNotNull(awaitRow(list(box(3)), "数学98"));
    }

    @Test
    public void parentPullsTheNewCountThenReadsTheNoticeInItsThread() throws Exception {
        logIn(TestServer.TEACHER);
        // The teacher sends first, so the parent has a new message to count.
        send(2, "3001", "运动会改到周五，请穿校服(#鼓掌)");
        logIn(TestServer.PARENT);
        // The service gets one start command with flags 0 and id 1; it stops itself when its pull
        // is done, which the wait watches.
        ServiceController<PullService> c = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        // The count stored for the parent and the current month must include the new notice; >= 1
        // also allows seeded ones.
        SmsCount lasted = SmsCountUtils.getinstance(app).getCountLasted(TestServer.PARENT, month());
        assertTrue(lasted.getNotice_count() >= 1);
        // the unread action reached SmsWatcherReceiver (registered by SchoolApp), which raised the reminder
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Idling lets the broadcast receiver run and post its notification before it is read.
        idle();
        // The first posted notification must carry the count from the same stored record in its
        // text.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有" + lasted.getHomemsg_count() + "条新消息",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SmsBoxActivity box = box(2);
        ListView list = list(box);
        View row = awaitRow(list, "运动会改到周五");
        assertNotNull(withText(row, "来自:张老师"));
        // The row is bold before the tap and must turn grey right after it.
        assertTrue(bold(row));
        tap(list, row);
        // The row is looked up again because the list may rebuild its views after the mark.
        assertFalse(bold(row(list, "运动会改到周五")));

        SmsListActivity thread = open(SmsListActivity.class, next(box));
        assertEquals("张老师", text(thread, R.id.title_info));
        TextView bubble = (TextView) awaitRow(list(thread), "运动会改到周五").findViewById(R.id.chat_message_text);
        // A single ImageSpan shows the emoji tag in the sent text was drawn as one picture in the
        // bubble.
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);

        // a box reopened later keeps the mark
        assertFalse(bold(awaitRow(list(box(2)), "运动会改到周五")));
    }

    @Test
    public void oneMessageReadsFromOrToByRole() throws Exception {
        logIn(TestServer.PARENT);
        SmsBoxActivity box = box(3);
        // This message comes from the server's seed data, not from a send in this test.
        View row = awaitRow(list(box), "期中考试成绩");
        tap(list(box), row);
        SmsDetailActivity d = open(SmsDetailActivity.class, next(box));
        assertEquals("成绩通知", text(d, R.id.title_info));
        assertEquals("来自:", text(d, R.id.sms_names_label));
        assertEquals("张老师", text(d, R.id.sms_names));
        // The date shown must equal the seed's timestamp string unchanged.
        assertEquals(lastSeedTime(8002), text(d, R.id.sms_date));
        Spanned content = (Spanned) ((TextView) d.findViewById(R.id.sms_content)).getText();
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);

        box = box(4);
        tap(list(box), awaitRow(list(box), "到校"));
        d = open(SmsDetailActivity.class, next(box));
        // In this box no sender or receiver line is shown at all.
        assertEquals(View.GONE, d.findViewById(R.id.sms_names_layout).getVisibility());

        // The same seeded message, opened by the teacher, shows the receiver instead of the
        // sender.
        logIn(TestServer.TEACHER);
        box = box(3);
        tap(list(box), awaitRow(list(box), "期中考试成绩"));
        d = open(SmsDetailActivity.class, next(box));
        assertEquals("发往:", text(d, R.id.sms_names_label));
        assertEquals("小明家长", text(d, R.id.sms_names));
    }

    static String lastSeedTime(long id) {
        // Finds the seeded message by id and returns its timestamp exactly as stored, without
        // formatting.
        return server.data.find("sms", "id", id).get("timestamp").getAsString();
    }

    @Test
    public void templatesAddAPublicOneThenRemoveIt() throws Exception {
        logIn(TestServer.TEACHER);
        TempActivity t = open(TempActivity.class, new Intent(app, TempActivity.class));
        View pager = t.findViewById(R.id.temp_vPager);
        TestServer.waitFor(() -> withText(pager, "请按时完成作业。") != null);

        // The second tab pages to the public templates, loaded on demand.
        click(t.findViewById(R.id.temp_list_tab2));
        TestServer.waitFor(() -> withText(pager, "语文练习册") != null);
        View publicRow = (View) withText(pager, "语文练习册").getParent();
        click(publicRow.findViewById(R.id.temp_item_button));
        TestServer.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Adding to favourites must write template 102 into the server's private template list.
        assertNotNull(server.data.find("private_templates", "id", "102"));

        click(t.findViewById(R.id.temp_list_tab1));
        // The own page is pulled down to reload it, so the newly added template appears there.
        PullToRefreshListView own = pullList(pager, "请按时完成作业。");
        drag(own, 600);
        TestServer.waitFor(() -> withText(own, "语文练习册") != null);

        // The title button switches the pages into edit mode: its label changes and the row
        // buttons become remove buttons.
        click(t.findViewById(R.id.title_right_btn));
        assertEquals("完成", text(t, R.id.title_right_btn));
        View ownRow = (View) withText(own, "语文练习册").getParent();
        assertEquals("移除", ((TextView) ownRow.findViewById(R.id.temp_item_button)).getText().toString());
        click(ownRow.findViewById(R.id.temp_item_button));
        TestServer.waitFor(() -> "移除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.data.find("private_templates", "id", "102"));
        // The removed row must be gone from the own list as well as from the server.
        assertEquals(null, withText(own, "语文练习册"));
    }

    /** The pull list that shows this text under root. */
    static PullToRefreshListView pullList(View root, String s) {
        View v = withText(root, s);
        // Walks up from the text to the nearest PullToRefreshListView; the text must be shown
        // under root and sit inside such a list, or the walk fails.
        while (!(v instanceof PullToRefreshListView)) {
            v = (View) v.getParent();
        }
        return (PullToRefreshListView) v;
    }

    @Test
    public void aTemplateReloadLandsInItsOwnPageAndAFailedOneStopsSpinning() throws Exception {
        logIn(TestServer.TEACHER);
        TempActivity t = open(TempActivity.class, new Intent(app, TempActivity.class));
        View pager = t.findViewById(R.id.temp_vPager);
        TestServer.waitFor(() -> withText(pager, "请按时完成作业。") != null);
        click(t.findViewById(R.id.temp_list_tab2));
        TestServer.waitFor(() -> withText(pager, "语文练习册") != null);
        PullToRefreshListView pub = pullList(pager, "语文练习册");
        click(t.findViewById(R.id.temp_list_tab1));
        PullToRefreshListView own = pullList(pager, "请按时完成作业。");

        // the own page's reload is answered only after the user has gone to the public page
        SchoolServer.Handler real = server.commands.get("getprivatetempletlist");
        CountDownLatch shown = new CountDownLatch(1);
        // The replacement blocks on the latch for up to 10 s, so the own page's reply arrives only
        // after the public tab is shown.
        server.commands.put("getprivatetempletlist", r -> {
            shown.await(10, TimeUnit.SECONDS);
            return real.handle(r);
        });
        try {
            drag(own, 600);
            click(t.findViewById(R.id.temp_list_tab2));
            // Releasing the latch lets the delayed reply go out while the public page is the one
            // showing.
            shown.countDown();
            settle();
            // The late reply must fill only the own list: the public list still lacks the own
            // template, and the own list has it with its spinner stopped.
            assertNull(withText(pub, "请按时完成作业。"));
            assertNotNull(withText(pub, "语文练习册"));
            assertNotNull(withText(own, "请按时完成作业。"));
            assertFalse(own.isRefreshing());

            // From here every private list request fails on the server.
            server.commands.put("getprivatetempletlist", r -> {
                throw new SchoolServer.Fail("加载失败");
            });
            click(t.findViewById(R.id.temp_list_tab1));
            drag(own, 600);
            settle();
            // A failed reload must still end the refresh.
            assertFalse(own.isRefreshing());
        } finally {
            // The real handler goes back even when an assertion fails.
            server.commands.put("getprivatetempletlist", real);
        }
    }

    @Test
    public void aTemplateRemovedAfterAFailedRemovalIsTheOneTapped() throws Exception {
        logIn(TestServer.TEACHER);
        String me = String.valueOf(app.getAccountManager().getAccount().getUserId());
        // Two templates are added to the teacher's private list through the task layer (code 74)
        // before the screen loads, so both rows show.
        assertTrue(TestServer.await(74, () -> app.getTaskManager().addTempToPrivate(me, "102")).ok);
        assertTrue(TestServer.await(74, () -> app.getTaskManager().addTempToPrivate(me, "103")).ok);
        TempActivity t = open(TempActivity.class, new Intent(app, TempActivity.class));
        View pager = t.findViewById(R.id.temp_vPager);
        TestServer.waitFor(() -> withText(pager, "天气转凉") != null);
        // Edit mode turns the row buttons into remove buttons.
        click(t.findViewById(R.id.title_right_btn));
        // removed meanwhile elsewhere: its removal here fails
        assertTrue(TestServer.await(75, () -> app.getTaskManager().deleteTempFromPrivate(me, "103")).ok);
        click(((View) withText(pager, "天气转凉").getParent()).findViewById(R.id.temp_item_button));
        settle();
        // After the failed removal, tapping the other row must remove exactly that one.
        click(((View) withText(pager, "语文练习册").getParent()).findViewById(R.id.temp_item_button));
        settle();
        // 102, the one tapped, is gone, while 201, never tapped, must remain.
        assertNull(server.data.find("private_templates", "id", "102"));
        assertNotNull(server.data.find("private_templates", "id", "201"));
    }

    @Test
    public void theNewsBoxEndsItsRefreshAndShowsEmpty() throws Exception {
        logIn(TestServer.PARENT);
        SmsBoxActivity box = box(5);
        // settle waits until the box's load is over before the spinner and the empty view are
        // checked.
        settle();
        assertFalse(((PullToRefreshListView) box.findViewById(R.id.base_pull_list)).isRefreshing());
        assertEquals(View.VISIBLE, box.findViewById(android.R.id.empty).getVisibility());
    }
}
