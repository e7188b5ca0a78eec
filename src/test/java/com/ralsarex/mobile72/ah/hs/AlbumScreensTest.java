/*
 * Robolectric tests for the class-album screens on a 360 by 900 dp screen. They cover browsing,
 * pull to refresh and offline lists, creating and deleting albums, uploading photos, the photo
 * pager, ten-item paging and the select-album mode. Fingers are simulated by dispatching
 * MotionEvents, and idle moves the main looper clock forward so delayed work such as long presses
 * fires. setUp deep-copies the server's albums, photos and photo_comments lists and restore puts
 * them back, so changes do not leak between tests. Results between screens are passed by hand:
 * started reads the intent, open builds the next activity, and receiveResult returns the outcome.
 * MediaScanner is registered under MediaStore's authority only in the camera test, and it answers
 * with the given path as a file Uri.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.AddAlbumActivity;
import com.ralsarex.mobile72.ah.hs.activity.AlbumActivity;
import com.ralsarex.mobile72.ah.hs.activity.ImagePagerActivity;
import com.ralsarex.mobile72.ah.hs.activity.SendPhotoActivity;
import com.ralsarex.mobile72.ah.hs.activity.ViewAlbumActivity;
import com.ralsarex.mobile72.ah.hs.data.Album;
import com.ralsarex.mobile72.ah.hs.data.Comment;
import com.ralsarex.mobile72.ah.hs.data.Image;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The class albums of issue 6 through their screens: browse (and offline), create and delete an
 * album, upload a photo into an album, the photo pager; then the rules: albums and photos come 10
 * a page, and the select-album mode returns the album tapped.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class AlbumScreensTest {

    /**
     * The server lists these tests change; setUp saves them and restore puts them back.
     */
    static final String[] LISTS = {"albums", "photos", "photo_comments"};
    SchoolServer server;
    SchoolApp app;
    /**
     * Holds the copies under the same keys as in the server's root object.
     */
    JsonObject saved = new JsonObject();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        for (String l : LISTS) {
            // deepCopy keeps the saved list from changing when the live list is edited.
            saved.add(l, server.data.list(l).deepCopy());
        }
    }

    @After
    public void restore() {
        for (String l : LISTS) {
            // Replaces the whole list under the key, so anything added or removed during the test
            // is undone.
            server.data.root.add(l, saved.get(l));
        }
    }

    // ---- what a user does

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setClass changes the given intent in place to target c, so intents started by action can
        // be opened directly.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static void idle(long ms) {
        // idleFor moves Robolectric's main looper clock forward by ms and runs everything that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with no modifier keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger on an album cell: a tap, or held for a second (long press). */
    static void press(AlbumActivity a, String name, boolean hold) {
        View cell = cell(a, name);
        touch(cell, MotionEvent.ACTION_DOWN, 10, 10);
        // 1100 ms is past the platform's default long-press timeout, so the cell's long click
        // fires. A hold sends no ACTION_UP, while a tap lifts after 50 ms.
        idle(hold ? 1100 : 50);
        if (!hold) {
            touch(cell, MotionEvent.ACTION_UP, 10, 10);
            idle(50);
        }
    }

    static View cell(AlbumActivity a, String name) {
        // Idling first lets the grid lay out its children. Only views on screen are searched, and
        // an album not on screen ends in an AssertionError.
        idle(100);
        GridView g = a.getGrid().getRefreshableView();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (name.equals(text(g.getChildAt(i), R.id.album_name))) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** Drags the list down (refresh) or up (more) by 400 px, as a finger does. */
    static void pull(PullToRefreshBase<?> list, boolean up) {
        idle(100);
        // Starts 20 px inside the edge it moves away from; on a 900 px list a pull down runs from
        // y 20 to y 420 in 20 steps of 20 px.
        float x = list.getWidth() / 2f, y = up ? list.getHeight() - 20 : 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + (up ? -20 : 20) * i);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + (up ? -400 : 400));
        idle(50);
    }

    static int count(AbsListView v) {
        // Zero while the adapter is not set yet.
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    static List<String> albumNames(AlbumActivity a) {
        List<String> names = new ArrayList<String>();
        GridView g = a.getGrid().getRefreshableView();
        for (int i = 0; i < count(g); i++) {
            // Names come from the adapter, not the views, so albums scrolled off screen are
            // counted too.
            names.add(((Album) g.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static AlbumActivity albums() throws Exception {
        AlbumActivity a = open(AlbumActivity.class, new Intent());
        // Returns only after the first page is in the grid.
        TestServer.waitFor(() -> count(a.getGrid().getRefreshableView()) > 0);
        return a;
    }

    static ViewAlbumActivity album(long id, String name, int photos) throws Exception {
        ViewAlbumActivity v = open(ViewAlbumActivity.class,
                ViewAlbumActivity.getIntent(RuntimeEnvironment.getApplication(), 501, id, name));
        TestServer.waitFor(() -> count(v.getGrid().getRefreshableView()) == photos);
        return v;
    }

    JsonObject addAlbum(String name) {
        // Takes a fresh id from the server data, so albums added in a loop never collide.
        JsonObject a = SchoolServer.obj("id", server.data.nextId(), "class", 501, "name", name, "owner", 1002);
        server.data.list("albums").add(a);
        return a;
    }

    /** A picture as the camera or the gallery leaves it: a real JPEG. */
    static File jpeg(File f, int color) throws Exception {
        // A 640 by 480 JPEG at quality 90; the upload test expects the server to scale it to 480
        // and 120 on the longest side.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            byte[] b = in.readAllBytes();
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
    }

    /** The device's media scanner as far as a camera intent needs it (a file:// output stays as it is). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the argument path as a file Uri under EXTRA_STREAM; every other method
            // returns null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    // ---- the jobs

    @Test
    public void browseTheAlbumsPullForNewOnesAndSeeThemOffline() throws Exception {
        logIn(TestServer.PARENT);
        AlbumActivity a = albums();
        assertEquals("班级相册", text(a.getWindow().getDecorView(), R.id.title_info));
        // A parent gets no create button.
        assertEquals(View.GONE, a.findViewById(R.id.title_right_btn).getVisibility());
        assertEquals("[春游]", albumNames(a).toString());

        addAlbum("运动会");
        // A pull from the top refreshes the list; the new album comes first, so albums are shown
        // newest first.
        pull(a.getGrid(), false);
        TestServer.waitFor(() -> albumNames(a).size() == 2);
        assertEquals("[运动会, 春游]", albumNames(a).toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the album removed from the server, the new screen still lists
        // both, so the list comes from local storage.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.data.list("albums").remove(server.data.find("albums", "name", "运动会"));
        AlbumActivity offline = albums();
        assertEquals("[运动会, 春游]", albumNames(offline).toString());
    }

    @Test
    public void teacherCreatesAnAlbumThenDeletesItAfterALongPress() throws Exception {
        logIn(TestServer.TEACHER);
        AlbumActivity a = albums();
        assertEquals("创建", text(a.getWindow().getDecorView(), R.id.title_right_btn));
        a.findViewById(R.id.title_right_btn).performClick();
        Intent create = started(a);
        AddAlbumActivity add = open(AddAlbumActivity.class, create);
        assertEquals("创建相册", text(add.getWindow().getDecorView(), R.id.title_info));
        add.findViewById(R.id.title_right_btn).performClick();
        idle(50);
        // An empty name is refused: the screen stays open and the server still has only its one
        // album.
        assertFalse(add.isFinishing());
        assertEquals(1, server.data.list("albums").size());

        ((EditText) add.findViewById(R.id.add_album_edit)).setText("运动会");
        add.findViewById(R.id.title_right_btn).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The create screen's result is handed back by hand, and the list then reloads.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> albumNames(a).size() == 2);
        assertEquals("[运动会, 春游]", albumNames(a).toString());

        // A long press on the cell opens the delete confirmation.
        press(a, "运动会", true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("你确定删除相册及下面所有的相片吗？", text(confirm.getWindow().getDecorView(), R.id.dialog_txt));
        // In this dialog the button with id no is the one that deletes, as the asserts after it
        // show.
        confirm.findViewById(R.id.no).performClick();
        TestServer.waitFor(() -> albumNames(a).size() == 1);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.data.find("albums", "name", "运动会"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadAPhotoFromTheGalleryIntoTheAlbumThenTheGridShowsIt() throws Exception {
        logIn(TestServer.TEACHER);
        AlbumActivity a = albums();
        // A tap on the cell opens the album's photos; the seed album has 2.
        press(a, "春游", false);
        ViewAlbumActivity v = open(ViewAlbumActivity.class, started(a));
        TestServer.waitFor(() -> count(v.getGrid().getRefreshableView()) == 2);
        assertEquals("春游", text(v.getWindow().getDecorView(), R.id.title_info));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        v.findViewById(R.id.title_right_btn).performClick();
        // Item 1 of the upload choice is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent upload = started(v);
        assertEquals(SendPhotoActivity.class.getName(),
                app.getPackageManager().resolveActivity(upload, 0).activityInfo.name);
        // A copy is opened, so the started intent stays unchanged for the receiveResult call
        // later.
        SendPhotoActivity send = open(SendPhotoActivity.class, new Intent(upload));
        Intent pick = started(send);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "picked.jpg"), Color.BLUE))));
        assertEquals("春游", text(send.getWindow().getDecorView(), R.id.photo_album_name));
        ((EditText) send.findViewById(R.id.editText)).setText("操场");
        send.findViewById(R.id.title_right_btn).performClick();
        TestServer.waitFor(send::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        shadowOf(v).receiveResult(upload, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> count(v.getGrid().getRefreshableView()) == 3);
        // The new photo comes first in the grid.
        Image shown = (Image) v.getGrid().getRefreshableView().getAdapter().getItem(0);
        assertEquals("操场", shown.getCaption());
        Bitmap full = fetch(shown.getUrl());
        Bitmap tiny = fetch(shown.getUrl_tiny());
        // The upload was 640 by 480; the server's full picture is 480 and its tiny one 120 on the
        // longest side.
        assertEquals(480, Math.max(full.getWidth(), full.getHeight()));
        assertEquals(120, Math.max(tiny.getWidth(), tiny.getHeight()));
    }

    @Test
    public void thePagerSwipesCommentsAndDeletesThenTheGridReloads() throws Exception {
        logIn(TestServer.TEACHER);
        ViewAlbumActivity v = album(31, "春游", 2);
        GridView grid = v.getGrid().getRefreshableView();
        idle(100);
        // Tapping the first cell opens the pager at photo 1 of 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = started(v);
        ImagePagerActivity p = open(ImagePagerActivity.class, opened);
        // The pager screen's comment list sits inside a PullToRefreshBase; its inner ListView
        // holds the comments.
        ListView comments = ((PullToRefreshBase<ListView>) p.findViewById(R.id.comment_list)).getRefreshableView();
        assertEquals("春游(1/2)", text(p.getWindow().getDecorView(), R.id.title_info));
        TestServer.waitFor(() -> count(comments) == 1);
        assertEquals("拍得真好", ((Comment) comments.getAdapter().getItem(0)).getContent());

        ViewPager pager = (ViewPager) p.findViewById(R.id.view_pager);
        idle(100);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten drags of a tenth of the width each move one full page to the left; the idle
            // after lets the pager settle on page 2.
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("春游(2/2)", text(p.getWindow().getDecorView(), R.id.title_info));
        // The second photo has no comments yet, so the empty view shows.
        TestServer.waitFor(() -> p.findViewById(R.id.comment_empty).getVisibility() == View.VISIBLE);

        p.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.comment_edit)).setText("真漂亮");
        p.findViewById(R.id.comment_send_btn).performClick();
        TestServer.waitFor(() -> count(comments) == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张老师", ((Comment) comments.getAdapter().getItem(0)).getUserName());
        // The new comment was stored against photo 88, the one now shown.
        assertEquals(88, server.data.find("photo_comments", "content", "真漂亮").get("photo").getAsLong());

        // The pager keeps more than one page as children in no fixed order, so the page with the
        // caption is looked for; the first child is only the default.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("出发啦".equals(text(pager.getChildAt(i), R.id.caption))) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.delete_txt).performClick();
        // Button 1 confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("春游(1/1)", text(p.getWindow().getDecorView(), R.id.title_info));
        assertNull(server.data.find("photos", "id", 88));

        p.findViewById(R.id.title_left).performClick();
        assertTrue(p.isFinishing());
        // After a deletion the pager closes with RESULT_OK, and handing that back makes the grid
        // reload to one photo.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        shadowOf(v).receiveResult(opened, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        TestServer.waitFor(() -> count(grid) == 1);
    }

    // ---- the rules

    @Test
    public void albumsComeTenAPageAndPullingUpFetchesTheRest() throws Exception {
        // 11 added plus the seed album makes 12. The first page holds the 10 newest, so album 11
        // comes first, and pulling up is still allowed.
        for (int i = 1; i <= 11; i++) {
            addAlbum("相册" + i);
        }
        logIn(TestServer.PARENT);
        AlbumActivity a = albums();
        TestServer.waitFor(() -> albumNames(a).size() == 10);
        assertEquals("相册11", albumNames(a).get(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, a.getGrid().getMode());

        pull(a.getGrid(), true);
        TestServer.waitFor(() -> albumNames(a).size() == 12);
        assertEquals("春游", albumNames(a).get(11));
        // The second page brings the last 2, fewer than 10, so only pull from the start remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, a.getGrid().getMode());
    }

    @Test
    public void photosComeTenAPageAndPullingUpFetchesTheRest() throws Exception {
        JsonArray photos = server.data.list("photos");
        for (int i = 1; i <= 11; i++) {
            // 11 added photos plus the seed's 2 makes 13; the added ones reuse photo 88's files.
            photos.add(SchoolServer.obj("id", server.data.nextId(), "album", 31, "class", 501, "caption", "第" + i + "张",
                    "file", "/classSpace/upload/album/88.png", "tiny", "/classSpace/upload/album/tiny/88.png"));
        }
        logIn(TestServer.PARENT);
        ViewAlbumActivity v = album(31, "春游", 10);
        GridView grid = v.getGrid().getRefreshableView();
        assertEquals("第11张", ((Image) grid.getAdapter().getItem(0)).getCaption());
        assertEquals(PullToRefreshBase.Mode.BOTH, v.getGrid().getMode());

        pull(v.getGrid(), true);
        TestServer.waitFor(() -> count(grid) == 13);
        // The last item is the seed's photo 88.
        assertEquals(88, ((Image) grid.getAdapter().getItem(12)).getPid());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, v.getGrid().getMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changingTheAlbumOpensTheSelectModeWhichReturnsTheAlbumTapped() throws Exception {
        long other = addAlbum("运动会").get("id").getAsLong();
        logIn(TestServer.TEACHER);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under MediaStore's authority, so a call to it returns the given
        // path as a file Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Opened by action with album 31; with type 0 the screen starts the camera, as the capture
        // assert below shows.
        Intent camera = new Intent("com.ralsarex.mobile72.ah.hs.photo.album")
                .putExtra("albumid", 31L).putExtra("albumname", "春游").putExtra("type", 0);
        SendPhotoActivity send = open(SendPhotoActivity.class, camera);
        Intent capture = started(send);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a green JPEG to the output path the capture intent named, as a camera would.
        jpeg(new File(out.getPath()), Color.GREEN);
        shadowOf(send).receiveResult(capture, Activity.RESULT_OK, null);

        send.findViewById(R.id.change_photo_album).performClick();
        Intent select = started(send);
        assertEquals(AlbumActivity.class.getName(),
                app.getPackageManager().resolveActivity(select, 0).activityInfo.name);
        // A cancelled selection leaves the send screen open with the album unchanged.
        shadowOf(send).receiveResult(select, Activity.RESULT_CANCELED, null);
        assertFalse(send.isFinishing());

        send.findViewById(R.id.change_photo_album).performClick();
        select = started(send);
        // A copy is opened, so the started select intent stays unchanged for the receiveResult
        // below.
        AlbumActivity chooser = open(AlbumActivity.class, new Intent(select));
        TestServer.waitFor(() -> albumNames(chooser).size() == 2);
        press(chooser, "运动会", false);
        // In select mode, tapping an album finishes the screen with that album as its result
        // instead of opening it.
        assertTrue(chooser.isFinishing());
        Album chosen = (Album) shadowOf(chooser).getResultIntent().getSerializableExtra("album");
        assertEquals(other, chosen.getAid());
        shadowOf(send).receiveResult(select, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("运动会", text(send.getWindow().getDecorView(), R.id.photo_album_name));

        send.findViewById(R.id.title_right_btn).performClick();
        TestServer.waitFor(send::isFinishing);
        // Counts photos in the other album; exactly one means the upload went there and not to
        // album 31.
        int inOther = 0;
        for (JsonElement e : server.data.list("photos")) {
            inOther += e.getAsJsonObject().get("album").getAsLong() == other ? 1 : 0;
        }
        assertEquals(1, inOther);
    }
}
