/*
 * Checks the topic and article screens against the shared test server. The screens covered are the
 * topic list with its subscription buttons, the grid of default topics, each topic's article list
 * with its cache, pull-to-refresh and paging, and the article screen. The helpers act as a user
 * would, finding a row by its visible title, tapping it or dragging the pull list, and each idles
 * the main looper so the app's posted work has run. Tests that add server data record it so that
 * tearDown or a finally block removes it. Article screens are opened one at a time through show,
 * and the cache is read straight from CacheUtil under the keys the screens use.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.data.Article;
import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;
import com.ralsarex.mobile72.ah.hs.topic.ArticleActivity;
import com.ralsarex.mobile72.ah.hs.topic.ArticleListActivity;
import com.ralsarex.mobile72.ah.hs.topic.TopicActivity;
import com.ralsarex.mobile72.ah.hs.topic.TopicConfig;
import com.ralsarex.mobile72.ah.hs.topic.TopicListActivity;
import com.ralsarex.mobile72.ah.hs.utils.CacheUtil;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;
import com.xintong.android.school.ext.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * Topics and articles (issue 9) through their screens: the topic list with its subscriptions,
 * a topic's articles (cache, refresh, more, no network) and an article.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TopicScreensTest {

    /**
     * Static so the static helpers can reach it; setUp assigns it again before every test.
     */
    static SchoolServer server;
    static Context app;
    /** Articles a test added to the server, removed again after it. */
    final List<JsonObject> added = new ArrayList<JsonObject>();
    /**
     * The article screen currently open, kept so that show can close it before opening the next
     * one.
     */
    ActivityController<ArticleListActivity> shown;

    @Before
    public void setUp() throws Exception {
        // Returns the same running server every time and sets the address properties again.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Removes the very objects the test added, so later tests see the server's article list
        // without them.
        for (JsonObject a : added) {
            server.data.list("articles").remove(a);
        }
    }

    // ---- what a user does

    static ListView topicRows(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    static ListView articleRows(Activity a) {
        // The pull container wraps a ListView; the rows and the adapter belong to that inner view.
        return ((PullToRefreshListView) a.findViewById(R.id.base_pull_list)).getRefreshableView();
    }

    static int count(ListView v) {
        return v.getAdapter().getCount();
    }

    /** The visible row whose sub_title reads title. */
    static View row(ListView list, String title) {
        // Idles first so pending layout has run. Only the list's current children are searched, so
        // a row scrolled off screen is not found.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.sub_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void tap(ListView list, View row) {
        int pos = list.getPositionForView(row);
        // performItemClick calls the list's item listener with the same position and id a real tap
        // would give.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** Drags the article list down from the top (refresh) or up at its end (more). */
    static void pull(Activity a, boolean up) {
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.base_pull_list);
        if (up) {
            // Selecting the last row moves the list to its end, where a drag upwards means more
            // rather than a scroll.
            p.getRefreshableView().setSelection(count(p.getRefreshableView()) - 1);
        }
        // Advancing the clock lets the selection settle before the touch sequence starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A drag up starts 20 pixels above the bottom edge and moves 20 pixels up per step, 400
        // pixels in all; a drag down starts 20 pixels below the top edge and moves the same
        // distance down.
        float x = p.getWidth() / 2f, y = up ? p.getHeight() - 20 : 20, dy = up ? -20 : 20;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Steps are 16 ms apart, so the gesture takes about 320 ms before the release at 400
            // ms.
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy * 20, 0));
        idle();
    }

    static Activity topicList() throws Exception {
        TopicListActivity a = open(TopicListActivity.class, new Intent(app, TopicListActivity.class));
        // Waits until the adapter holds ten topics; the icon test adds six and so waits for
        // sixteen.
        TestServer.waitFor(() -> count(topicRows(a)) == 10);
        return a;
    }

    /**
     * The article screen of a topic, as ArticleListActivity.start opens it. The one opened before
     * is left first (every screen hears every reply code 88, as on a phone).
     */
    ArticleListActivity articles(String id, String title) {
        ListTopInfo.TopInfo t = new ListTopInfo.TopInfo();
        t.setId(id);
        t.setTitle(title);
        // A bare Activity is enough to call start from; the intent it records is then opened
        // through show.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleListActivity.start(from, t);
        return show(shadowOf(from).getNextStartedActivity());
    }

    /** The article screen of this intent, the one shown before left first. */
    ArticleListActivity show(Intent i) {
        if (shown != null) {
            // The old screen is taken all the way to destroy before the new one is built, so only
            // one article screen is alive when replies arrive.
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(ArticleListActivity.class, i).setup();
        return shown.get();
    }

    JsonObject addArticle(int topic, String title, String time) {
        // nextId gives each added article an id that does not collide with existing ones.
        JsonObject a = SchoolServer.obj("id", server.data.nextId(), "topic", topic, "title", title,
                "time", time, "content", title + "的内容");
        server.data.list("articles").add(a);
        // Recorded so that tearDown removes it from the server again.
        added.add(a);
        return a;
    }

    @SuppressWarnings("unchecked")
    static List<Object> cached(String key) {
        return (List<Object>) CacheUtil.readObject(app, key);
    }

    static List<String> ids(List<?> topics) {
        List<String> ids = new ArrayList<String>();
        for (Object t : topics) {
            // Casts each entry to Topic, so a list holding anything else fails with a
            // ClassCastException; this is how the subscription test checks that entries are saved
            // as Topic.
            ids.add(((Topic) t).getId());
        }
        return ids;
    }

    // ---- the job

    @Test
    public void subscribeATopicThenReadAnArticle() throws Exception {
        Activity list = topicList();
        assertEquals("精彩资讯", text(list.getWindow().getDecorView(), R.id.title_info));
        View row = row(topicRows(list), "育儿心得");
        // The add button of the row is clicked directly; the row is looked up again afterwards
        // because the list may rebuild its views.
        row.findViewById(R.id.sub_addsubs).performClick();
        idle();
        row = row(topicRows(list), "育儿心得");
        assertEquals(View.GONE, row.findViewById(R.id.sub_addsubs).getVisibility());
        assertEquals("已订阅", text(row, R.id.sub_added));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_added).getVisibility());

        tap(topicRows(list), row);
        // Opens the intent the topic list recorded for the tapped row.
        ArticleListActivity arts = open(ArticleListActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("育儿心得", text(arts.getWindow().getDecorView(), R.id.title_info));
        // The article list fills after the server replies; this topic has three articles.
        TestServer.waitFor(() -> count(articleRows(arts)) == 3);
        View first = row(articleRows(arts), "陪孩子读书的五个小方法");
        assertEquals("2015-05-06 08:30", text(first, R.id.sub_time));

        tap(articleRows(arts), first);
        Intent intent = shadowOf(arts).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        ArticleActivity art = open(ArticleActivity.class, intent);
        assertEquals("陪孩子读书的五个小方法", text(art.getWindow().getDecorView(), R.id.sub_title));
        // The title is shown at once, while the body arrives later from the server, so only the
        // body is waited for.
        TestServer.waitFor(() -> text(art.getWindow().getDecorView(), R.id.sub_content).startsWith("每天固定二十分钟"));
        ImageView image = (ImageView) art.findViewById(R.id.sub_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The picture loads asynchronously, so the ImageView holds some other drawable until the
        // bitmap is set.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // Back finishes the topic list with RESULT_OK, and the subscriptions are saved under the
        // shared key, here just topic 5.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(List.of("5"), ids(cached(TopicConfig.CACHEKEY_TOPIC)));
    }

    /** Each tile of a new user's grid, the default topics, opens a list with an article. */
    @Test
    public void eachDefaultTopicOpensItsArticles() throws Exception {
        Activity grid = Robolectric.buildActivity(TopicActivity.class).setup().get();
        idle();
        // MainScreensTest.page gives the GridView of the grid's page 0.
        GridView page = MainScreensTest.page(grid, 0);
        for (int i = 0; i < 6; i++) {
            // The position doubles as the item id; each tile's started intent is opened through
            // show, which closes the previous list first.
            page.performItemClick(page.getChildAt(i), i, i);
            ArticleListActivity a = show(shadowOf(grid).getNextStartedActivity());
            TestServer.waitFor(() -> count(articleRows(a)) > 0);
        }
    }

    // ---- the rules

    /** A topic with no icon of its own shows the generic one, also in a row scrolled into reuse. */
    @Test
    public void topicsWithoutTheirOwnIconShowTheGenericOne() throws Exception {
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (int i = 1; i <= 6; i++) {
            // Ids 91 to 96 with no icon field, so each row must fall back to the generic icon.
            topics.add(SchoolServer.obj("id", 90 + i, "title", "新专栏" + i, "desc", "新开的专栏"));
            server.data.list("topics").add(topics.get(i - 1));
        }
        try {
            TopicListActivity a = open(TopicListActivity.class, new Intent(app, TopicListActivity.class));
            // Ten seeded topics plus the six added ones.
            TestServer.waitFor(() -> count(topicRows(a)) == 16);
            // Scrolls 200 pixels at a time, at most ten times, until the sixteenth row is visible,
            // so the new rows are drawn in recycled views.
            for (int i = 0; i < 10 && topicRows(a).getLastVisiblePosition() < 15; i++) {
                topicRows(a).scrollListBy(200);
                idle();
            }
            // Drawables are compared by ConstantState because each getDrawable call returns a new
            // instance, while instances loaded from the same resource share one state.
            Drawable.ConstantState generic = app.getDrawable(R.drawable.home_icon_cyzn).getConstantState();
            for (int i = 1; i <= 6; i++) {
                ImageView icon = (ImageView) row(topicRows(a), "新专栏" + i).findViewById(R.id.sub_image);
                assertEquals(generic, icon.getDrawable().getConstantState());
            }
        } finally {
            // Runs even when an assertion fails, so the added topics never remain on the server.
            for (JsonObject t : topics) {
                server.data.list("topics").remove(t);
            }
        }
    }

    /** The default topics TopicActivity saves come first; a server topic joins them once, all as Topic. */
    @Test
    public void subscriptionsAreSavedUnderTheSharedKeyAsTopics() throws Exception {
        // Seeds the cache with the default topics read from the topicdefault resource string,
        // before the topic list reads it.
        CacheUtil.saveObject(app, TopicConfig.gettopicinfolist(app.getString(R.string.topicdefault)),
                TopicConfig.CACHEKEY_TOPIC);
        Activity list = topicList();
        for (String subscribed : new String[] {"政策法规", "育儿专家", "卫生保健", "生活常识", "亲子乐园", "各地动态"}) {
            assertEquals(View.VISIBLE, row(topicRows(list), subscribed).findViewById(R.id.sub_added).getVisibility());
        }
        View row = row(topicRows(list), "学前教育");
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_addsubs).getVisibility());
        row.findViewById(R.id.sub_addsubs).performClick();
        idle();
        assertEquals(View.GONE, row(topicRows(list), "学前教育").findViewById(R.id.sub_addsubs).getVisibility());

        // Leaving through the title's left button saves the subscriptions in the same way as the
        // back key.
        list.findViewById(R.id.title_left).performClick();
        idle();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        List<Object> saved = cached(TopicConfig.CACHEKEY_TOPIC);
        // The six defaults keep their order, and the newly subscribed topic 8 is appended once at
        // the end.
        assertEquals(List.of("2", "7", "12", "13", "18", "21", "8"), ids(saved));
        assertEquals("学前教育", ((Topic) saved.get(6)).getTitle());
    }

    /** Each topic keeps its own first page; a cached one is shown as saved until pulled down. */
    @Test
    public void articleCachePerTopicAndPullDownRefreshesIt() throws Exception {
        // The first page of topic 5 is cached under cache5; the key is cache followed by the topic
        // id.
        ArticleListActivity a = articles("5", "育儿心得");
        TestServer.waitFor(() -> count(articleRows(a)) == 3);
        assertEquals(3, cached("cache5").size());
        // Added only on the server, so cache5 still holds three articles.
        addArticle(5, "新学期家长会纪要", "2015-05-08 18:00");

        ArticleListActivity other = articles("2", "政策法规");
        TestServer.waitFor(() -> count(articleRows(other)) == 2);
        assertEquals(2, cached("cache2").size());
        // Opening topic 2 writes only cache2 and leaves cache5 untouched.
        assertEquals(3, cached("cache5").size());

        ArticleListActivity again = articles("5", "育儿心得");
        TestServer.waitFor(() -> count(articleRows(again)) == 3);
        // The reopened screen shows the cached page, so there are still three rows with the same
        // first article, although the server now has four.
        assertEquals("陪孩子读书的五个小方法", ((Article) articleRows(again).getItemAtPosition(0)).getInfo_title());

        // Pulling down fetches the page again, which brings in the fourth article and rewrites
        // cache5.
        pull(again, false);
        TestServer.waitFor(() -> count(articleRows(again)) == 4);
        assertEquals("2015-05-08 18:00", text(row(articleRows(again), "新学期家长会纪要"), R.id.sub_time));
        assertEquals(4, cached("cache5").size());
    }

    /** 25 a page: a full page lets the user pull for more; the short last page is appended once. */
    @Test
    public void pullUpLoadsTheNextPageOnce() throws Exception {
        for (int i = 1; i <= 27; i++) {
            // Twenty-seven articles with rising times, enough for one full page of 25 and a short
            // page of 2.
            addArticle(14, "活动通知" + i, String.format("2015-03-%02d 09:00", i));
        }
        ArticleListActivity a = articles("14", "主题活动");
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.base_pull_list);
        TestServer.waitFor(() -> count(articleRows(a)) == 25);
        // A full first page enables pulling from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, p.getMode());

        pull(a, true);
        // Waits for at least 27, then idles once more and requires exactly 27, so a second append
        // of the short page would fail.
        TestServer.waitFor(() -> count(articleRows(a)) >= 27);
        idle();
        assertEquals(27, count(articleRows(a)));
        // Position 26 holds the first article added, which has the earliest time, so the list runs
        // newest first.
        assertEquals("活动通知1", ((Article) articleRows(a).getItemAtPosition(26)).getInfo_title());
        // After the short page, pulling is allowed only from the start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, p.getMode());
        // Only the first page is cached; the appended page is not written to cache14.
        assertEquals(25, cached("cache14").size());
    }

    @Test
    public void noNetworkShowsTheMessageAndEndsTheWait() throws Exception {
        // With no active network, the screen should not request anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArticleListActivity a = articles("5", "育儿心得");
        // The toast and the hidden progress container are checked straight after opening, with no
        // wait, because no reply is expected.
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progress_container).getVisibility());
        assertEquals(0, count(articleRows(a)));
        // Nothing was fetched, so no cache entry was written for the topic.
        assertFalse(CacheUtil.isExistDataCache(app, "cache5"));
    }
}
