/*
 * Drives the shared-file screens end to end against the test server under Robolectric. The screens
 * are the class share with search and download, my downloads with open and delete, ticking files
 * in the file browser and uploading them to the share, backing out of an upload, the class space
 * tiles, and the personal disk with its folder menu and upload. The static server and app fields
 * set in setUp, and the static helpers below, are also used by SharedFilesRulesTest, which runs
 * setUp on a fresh instance. setUp therefore has to run before any helper. click, row and pull
 * call TestServer.idle around their action so that posted UI work has run before the next
 * assertion.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.AlbumActivity;
import com.ralsarex.mobile72.ah.hs.activity.ClassSpaceActivity;
import com.ralsarex.mobile72.ah.hs.activity.DiscussAreaActivity;
import com.ralsarex.mobile72.ah.hs.activity.ExFileActivity;
import com.ralsarex.mobile72.ah.hs.activity.FileDownActivity;
import com.ralsarex.mobile72.ah.hs.activity.NetworkDiskActivity;
import com.ralsarex.mobile72.ah.hs.activity.NetworkDiskListActivity;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;
import com.ralsarex.mobile72.ah.hs.widget.SlidingMenuView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.SchoolServer;

/**
 * The shared-file jobs of issue 7 through their screens: the class share (list, search,
 * download), uploading to it, my downloads, the personal disk, and the class space hub.
 */
@RunWith(AppTestRunner.class)
public class SharedFilesTest {

