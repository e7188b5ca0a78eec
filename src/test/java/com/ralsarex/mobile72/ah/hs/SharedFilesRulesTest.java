/*
 * Checks three rules of the class share and its upload. A shared file whose name climbs out of the
 * download folder must not be written outside it. The share list loads 25 rows per page in
 * descending file-id order and stops paging while a search is active. An upload the server refuses
 * ends the rest of its batch. The class reuses SharedFilesTest's setUp and static helpers, so both
 * classes work on the same server and app. Entries a test puts straight into the server's netdisk
 * list are recorded and taken out after each test, so later tests find the list as it was.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.app;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.click;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.pull;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.row;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.server;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.shareList;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.stored;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.text;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.toast;
import static com.ralsarex.mobile72.ah.hs.SharedFilesTest.write;
import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.ExFileActivity;
import com.ralsarex.mobile72.ah.hs.activity.NetworkDiskListActivity;
import com.ralsarex.mobile72.ah.hs.data.DiskRet;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import server.SchoolServer;

/**
 * The rules of issue 7: a file name that would leave the download folder is refused; the share
 * pages by file id, 25 at a time; a failed upload stops the rest of the batch.
 */
@RunWith(AppTestRunner.class)
public class SharedFilesRulesTest {

    /** Share entries a test put straight into the server, taken out again after it. */
    final List<JsonObject> added = new ArrayList<JsonObject>();

    @Before
    public void setUp() throws Exception {
        // Runs SharedFilesTest's setUp on a throwaway instance. This fills the static server and
        // app that the imported helpers read, and empties the download folder.
        new SharedFilesTest().setUp();
    }

    @After
    public void removeAdded() {
        // Takes out every entry add put in, so the netdisk list is back to what setUp found.
        for (JsonObject o : added) {
            server.data.list("netdisk").remove(o);
        }
    }

    /**
     * Puts a share entry for class 501 straight into the server. The name's bytes are stored as
     * content under /x/ plus the new id, and the entry's path points there, with that id as
     * file_id.
     */
    void add(String name) {
        long id = server.data.nextId();
        server.files.put("/x/" + id, name.getBytes());
        JsonObject o = SchoolServer.obj("file_id", id, "clazz", 501, "file_name", name, "file_author", "李老师",
                "file_size", 1, "upload_time", "2015-05-01 08:00", "path", "/x/" + id);
        server.data.list("netdisk").add(o);
        added.add(o);
    }

    /** Class 501's share, newest first, as the server holds it. */
    static List<Long> shareIds() {
        List<Long> ids = new ArrayList<Long>();
        // Keeps only class 501 entries and collects their file ids.
        for (JsonElement e : server.data.list("netdisk")) {
            if (e.getAsJsonObject().get("clazz").getAsLong() == 501) {
                ids.add(e.getAsJsonObject().get("file_id").getAsLong());
            }
        }
        // Sorts descending, so the largest id comes first; for example, ids 7, 12, 9 become 12, 9,
        // 7.
        ids.sort((a, b) -> Long.compare(b, a));
        return ids;
    }

