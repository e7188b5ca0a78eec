/*
 * Drives the class discussion screens end to end under Robolectric against the shared test server.
 * It covers list rows, voice playback, picture and voice posts, deleting, forwarding, commenting,
 * paging and the offline list. setUp puts back the two discussion lists from a snapshot and stores
 * a teacher login, so every test starts from the same posts and comments. The static helpers stand
 * in for user gestures (clicks, drags, long presses) and read list items and visible rows back;
 * most gestures idle the main looper afterwards so queued work has run before the assertions. The
 * server and app fields are static and reassigned in every setUp.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.BigImageActivity;
import com.ralsarex.mobile72.ah.hs.activity.DiscussAreaActivity;
import com.ralsarex.mobile72.ah.hs.activity.DiscussCommentsActivity;
import com.ralsarex.mobile72.ah.hs.activity.DiscussDetailActivity;
import com.ralsarex.mobile72.ah.hs.activity.WriteDiscussActivity;
import com.ralsarex.mobile72.ah.hs.data.Comment;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;
import com.ralsarex.mobile72.ah.hs.widget.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The class discussions of issue 5 through their screens: browse, voice, pictures, delete, write,
 * forward, comment; then the rules: a forward of a forward keeps the original, paging by id, the
 * stored list when offline.
 */
@RunWith(AppTestRunner.class)
public class DiscussScreensTest {

    static SchoolServer server;
    static SchoolApp app;