    /**
     * Static so the helpers, and SharedFilesRulesTest through static imports, reach the running
     * server's data, commands and files.
     */
    static SchoolServer server;
    static SchoolApp app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
        // Empties the download folder so files left by earlier tests are not counted. listFiles
        // gives null when the folder is missing or unreadable, and that case is treated as empty.
        File[] old = app.getWorkspaceDownload().listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
    }

    // ---- what a user does on a screen

    static void click(View v) {
        // A null view fails here with an assertion instead of with a NullPointerException inside
        // performClick.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String toast() {
        // The text of the latest toast Robolectric recorded.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, String s) {
        // Needs the whole text and a view currently shown, so hidden copies and longer texts that
        // merely contain s are skipped.
        if (root instanceof TextView && s.equals(text(root)) && root.isShown()) {
            return root;
        }
        // Searches depth-first through the children in order and returns the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), s);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown row of the list that has this text. */
    static View row(ListView list, String s) {
        // Idles first so that pending UI work has run before the children are read.
        idle();
        // Only the list's current child views are searched, so a row that is not laid out is not
        // found and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), s) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + s);
    }

    static ListView shareList(Activity a) {
        // Returns the ListView inside the pull-to-refresh wrapper, which is the view whose adapter
        // the tests read.
        return ((PullToRefreshListView) a.findViewById(R.id.base_pull_list)).getRefreshableView();
    }

    /** Drags the pull list by dy pixels (positive: down from the top, negative: up at the end). */
    static void pull(Activity a, float dy) {
        idle();
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.base_pull_list);
        // Builds a drag from the wrapper's centre: one DOWN, ten MOVE events 16 ms apart that each
        // add a tenth of dy, and an UP at the full dy after 200 ms. With dy = 600, each step moves
        // 60 px.
        long t = SystemClock.uptimeMillis();
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    static File write(File dir, String name, String content) throws IOException {
        // Creates the folder if needed and writes the content as UTF-8, so the file length is the
        // byte count; three CJK characters make 9 bytes.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static JsonObject stored(String list, String field, String value) {
        // Scans the server's named list and returns the first entry whose field, read as a string,
        // equals value, or null. Every entry must have the field, or the call on its missing value
        // fails.
        for (JsonElement e : server.data.list(list)) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- the jobs

    @Test
    public void parentSearchesTheShareAndDownloadsAFile() throws Exception {
        logIn(TestServer.PARENT);
        NetworkDiskListActivity a = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        ListView list = shareList(a);
        // The adapter is null until the activity sets it, so the wait checks for that before
        // counting the two or more rows the test needs.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals("班级共享", text(a.findViewById(R.id.title_info)));
        assertEquals("我的下载", text(a.findViewById(R.id.title_right_btn)));

        EditText search = (EditText) a.findViewById(R.id.search_text);
        // The count is checked right after setText with no wait, so search filters the loaded rows
        // at once on the text change.
        search.setText("春游");
        assertEquals(1, list.getAdapter().getCount());
        View spring = row(list, "春游注意事项.doc");
        assertEquals("上传者:李老师", text(spring.findViewById(R.id.file_author)));
        search.setText("");
        assertTrue(list.getAdapter().getCount() >= 2);

        // The confirm dialog's R.id.no button is the one that starts the download. A
        // ProgressDialog must have been among the shown dialogs by the time the completion toast
        // appears.
        click(row(list, "期中考试安排.txt").findViewById(R.id.downloadBtn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定下载该文件吗？", text(confirm.findViewById(R.id.dialog_txt)));
        click(confirm.findViewById(R.id.no));
        TestServer.waitFor(() -> "下载完成".equals(toast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // The file is saved under its share name in the download folder, with exactly the server's
        // content.
        File got = new File(app.getWorkspaceDownload(), "期中考试安排.txt");
        assertEquals("期中考试安排：4月28日语文，4月29日数学，4月30日英语。",
                new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void myDownloadsSearchOpenAndDelete() throws Exception {
        logIn(TestServer.PARENT);
        // Two files written straight into the download folder are what the list must show.
        File dir = app.getWorkspaceDownload();
        write(dir, "成绩单.xls", "语文 95");
        write(dir, "通知.doc", "明天放假");
        NetworkDiskListActivity share = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        // The title's right button starts my downloads for a result. The recorded intent is opened
        // by hand, because Robolectric only records started activities.
        click(share.findViewById(R.id.title_right_btn));
        FileDownActivity a = open(FileDownActivity.class, shadowOf(share).getNextStartedActivityForResult().intent);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        assertEquals("我的下载", text(a.findViewById(R.id.title_info)));
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.search_text)).setText("成绩");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.search_text)).setText("");

        // Tapping a row hands the file to a viewer through ACTION_VIEW with the file's URI, and
        // the list stays open.
        click(row(list, "通知.doc"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dir, "通知.doc")), view.getData());
        assertFalse(a.isFinishing());

        // Delete goes through a confirm dialog whose R.id.no button confirms. The file leaves the
        // disk and the list drops to one row.
        click(row(list, "成绩单.xls").findViewById(R.id.fdrowbtn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该文件吗？", text(confirm.findViewById(R.id.dialog_txt)));
        click(confirm.findViewById(R.id.no));
        assertFalse(new File(dir, "成绩单.xls").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void teacherUploadsTickedFilesThenSeesThemInTheShare() throws Exception {
        logIn(TestServer.TEACHER);
        String tag = Long.toString(System.nanoTime(), 36);
        File dir = new File(Environment.getExternalStorageDirectory(), "docs_" + tag);
        write(dir, "作业_" + tag + ".txt", "第一题");
        write(dir, "课表_" + tag + ".txt", "周一 语文");

        NetworkDiskListActivity share = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        ListView list = shareList(share);
        TestServer.waitFor(() -> list.getAdapter().getCount() >= 2);
        // The more button shows a popup held in the private mMyPopWindow, read here by reflection.
        // Clicking its item 0 starts the file browser for a result.
        click(share.findViewById(R.id.title_more_button2));
        Field f = NetworkDiskListActivity.class.getDeclaredField("mMyPopWindow");
        f.setAccessible(true);
        ((android.widget.ListPopupWindow) f.get(share)).performItemClick(0);
        idle();
        ExFileActivity a = open(ExFileActivity.class, shadowOf(share).getNextStartedActivityForResult().intent);
        ListView files = (ListView) a.findViewById(R.id.file_ex_list);
        click(row(files, dir.getName()));
        // Inside a folder, row 0 leads back up, so the files start at row 1.
        assertEquals("返回上级", text(files.getChildAt(0).findViewById(R.id.info)));
        click(row(files, "作业_" + tag + ".txt"));
        click(row(files, "课表_" + tag + ".txt"));
        // The upload button shows how many files are ticked.
        assertEquals("开始上传(2)", text(a.findViewById(R.id.upload)));

        click(a.findViewById(R.id.upload));
        TestServer.waitFor(() -> "上传成功".equals(toast()));
        assertEquals("开始上传(0)", text(a.findViewById(R.id.upload)));
        // The stored share entry carries class 501 and the logged-in teacher as its author.
        JsonObject up = stored("netdisk", "file_name", "课表_" + tag + ".txt");
        assertEquals(501, up.get("clazz").getAsLong());
        assertEquals("张老师", up.get("file_author").getAsString());

        // A downward drag refreshes the share, and the test waits for refreshing to end before
        // looking for the new row.
        pull(share, 600);
        TestServer.waitFor(() -> !share.getList().isRefreshing());
        View row = row(list, "作业_" + tag + ".txt");
        // The size is the UTF-8 byte count: three characters of three bytes each give 9B.
        assertEquals("大小:9B", text(row.findViewById(R.id.file_size)));
        click(row.findViewById(R.id.downloadBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        // The download is complete once the saved copy has all 9 bytes.
        TestServer.waitFor(() -> new File(app.getWorkspaceDownload(), "作业_" + tag + ".txt").length() == 9);
    }

    @Test
    public void backOnTheUploadDialogStopsTheFilesStillToGo() throws Exception {
        logIn(TestServer.TEACHER);
        String tag = Long.toString(System.nanoTime(), 36);
        File dir = new File(Environment.getExternalStorageDirectory(), "docs_" + tag);
        write(dir, "甲_" + tag + ".txt", "一");
        write(dir, "乙_" + tag + ".txt", "二");
        ExFileActivity a = open(ExFileActivity.class, new Intent(app, ExFileActivity.class));
        ListView files = (ListView) a.findViewById(R.id.file_ex_list);
        click(row(files, dir.getName()));
        click(row(files, "甲_" + tag + ".txt"));
        click(row(files, "乙_" + tag + ".txt"));
        // the first file is on its way when the user presses back
        CountDownLatch gate = new CountDownLatch(1);
        // Wraps the server's upload command so each upload blocks on the latch, keeping the first
        // file in flight while back is pressed.
        SchoolServer.Handler real = server.commands.get("upload_file");
        server.commands.put("upload_file", r -> {
            gate.await();
            return real.handle(r);
        });
        try {
            click(a.findViewById(R.id.upload));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // Back on the progress dialog closes it and resets the ticked count to zero.
            d.onBackPressed();
            idle();
            assertFalse(d.isShowing());
            assertEquals("开始上传(0)", text(a.findViewById(R.id.upload)));
        } finally {
            // Releasing the latch lets the blocked upload finish. Putting the real handler back,
            // whatever happened above, keeps later tests from blocking.
            gate.countDown();
            server.commands.put("upload_file", real);
        }
        // Four rounds of a 300 ms sleep and idle, about 1.2 seconds, give any upload still queued
        // time to reach the server.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            idle();
        }
        // The test fails only if both files are stored; either one may be the missing file.
        assertFalse("the file still to go is not sent",
                stored("netdisk", "file_name", "甲_" + tag + ".txt") != null
                        && stored("netdisk", "file_name", "乙_" + tag + ".txt") != null);
    }

    @Test
    public void classSpaceTilesOpenDiscussionsAlbumsAndTheShare() throws Exception {
        logIn(TestServer.PARENT);
        ClassSpaceActivity a = open(ClassSpaceActivity.class, new Intent(app, ClassSpaceActivity.class));
        assertEquals("班级空间", text(a.findViewById(R.id.title_info)));
        Class<?>[] opened = {DiscussAreaActivity.class, AlbumActivity.class, NetworkDiskListActivity.class};
        int[] tiles = {R.id.cs_disscus, R.id.cs_album, R.id.cs_share};
        // Each tile must start the expected activity, matched by class name, and its intent must
        // resolve through the package manager, so that activity is declared.
        for (int i = 0; i < tiles.length; i++) {
            click(a.findViewById(tiles[i]));
            Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            assertNotNull(app.getPackageManager().resolveActivity(next, 0));
        }
    }

    @Test
    public void personalDiskUploadsAPickedFileIntoTheChosenFolder() throws Exception {
        logIn(TestServer.TEACHER);
        String name = "disk_" + System.nanoTime() + ".mp3";
        File picture = write(Environment.getExternalStorageDirectory(), name, "JPEG-DATA");
        // LocalActivityManager's launch asks the SDK-sandbox check, which Robolectric's package
        // manager cannot answer: switch that platform flag off
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> iface = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // Keeps the real flags object. The proxy answers false for sandboxActivitySdkBasedContext
        // and passes every other call on to it.
        Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
        ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(iface.getClassLoader(),
                new Class<?>[] {iface}, (p, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext")
                        ? Boolean.FALSE : m.invoke(real, args)));
        NetworkDiskActivity a = open(NetworkDiskActivity.class, new Intent(app, NetworkDiskActivity.class));
        assertEquals("个人网盘", text(a.findViewById(R.id.title_name)));
        ViewGroup body = (ViewGroup) a.findViewById(R.id.sliding_body);
        // The disk opens with one page in its body, and the sliding menu starts at a positive
        // scroll offset.
        assertEquals(1, body.getChildCount());
        SlidingMenuView menu = (SlidingMenuView) a.findViewById(R.id.sliding_menu_view);
        assertTrue(menu.getScrollX() > 0);

        click(withText(a.getWindow().getDecorView(), "文件夹"));
        // Runs the looper for a second of clock time so the menu's scroll has finished before the
        // offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, menu.getScrollX());
        // Picking a folder and collapsing the menu returns it to a positive offset, and the body
        // still holds one page, so a new folder replaces the page instead of adding one.
        click(withText(a.getWindow().getDecorView(), "音乐"));
        click(withText(a.getWindow().getDecorView(), "收起"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.getScrollX() > 0);
        assertEquals(1, body.getChildCount());

        // The right title button asks a picker for a file. Tapping the row finishes the picker
        // with RESULT_OK, and its result is delivered to the disk by hand through the shadow.
        click(a.findViewById(R.id.title_btn_right_text2));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        FileDownActivity picker = open(FileDownActivity.class, pick);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        click(row(list, name));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestServer.waitFor(() -> "上传成功".equals(toast()));
        // The latest dialog is the upload progress; it reached 100 and is closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        // The server filed the upload in folder 3, the id under which the music page is later
        // found, for user 1001, with the local file's exact bytes.
        JsonObject up = stored("personal_disk", "file_name", name);
        assertEquals(3, up.get("folder").getAsInt());
        assertEquals(1001, up.get("user").getAsLong());
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), server.files.get(up.get("path").getAsString())));

        // 音乐, pulled down, lists it; 文档, the class share and the parent's 音乐 don't
        Activity music = a.getLocalActivityManager().getActivity("3");
        assertEquals("音乐", text(music.findViewById(R.id.title_info)));
        pull(music, 600);
        TestServer.waitFor(() -> shareList(music).getCount() == 1);
        row(shareList(music), name);
        click(withText(a.getWindow().getDecorView(), "文件夹"));
        click(withText(a.getWindow().getDecorView(), "文档"));
        // Lets the document page finish loading before its empty list is checked.
        SmsScreensTest.settle();
        assertEquals(0, shareList(a.getLocalActivityManager().getActivity("1")).getCount());
        // 全部文件 lists the user's files of every folder
        click(withText(a.getWindow().getDecorView(), "文件夹"));
        click(withText(a.getWindow().getDecorView(), "全部文件"));
        Activity all = a.getLocalActivityManager().getActivity("0");
        pull(all, 600);
        TestServer.waitFor(() -> shareList(all).getCount() > 0);
        row(shareList(all), name);
        // The personal file must not appear anywhere on the class share screen.
        Activity share = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        TestServer.waitFor(() -> shareList(share).getCount() > 0);
        assertEquals(null, withText(share.getWindow().getDecorView(), name));
        // an upload that can't reach the server says it failed
        click(a.findViewById(R.id.title_btn_right_text2));
        Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
        // Points the server property at a port nothing listens on for this one upload. The finally
        // block restores it so later requests reach the test server again.
        String origin = System.getProperty("school.server");
        System.setProperty("school.server", "http://127.0.0.1:1");
        try {
            // Reuses the picker's earlier result intent, so the same file is sent again.
            shadowOf(a).receiveResult(again, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            TestServer.waitFor(() -> "上传失败".equals(toast()));
        } finally {
            System.setProperty("school.server", origin);
        }
        // Under the parent's login, the folder-3 page and the all-files page, chosen through the
        // fileId extra, must list none of the teacher's files.
        logIn(TestServer.PARENT);
        Activity parents = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class).putExtra("fileId", 3));
        Activity parentsAll = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class).putExtra("fileId", 0));
        SmsScreensTest.settle();
        assertEquals(0, shareList(parents).getCount());
        assertEquals(0, shareList(parentsAll).getCount());
    }
}