    @Test
    public void aNameLeavingTheDownloadFolderIsRefused() throws Exception {
        // A name with a parent-directory step; saved as given, it would land beside the download
        // folder instead of inside it.
        add("../逃逸.txt");
        logIn(TestServer.PARENT);
        NetworkDiskListActivity a = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        ListView list = shareList(a);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // Presses the row's download button, then the dialog's R.id.no button, which starts the
        // download here just as it does in SharedFilesTest.
        click(row(list, "../逃逸.txt").findViewById(R.id.downloadBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        // The app has to report failure instead of saving the file.
        TestServer.waitFor(() -> "下载失败".equals(toast()));
        // Looks where the name points: the download folder's parent plus the name without its
        // parent step.
        assertFalse(new File(app.getWorkspaceDownload().getParentFile(), "逃逸.txt").exists());
    }

    @Test
    public void theSharePagesByFileIdAndSearchStopsPaging() throws Exception {
        // Tops class 501 up to at least 40 entries so a second page is needed. Each pass re-reads
        // the ids, so the number in each new name follows the current count.
        while (shareIds().size() < 40) {
            add("资料" + shareIds().size() + ".txt");
        }
        List<Long> ids = shareIds();
        logIn(TestServer.TEACHER);
        NetworkDiskListActivity a = open(NetworkDiskListActivity.class, new Intent(app, NetworkDiskListActivity.class));
        ListView list = shareList(a);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // The first page holds 25 rows, starts at the highest id, and allows pulling from both
        // ends because more may follow.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals((long) ids.get(0), list.getAdapter().getItemId(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, a.getList().getMode());

        // Selects the last row of the first page before dragging up, so the drag happens at the
        // list's end and asks for the next page.
        list.setSelection(24);
        pull(a, -600);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 25);
        // The second page brings the total to at most 50. With 40 entries, for example, 40 rows
        // are expected, each matching the server's order.
        int expected = Math.min(ids.size(), 50);
        assertEquals(expected, list.getAdapter().getCount());
        for (int i = 0; i < expected; i++) {
            assertEquals((long) ids.get(i), list.getAdapter().getItemId(i));
        }
        // Fewer than 50 in all means the second page was short and nothing is left, so only
        // pulling from the start remains.
        if (ids.size() < 50) {
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, a.getList().getMode());
        }

        EditText search = (EditText) a.findViewById(R.id.search_text);
        // Row 30 sits on the second page. Searching its name must find exactly that row and switch
        // pulling off, and clearing the search brings back every loaded row.
        search.setText(((DiskRet) list.getAdapter().getItem(30)).file_name);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.DISABLED, a.getList().getMode());
        search.setText("");
        assertEquals(expected, list.getAdapter().getCount());
    }

    @Test
    public void aFailedUploadStopsTheRestOfTheBatch() throws Exception {
        logIn(TestServer.TEACHER);
        // A base-36 tag from the nanosecond clock makes the folder and file names unique to this
        // run.
        String tag = Long.toString(System.nanoTime(), 36);
        File dir = new File(Environment.getExternalStorageDirectory(), "batch_" + tag);
        for (String n : new String[] {"一", "二", "三"}) {
            write(dir, n + tag + ".txt", "内容" + n);
        }
        ExFileActivity a = open(ExFileActivity.class, new Intent(app, ExFileActivity.class));
        ListView files = (ListView) a.findViewById(R.id.file_ex_list);
        // Opens the batch folder in the file browser.
        click(row(files, dir.getName()));
        String[] order = new String[3];
        // Row 0 inside a folder is the way back up, so rows 1 to 3 are the files. Each name is
        // recorded in the order it is ticked, which the test treats as the upload order.
        for (int i = 1; i <= 3; i++) {
            order[i - 1] = ((TextView) files.getChildAt(i).findViewById(R.id.info)).getText().toString();
            click(files.getChildAt(i));
        }
        // the second file in upload order is emptied: the server refuses it
        new RandomAccessFile(new File(dir, order[1]), "rw").setLength(0);
        // Starting the upload should send the first file and be refused on the emptied second one.
        // A toast names that file, and the button's count returns to zero.
        click(a.findViewById(R.id.upload));
        TestServer.waitFor(() -> ("不能上传空文件：" + order[1]).equals(toast()));
        TestServer.waitFor(() -> "开始上传(0)".equals(text(a.findViewById(R.id.upload))));

        // Only the first file reached the server; the refused one is absent.
        assertNotNull(stored("netdisk", "file_name", order[0]));
        assertNull(stored("netdisk", "file_name", order[1]));
        // Waits and drains pending work so that a third upload, if one were still queued, would
        // have had time to land.
        Thread.sleep(300);
        TestServer.idle();
        assertNull(stored("netdisk", "file_name", order[2]));
        // The progress dialog is closed once the batch has stopped.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JsonObject first = stored("netdisk", "file_name", order[0]);
        // The file that arrived is filed under class 501.
        assertEquals(501, first.get("clazz").getAsLong());
    }
}