    /** The seed's posts and comments, put back before each test. */
    static JsonObject seed;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        // The snapshot is taken only on the first test, before any test has changed the data.
        // deepCopy keeps later edits to the live root out of it.
        if (seed == null) {
            seed = server.data.root.deepCopy();
        }
        // Only these two lists are put back; anything else a test changes in the root carries
        // over. Each restore deep-copies again, so the snapshot itself is never handed to the
        // server.
        for (String list : new String[] {"discusses", "discuss_comments"}) {
            server.data.root.add(list, seed.get(list).deepCopy());
        }
        // IS_FLASH is static and posting leaves it true (the picture test asserts that), so it is
        // cleared here to keep one test's post from changing how the next list screen resumes.
        DiscussAreaActivity.IS_FLASH = false;
        TestServer.saveAccount(TestServer.TEACHER, TestServer.login(TestServer.TEACHER, TestServer.PASSWORD));
    }

    // ---- what a user does

    static void click(View v) {
        // idle after the click lets whatever the click handler queued on the main looper run
        // before the caller checks the screen.
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null; the delete step relies on null to show the long press opened nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    static ListView list(Activity a) {
        // The pull-to-refresh widget wraps a ListView; adapter items and row views are read from
        // that inner list.
        return ((PullToRefreshListView) a.findViewById(R.id.base_pull_list)).getRefreshableView();
    }

    static List<Object> items(Activity a) {
        List<Object> items = new ArrayList<Object>();
        ListView l = list(a);
        // A list whose adapter is not set yet reads as empty instead of throwing, which lets
        // waitFor conditions compare sizes before the first load.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            items.add(l.getAdapter().getItem(i));
        }
        return items;
    }

    static Discuss post(Activity a, int i) {
        // The cast only holds on lists of Discuss items; on the detail or comments screens the
        // items are Comment objects.
        return (Discuss) items(a).get(i);
    }

    /** The row on screen of list item i, scrolled into view. */
    static View row(Activity a, int i) throws Exception {
        ListView l = list(a);
        // A ListView only has child views for rows on screen, so the row is scrolled in first and
        // its child index is i minus the first visible position, e.g. item 24 with first visible
        // 20 is child 4.
        l.setSelection(i);
        idle();
        // The new child may only exist after another layout pass, so the lookup waits for it.
        TestServer.waitFor(() -> l.getChildAt(i - l.getFirstVisiblePosition()) != null);
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    /** Drags the list by dy pixels (> 0 pulls down from the top, < 0 pulls up at the end). */
    static void pull(Activity a, float dy) {
        View p = a.findViewById(R.id.base_pull_list);
        long t = SystemClock.uptimeMillis();
        // The drag starts from the middle of the widget.
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart each add a tenth of dy; with dy = -600 the finger goes 60 px up
        // per step and ends 600 px above the start, where the up event lands 200 ms after the
        // down.
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Holds a finger on the view for ms milliseconds, then lifts it. */
    static void press(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // idleFor advances the main looper clock by ms while the finger is down, so timed
        // callbacks posted on the down event fire before the up; 1000 ms is well past the
        // platform's default 500 ms long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    static ActivityController<DiscussAreaActivity> area() throws Exception {
        ActivityController<DiscussAreaActivity> c = Robolectric.buildActivity(DiscussAreaActivity.class).setup();
        // Ready means the list is visible, the progress view is gone and every server post is
        // loaded. With more posts than one page this never holds, so the paging test builds the
        // activity itself.
        TestServer.waitFor(() -> list(c.get()).getVisibility() == View.VISIBLE
                && c.get().findViewById(R.id.progress_container).getVisibility() == View.GONE
                && items(c.get()).size() == server.data.list("discusses").size());
        return c;
    }

    static DiscussDetailActivity detail(DiscussAreaActivity area, int i) throws Exception {
        // Clicking the row starts the detail screen; open builds it from the intent the list
        // started.
        click(row(area, i));
        DiscussDetailActivity d = open(DiscussDetailActivity.class, started(area));
        TestServer.waitFor(() -> d.findViewById(R.id.discuss_layout).getVisibility() == View.VISIBLE);
        return d;
    }

    static WriteDiscussActivity send(Intent writer, String text) throws Exception {
        // Opening from the passed intent lets the same intent serve twice: the forward test opens
        // it once to check the screen, then sends through a fresh copy.
        WriteDiscussActivity w = open(WriteDiscussActivity.class, writer);
        ((EditText) w.findViewById(R.id.input_content)).setText(text);
        click(w, R.id.title_right_btn);
        TestServer.waitFor(w::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        return w;
    }

    static JsonObject newest() {
        JsonArray posts = server.data.list("discusses");
        // Posts are appended to the server list, so the last element is the newest; the screen
        // shows them in the opposite order.
        return posts.get(posts.size() - 1).getAsJsonObject();
    }

    // ---- the jobs

    @Test
    public void browseThenPlayTheVoicePostAndDeleteAPost() throws Exception {
        DiscussAreaActivity a = area().get();
        assertEquals("班级讨论", text(a, R.id.title_info));
        // newest first: 小红家长's forward of the welcome post, 李老师's voice post, the welcome post
        assertEquals("小红家长", text(row(a, 0), R.id.name_text));
        assertEquals("大家一起加油", text(row(a, 0), R.id.content_text));
        assertEquals("欢迎来到高一1班班级讨论区！(#微笑)", text(row(a, 0), R.id.forward_content_text));
        // Row 2 is the oldest seeded post; its one comment and one forward come from the seed.
        assertEquals("1", text(row(a, 2), R.id.comment_count_text));
        assertEquals("1", text(row(a, 2), R.id.forward_count_text));

        final AtomicInteger played = new AtomicInteger();
        // The listener adds up the bytes written to any AudioTrack.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            ImageView voice = (ImageView) row(a, 1).findViewById(R.id.content_image);
            assertEquals(View.VISIBLE, voice.getVisibility());
            click(voice);
            File clip = new File(app.getWorkspaceVoice(), "welcome.spx");
            // 1.5 s of 8 kHz 16-bit sound, decoded from the 3 KB clip
            TestServer.waitFor(() -> played.get() >= 23000);
            // The clip saved in the voice workspace stays under 4000 bytes, so it is the
            // compressed file, not the decoded sound.
            assertTrue(clip.length() > 0 && clip.length() < 4000);
        } finally {
            // The audio listener is registered statically, so it is removed even when an assertion
            // fails, to keep it out of other tests.
            ShadowAudioTrack.removeAudioDataListener(l);
        }

        // the teacher deletes 小红家长's forward after confirming; the long press opens nothing else
        press(row(a, 0), 1000);
        assertNull(started(a));
        // Clicking the dialog view with id no is what leads to the deletion checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        TestServer.waitFor(() -> items(a).size() == 2);
        // Post 13 is the forward shown on row 0; the server no longer has it.
        assertNull(server.data.find("discusses", "id", 13));
        // The post that was on row 1 moves to the top.
        assertEquals("李老师", post(a, 0).getUserName());
    }

    @Test
    public void writeAPostWithAPictureAndViewItFullScreen() throws Exception {
        // The controller is kept so the list can be paused and resumed after posting.
        ActivityController<DiscussAreaActivity> c = area();
        DiscussAreaActivity a = c.get();
        click(a, R.id.title_right_btn);
        WriteDiscussActivity w = open(WriteDiscussActivity.class, started(a));
        assertEquals("发表讨论", text(w, R.id.title_info));
        // Sending with empty content only shows a toast and the screen stays open.
        click(w, R.id.title_right_btn);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // a picture from the gallery: its preview, then deleted and chosen again
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 600 × 300 picture is wider than the 480 px the upload shrinks to, so the shrink shows
        // in the width below.
        Bitmap red = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first pass picks and then deletes the picture, the second picks it again, so
        // deleting a preview and choosing anew are both covered.
        for (int i = 0; i < 2; i++) {
            click(w, R.id.insert_photo_image_btn);
            // Item 1 of the chooser dialog starts an ACTION_PICK request.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // receiveResult hands the file URI back as the gallery's answer to that request.
            shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertEquals(View.VISIBLE, w.findViewById(R.id.preview_image_layout).getVisibility());
            if (i == 0) {
                click(w, R.id.delete_btn);
                assertEquals(View.GONE, w.findViewById(R.id.preview_image_layout).getVisibility());
            }
        }
        // The limit is 140 characters; the five-character text brings it to 135.
        assertEquals("还可以输入140字", text(w, R.id.textView_limit_number));
        ((EditText) w.findViewById(R.id.input_content)).setText("春游的照片");
        assertEquals("还可以输入135字", text(w, R.id.textView_limit_number));
        click(w, R.id.title_right_btn);
        TestServer.waitFor(w::isFinishing);
        assertTrue(DiscussAreaActivity.IS_FLASH);

        // back on the list it refreshes: the post is on top with its picture
        c.pause().resume();
        TestServer.waitFor(() -> "春游的照片".equals(post(a, 0).getContent()));
        assertFalse(DiscussAreaActivity.IS_FLASH);
        ImageView image = (ImageView) row(a, 0).findViewById(R.id.content_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        click(image);
        BigImageActivity big = open(BigImageActivity.class, started(a));
        ZoomableImageView zoom = (ZoomableImageView) big.findViewById(R.id.zoomable_image);
        TestServer.waitFor(() -> zoom.getDrawable() != null);
        // shrunk to 480 px wide before the upload, then fitted to the screen width
        assertEquals(480, zoom.getDrawable().getIntrinsicWidth());
        float fit = zoom.getScale();
        // The fitted scale is the view width over 480, e.g. 1.5 for a 720 px wide view.
        assertEquals(zoom.getWidth() / 480f, fit, 0.01f);
        long t = SystemClock.uptimeMillis();
        // Down at t, up at t+50, down at t+150, up at t+200: two taps 150 ms apart, after which
        // the scale is expected to double.
        for (long at : new long[] {t, t + 50, t + 150, t + 200}) {
            int action = at == t || at == t + 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 100, 100, 0));
        }
        assertEquals(2 * fit, zoom.getScale(), 0.01f);
    }

    @Test
    public void postAVoiceFile() throws Exception {
        File clip = new File(app.getCacheDir(), "hello.spx");
        // The seeded voice clip from the test resources is copied into the cache to stand as the
        // picked file.
        Files.copy(getClass().getResourceAsStream("/server/files/classSpace/upload/discuss/voice/welcome.spx"),
                clip.toPath());
        // 501 is the class id the seeded posts carry.
        WriteDiscussActivity w = open(WriteDiscussActivity.class, WriteDiscussActivity.getIntent(app, null, 0, 501));
        click(w, R.id.insert_photo_image_btn);
        // Item 2 of the chooser starts an ACTION_GET_CONTENT request instead of the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(View.VISIBLE, w.findViewById(R.id.preview_image_layout).getVisibility());
        // With a voice clip attached the text field is disabled.
        assertFalse(w.findViewById(R.id.input_content).isEnabled());
        click(w, R.id.title_right_btn);
        TestServer.waitFor(w::isFinishing);

        // The list is built after the post, so it includes it on top.
        DiscussAreaActivity a = area().get();
        String video = post(a, 0).getVideo();
        assertTrue(video.endsWith(".spx"));
        // A voice post without text hides its content text.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.content_text).getVisibility());
        // The video field is a full URL; reading it from the server returns as many bytes as the
        // local clip had.
        try (java.io.InputStream in = new java.net.URL(video).openStream()) {
            assertEquals(clip.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void forwardOfAForwardKeepsTheOriginalsId() throws Exception {
        DiscussAreaActivity a = area().get();
        // post 13 forwards post 11: forwarding it forwards 11
        DiscussDetailActivity d = detail(a, 0);
        assertEquals("转发(0)", text(d, R.id.forward_btn));
        click(d, R.id.forward_btn);
        Intent forward = started(d);
        WriteDiscussActivity w = open(WriteDiscussActivity.class, forward);
        assertEquals("转发讨论", text(w, R.id.title_info));
        // The writer quotes the original author and text, not the forward's own words.
        assertEquals("@张老师：欢迎来到高一1班班级讨论区！(#微笑)", text(w, R.id.text_dis));
        send(forward, "顶");
        // The new post points at 11, the original, not at 13.
        assertEquals(11, newest().get("forward").getAsLong());
        assertEquals("顶", newest().get("content").getAsString());

        // the other screens show it: the welcome post now has two forwards
        DiscussAreaActivity b = area().get();
        assertEquals(11, post(b, 0).getForwardedDiscuss().getId());
        // Row 3 is the oldest post, now forwarded twice.
        assertEquals("2", text(row(b, 3), R.id.forward_count_text));
        DiscussDetailActivity welcome = detail(b, 3);
        // The dis_zf tab lists the forwards, so it fills with two items.
        click(welcome, R.id.dis_zf);
        TestServer.waitFor(() -> items(welcome).size() == 2);
    }

    @Test
    public void commentOnAPost() throws Exception {
        // Row 2 is the oldest seeded post, with one comment.
        DiscussDetailActivity d = detail(area().get(), 2);
        assertEquals("评论(1)", text(d, R.id.comment_btn));
        TestServer.waitFor(() -> items(d).size() == 1);
        assertEquals("谢谢老师！", ((Comment) items(d).get(0)).getContent());
        // the forwards tab, then back to comments before the forwards come: the comments stay
        TestServer.await(390, () -> {
            d.findViewById(R.id.dis_zf).performClick();
            d.findViewById(R.id.dis_pl).performClick();
        });
        idle();
        assertTrue(items(d).get(0) instanceof Comment);

        click(d, R.id.comment_btn);
        DiscussCommentsActivity c = open(DiscussCommentsActivity.class, started(d));
        // The comments screen starts with the one existing comment.
        TestServer.waitFor(() -> items(c).size() == 1);
        click(c, R.id.send_btn);
        // An empty comment is refused with a toast only.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.input_content)).setText("收到(#微笑)");
        click(c, R.id.send_btn);
        TestServer.waitFor(() -> items(c).size() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment comes first and carries the logged-in teacher's name.
        assertEquals("收到(#微笑)", text(row(c, 0), R.id.content_text));
        assertEquals("张老师", text(row(c, 0), R.id.name_text));
        // the post below shows the new count and comment
        TestServer.waitFor(() -> "评论(2)".equals(text(d, R.id.comment_btn)) && items(d).size() == 2);
    }

    // ---- the rules

    @Test
    public void pagesGoByIdNewestFirst() throws Exception {
        // Thirty posts with ids 1001 to 1030 join the three seeded ones, 33 in all.
        for (int i = 1; i <= 30; i++) {
            server.data.list("discusses").add(SchoolServer.obj("id", 1000 + i, "class", 501, "user", 1001,
                    "content", "第" + i + "条", "created_at", "2015-06-01 08:00:00", "image", "", "video", "",
                    "source", "网页", "forward", 0));
        }
        // Built directly because area() waits for every post, and only one page of 25 loads here.
        DiscussAreaActivity a = Robolectric.buildActivity(DiscussAreaActivity.class).setup().get();
        // The first page is ids 1030 down to 1006, so item 0 is number 30 and item 24 is number 6.
        TestServer.waitFor(() -> items(a).size() == 25);
        assertEquals("第30条", post(a, 0).getContent());
        assertEquals("第6条", post(a, 24).getContent());
        // Scrolling to the last row puts the list at its end, so the upward drag loads more.
        row(a, 24);
        pull(a, -600);
        // 25 plus the remaining 8: ids 1005 to 1001, then the seeded 13, 12 and 11.
        TestServer.waitFor(() -> items(a).size() == 33);
        for (int i = 1; i < 33; i++) {
            assertTrue(post(a, i).getId() < post(a, i - 1).getId());
        }
        // Item 25 is id 1005, number 5; the last item is the oldest seeded post, id 11.
        assertEquals("第5条", post(a, 25).getContent());
        assertEquals(11, post(a, 32).getId());

        // pull down at the top: the first page again, with what came in meanwhile
        server.data.list("discusses").add(SchoolServer.obj("id", 2000, "class", 501, "user", 1002,
                "content", "新的一条", "created_at", "2015-06-02 08:00:00", "forward", 0));
        row(a, 0);
        pull(a, 600);
        // After the refresh only the first page of 25 remains, with the new post on top.
        TestServer.waitFor(() -> items(a).size() == 25 && "新的一条".equals(post(a, 0).getContent()));
    }

    @Test
    public void aRowThatShowedAVoiceShowsAPictureLikeAnyOtherAndAForwardedVoiceShows() throws Exception {
        DiscussAreaActivity a = area().get();
        // Before the refresh row 1 is the voice post and shows its content image.
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.content_image).getVisibility());
        // Post 14 carries a picture; post 15 forwards post 12, the voice post.
        server.data.list("discusses").add(SchoolServer.obj("id", 14, "class", 501, "user", 1001, "content", "春游",
                "created_at", "2015-05-04 08:00:00", "image", "/justtwonfs/manage/mms/upload/grow_1.png",
                "video", "", "source", "网页", "forward", 0));
        server.data.list("discusses").add(SchoolServer.obj("id", 15, "class", 501, "user", 1001, "content", "明天见",
                "created_at", "2015-05-05 08:00:00", "image", "", "video", "", "source", "网页", "forward", 12));
        row(a, 0);
        pull(a, 600);
        // Three seeded posts plus two: post 15 on row 0, post 14 on row 1.
        TestServer.waitFor(() -> items(a).size() == 5);
        ImageView picture = (ImageView) row(a, 1).findViewById(R.id.content_image);
        assertEquals("春游", text(row(a, 1), R.id.content_text));
        // Row 1 now holds the picture post; a null background and the standard picture width show
        // nothing of the voice display remains.
        assertNull(picture.getBackground());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.discuss_image_width),
                picture.getLayoutParams().width);
        // The forward of the voice post shows the forwarded content image.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.forward_content_image).getVisibility());
    }

    @Test
    public void offlineTheStoredListShows() throws Exception {
        // The first load happens online, so the list is stored.
        area();
        // A null active network is offline for the app.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Removing a server post shows where the list comes from: three posts still appear, so
        // none was read from the server.
        server.data.list("discusses").remove(0);
        DiscussAreaActivity a = Robolectric.buildActivity(DiscussAreaActivity.class).setup().get();
        TestServer.waitFor(() -> items(a).size() == 3);
        assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
        assertEquals("大家一起加油", post(a, 0).getContent());
    }
}
