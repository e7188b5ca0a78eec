/*
 * Checks how the SMS boxes load and search. Score messages come a month at a time in pages of 25,
 * and the month picker moves back but never past the current month. The safety box searches on the
 * server, while the notice box searches only the rows it has already stored. addToParent writes
 * messages straight into the server's sms list and records them, and removeAdded takes them out
 * after each test once pending work has settled. setUp reuses SmsScreensTest's setUp, which
 * provides the static server and the helpers used here.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.awaitRow;
import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.box;
import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.click;
import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.list;
import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.month;
import static com.ralsarex.mobile72.ah.hs.SmsScreensTest.row;
import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.ah.hs.activity.SmsBoxActivity;
import com.ralsarex.mobile72.ah.hs.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules of the SMS boxes: a month at a time with 25-row pages, the month picker, search on
 * the server (scores, safety) or in the stored rows (notices).
 */
@RunWith(AppTestRunner.class)
public class SmsRulesTest {

    private final List<JsonElement> added = new ArrayList<JsonElement>();

    @Before
    public void setUp() throws Exception {
        new SmsScreensTest().setUp();
    }

    @After
    public void removeAdded() throws Exception {
        // Settles pending work before the added messages are taken out of the server's list.
        SmsScreensTest.settle();
        for (JsonElement e : added) {
            SmsScreensTest.server.data.list("sms").remove(e);
        }
    }

    /** A message from the teacher to the parent, straight into the server's state. */
    private void addToParent(int queryType, String content, Calendar when) {
        // The base message is type 1 from sender 1001 to receiver 3001 with no read marks; id,
        // query_type, content, timestamp and month are filled in below.
        JsonObject m = JsonParser.parseString("{type:1,sender:1001,receivers:[3001],read:[],recodetime:0}")
                .getAsJsonObject();
        m.addProperty("id", SmsScreensTest.server.data.nextId());
        m.addProperty("query_type", queryType);
        m.addProperty("content", content);
        m.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(when.getTime()));
        // The month uses the app's own request format, so the server's month filter matches what
        // the box asks for.
        m.addProperty("month", DateUtils.getSmsMonthRequestFormat(when));
        SmsScreensTest.server.data.list("sms").add(m);
        added.add(m);
    }

    @Test
    public void scoresComeAMonthAtATimeIn25RowPages() throws Exception {
        Calendar now = Calendar.getInstance();
        // 26 messages this month are one more than a page, so a second page has to load. The extra
        // one in the previous month must show only after switching months.
        for (int i = 1; i <= 26; i++) {
            addToParent(3, "第" + i + "次测验成绩", now);
        }
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        addToParent(3, "上月月考成绩", last);
        logIn(TestServer.PARENT);

        SmsBoxActivity box = box(3);
        PullToRefreshListView pull = (PullToRefreshListView) box.findViewById(R.id.base_pull_list);
        ListView l = list(box);
        awaitRow(l, "第26次测验成绩");
        // Counts the list's rows without header and footer: exactly one page of 25.
        assertEquals(25, l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        // Settles before the drag, as the first load sends two requests.
        SmsScreensTest.settle(); // the first load's two requests (setRefreshing also calls the listener)

        // Dragging up at the end asks for the next page, and the wait ends once the row count
        // reaches 27 or more.
        SmsScreensTest.drag(pull, -600);
        TestServer.waitFor(() -> l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() >= 27);
        // With the month exhausted, only pulling from the start remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        // The first row of page two, just after the headers plus 25 rows, holds the first of the
        // 26 messages added.
        assertEquals("第1次测验成绩", ((LocalSmsMeta) l.getItemAtPosition(l.getHeaderViewsCount() + 25)).getContent());
        // Every row shown is also stored locally for this parent, month and box 3.
        assertEquals(l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(),
                SchoolApp.getInstance().getDataSource().getSms(TestServer.PARENT, month(), 3).size());

        // the month picker goes no further than now; a month back shows that month only
        click(box.findViewById(R.id.sms_month));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Plus is disabled in the current month, so the picker cannot go past now.
        assertFalse(picker.findViewById(R.id.month_plus).isEnabled());
        // One month back, then confirm with button2.
        click(picker.findViewById(R.id.month_minus));
        click(picker.findViewById(R.id.button2));
        assertEquals(DateUtils.getSmsMonthShowFormat(last), text(box, R.id.sms_month));
        awaitRow(l, "上月月考成绩");
        // No row from this month's scores remains after the switch.
        assertNull(row(l, "测验成绩"));
    }

    @Test
    public void safetySearchAsksTheServerNoticeSearchReadsTheStoredRows() throws Exception {
        logIn(TestServer.PARENT);
        SmsBoxActivity box = box(4);
        awaitRow(list(box), "到校");
        // Added after the box has loaded, so only a server search can find this message.
        addToParent(4, "小明体温正常，已进教室。", Calendar.getInstance());

        click(box.findViewById(R.id.sms_search));
        ((EditText) box.findViewById(R.id.sms_search_key)).setText("体温");
        click(box.findViewById(R.id.search_icon));
        ListView results = (ListView) box.findViewById(R.id.sms_search_list);
        awaitRow(results, "体温正常");
        // The server search returns exactly one hit.
        assertEquals(1, results.getAdapter().getCount());
        // search results are not stored
        for (LocalSmsMeta m : SchoolApp.getInstance().getDataSource().getSms(TestServer.PARENT, month(), 4)) {
            assertFalse(m.getContent().contains("体温"));
        }
        // Back closes the search and hides the key field.
        box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, box.findViewById(R.id.sms_search_key).getVisibility());

        // notices: only what the box has stored is searched
        addToParent(2, "周三下午开运动会。", Calendar.getInstance());
        box = box(2);
        awaitRow(list(box), "运动会");
        // Added after the notice box loaded, so it exists on the server but not among the stored
        // rows.
        addToParent(2, "周四上午开家长会。", Calendar.getInstance());
        click(box.findViewById(R.id.sms_search));
        ((EditText) box.findViewById(R.id.sms_search_key)).setText("开");
        click(box.findViewById(R.id.search_icon));
        results = (ListView) box.findViewById(R.id.sms_search_list);
        awaitRow(results, "运动会");
        // The stored-rows search misses this message even though the server holds it.
        assertNull(row(results, "家长会"));
        assertNotNull(SmsScreensTest.server.data.find("sms", "content", "周四上午开家长会。"));
    }
}
