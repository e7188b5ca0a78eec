/*
 * Runs the contacts and chat screens under Robolectric against the SchoolServer that
 * TestServer.start() returns, after logging accounts in the same way the login screen does. Each
 * test either hosts a fragment in a plain SchoolActivity or opens an activity, then asserts on
 * rows, toasts, started intents and the groups stored on the server. Shared helpers run pending
 * main-thread work (idle), drain started intents, click dialog buttons and build raw touches. Most
 * checks poll with TestServer.waitFor because loads and requests finish off the main thread, and
 * every read or write of server.data that can race with the server is wrapped in synchronized
 * (server).
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.TestServer.idle;
import static com.ralsarex.mobile72.ah.hs.TestServer.open;
import static com.ralsarex.mobile72.ah.hs.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.ChatContactActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsCreatGroupActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsGroupMembersActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsMemberInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsSaveGroupNameActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsSearchActivity;
import com.ralsarex.mobile72.ah.hs.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.fragment.main.ChatsFragment;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * The contacts jobs of issue 11 through their screens: the contacts tab and the chat thread list
 * (each in a plain SchoolActivity, as MainActivity hosts them later), a contact's detail, group
 * creation, a group's members, the contact search and the chat contact picker.
 */
@RunWith(AppTestRunner.class)
public class ContactsScreensTest {

    /**
     * Set in setUp before every test; tests read its data store and swap handlers in its paths
     * map.
     */
    SchoolServer server;
    /**
     * The Robolectric application as SchoolApp; its data source is the local store the screens
     * read contacts and groups from.
     */
    SchoolApp app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (SchoolApp) RuntimeEnvironment.getApplication();
    }

    // ---- helpers

    /** LoginActivity's work: the main login, the work-group login (im token), the groups stored when asked. */
    void logIn(String name, boolean store) throws Exception {
        // The main login uses the shared PASSWORD; the teacher then logs into the work group with
        // "1001", while every other account passes its own name as the second argument.
        TestServer.saveAccount(name, TestServer.login(name, TestServer.PASSWORD));
        TestServer.workGroupLogin(name, name.equals(TestServer.TEACHER) ? "1001" : name);
        // With store false the local store holds no groups, so the contacts tab starts on its
        // empty layout until refreshed, as the first test relies on.
        if (store) {
            storeGroups(name);
        }
    }

    /**
     * Fetches the server's group list through TestServer.workGroups() and writes it under the
     * account name, which is where the contacts and group screens read from.
     */
    void storeGroups(String name) throws Exception {
        app.getDataSource().insertContact(name, TestServer.workGroups().list);
    }

    /** A plain screen hosting the fragment (SchoolFragment needs a SchoolActivity). */
    static FragmentActivity host(Fragment f) {
        return hosted(f).get();
    }

    /** The host screen's controller, for a test that pauses and resumes it. */
    static ActivityController<SchoolActivity> hosted(Fragment f) {
        // setup() takes the screen through create, start and resume, so the fragment is added to a
        // resumed host.
        ActivityController<SchoolActivity> c = Robolectric.buildActivity(SchoolActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // commit() only schedules the transaction; idle() runs it, and the fragment's first posted
        // work, before the controller is handed back.
        idle();
        return c;
    }

    static void click(Activity a, int id) {
        // idle() after the click lets work posted by the click handler run before the caller
        // asserts.
        a.findViewById(id).performClick();
        idle();
    }

    /** The last screen started (from any screen), the others dropped. */
    Intent started() {
        // Drains the shadow application's queue of started intents and keeps the last one. Because
        // the queue ends empty, a second call returns null unless something new started, which is
        // how tests assert that nothing was launched; a call made only for its draining clears
        // stale intents first.
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    static void clickMyDialog() {
        // Only fits dialogs that use R.id.yes; the chat deletion dialog is confirmed through
        // dialog_button1 instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
    }

    /** The contact names of a list, in row order. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header views so the index matches getItemAtPosition; every later item
        // must be a ClazzWorkContact or the cast throws.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            out.add(((ClazzWorkContact) list.getItemAtPosition(i)).name);
        }
        return out;
    }

    /** The row view (its tag is the contact) at a list position. */
    static View row(ListView list, int position) {
        // getView with no recycled view builds a fresh row, so this works for positions that are
        // not on screen. The position is the list's own, so when the list has a header the first
        // contact is at 1.
        return list.getAdapter().getView(position, null, list);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0, so each event stands alone
        // with no move events between a down and an up.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tapLetter(QuickAlphabeticBar bar, String letter) {
        // The bar's height between its paddings is split into 27 equal cells, '#' first and then A
        // to Z. With a height of 540 and no padding, a cell is 20, and "W" at index 23 gives y =
        // 20 × 23.5 = 470, the middle of its cell.
        float cell = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27f;
        float y = bar.getPaddingTop() + cell * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f);
        // Down and up land on the same point, so the bar sees a tap and not a drag.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        idle();
    }

    JsonObject serverGroup(long id) {
        // Server threads change data while requests are served, so the lookup holds the same
        // monitor the test uses for its own edits.
        synchronized (server) {
            return server.data.find("groups", "id", id);
        }
    }

    // ---- jobs

    @Test
    public void contactsTabRefreshesSwitchesAndJumpsByLetter() throws Exception {
        // No groups are stored, so the refresh button is what first fills the tab.
        logIn(TestServer.TEACHER, false);
        FragmentActivity a = host(new ContactsFragment());
        TestServer.waitFor(() -> a.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        click(a, R.id.shuaxin_tv);
        ListView list = a.findViewById(R.id.contacts_list);
        // Two teachers load after the refresh, shown in the tab's sorted order under the first
        // group's slot.
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("李老师", "张老师")));
        assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("高一语文组", text(a.getWindow().getDecorView(), R.id.name_tv1));
        assertEquals("(共2人)", text(a.getWindow().getDecorView(), R.id.name_detail_tv1));

        // Tapping "Z" moves the selection to the first row of the Z section.
        tapLetter(a.findViewById(R.id.contacts_bladeview), "Z");
        assertEquals("张老师", ((ClazzWorkContact) list.getItemAtPosition(list.getSelectedItemPosition())).name);

        // Position 1 is the first contact after the header, and its detail extra carries contact
        // id 1002.
        list.performItemClick(row(list, 1), 1, 0);
        Intent detail = started();
        assertEquals(ContactsMemberInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((ClazzWorkContact) detail.getSerializableExtra("member")).id);

        // button_two switches the tab to the parent contacts, which also hides the first group
        // slot.
        click(a, R.id.button_two);
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("小明家长", "小红家长")));
        assertEquals(View.GONE, a.findViewById(R.id.add_group_layout1).getVisibility());
    }

    @Test
    public void contactDetailDialsTextsAndChats() throws Exception {
        logIn(TestServer.TEACHER, true);
        // The member extra comes from the local store, which is filled because logIn stored the
        // groups.
        Intent i = new Intent(app, ContactsMemberInfoActivity.class)
                .putExtra("member", app.getDataSource().getContactById(TestServer.TEACHER, 1002));
        ContactsMemberInfoActivity a = open(ContactsMemberInfoActivity.class, i);
        assertEquals("李老师", text(a.getWindow().getDecorView(), R.id.name_tv));
        assertEquals("高一", text(a.getWindow().getDecorView(), R.id.grade));
        assertEquals("1班", text(a.getWindow().getDecorView(), R.id.clazz));
        // tel starts ACTION_DIAL with a tel: URI, message an smsto: URI, and im the chat screen,
        // all for the same stored number.
        click(a, R.id.tel);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        click(a, R.id.message);
        assertEquals("smsto:13800000002", started().getDataString());
        click(a, R.id.im);
        assertEquals(NewChatActivity.class.getName(), started().getComponent().getClassName());

        // Empties the stored dn of contact 1002 and reopens the screen with the same intent; a tel
        // click then only shows the toast and starts nothing.
        ContentValues cv = new ContentValues();
        cv.put("dn", "");
        app.getDataSource().getDb().update("clazzwork_contact", cv, "id=?", new String[] {"1002"});
        a = open(ContactsMemberInfoActivity.class, i);
        click(a, R.id.tel);
        assertEquals("此用户没有电话号码！", ShadowToast.getTextOfLatestToast());
        // This null is meaningful only because the earlier started() calls drained the queue.
        assertNull(started());
    }

    @Test
    public void createWithNothingStoredAsksForContacts() throws Exception {
        // Nothing is stored, so the list stays empty and the done button has no selection to send.
        logIn(TestServer.TEACHER, false);
        ContactsCreatGroupActivity a = open(ContactsCreatGroupActivity.class,
                new Intent(app, ContactsCreatGroupActivity.class).putExtra("contacts_type", true));
        TestServer.waitFor(() -> a.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        click(a, R.id.title_right);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createdGroupShowsInTheTabAndALongPressRemovesIt() throws Exception {
        logIn(TestServer.TEACHER, true);
        ContactsCreatGroupActivity a = open(ContactsCreatGroupActivity.class,
                new Intent(app, ContactsCreatGroupActivity.class).putExtra("contacts_type", true));
        ListView list = a.findViewById(R.id.contacts_list);
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("李老师", "张老师")));
        click(a, R.id.title_right);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        // The refused attempt sent nothing, so the server holds no group with that name.
        assertTrue(server.data.find("groups", "name", "我,李老师") == null);

        // Clicks the contact_item of the first visible row, selecting one contact, and the done
        // title shows the count of 1.
        list.getChildAt(0).findViewById(R.id.contact_item).performClick();
        assertEquals("完成(1)", text(a.getWindow().getDecorView(), R.id.title_right));
        click(a, R.id.title_right);
        // The screen finishes after the server replies; the group's name joins the creator's
        // prefix with the selected names, and its members are the owner 1001 followed by 1002.
        TestServer.waitFor(a::isFinishing);
        JsonObject g = server.data.find("groups", "name", "我,李老师");
        assertEquals(1001, g.get("owner").getAsLong());
        assertEquals("[1001,1002]", g.get("members").toString());

        // A fresh tab reads the new group and shows it in the second slot, add_group_layout2.
        FragmentActivity tab = host(new ContactsFragment());
        View slot = tab.findViewById(R.id.add_group_layout2);
        TestServer.waitFor(() -> slot.getVisibility() == View.VISIBLE && text(slot, R.id.name_tv2).equals("我,李老师"));
        // a long press held on the slot, as a finger does: only the removal dialog follows
        started();
        // The press is held 200 ms past the long-press timeout, so it counts as a long press and
        // not as a click that would open the group.
        DiscussScreensTest.press(slot, ViewConfiguration.getLongPressTimeout() + 200);
        assertNull(started());
        clickMyDialog();
        // Confirming deletes the group on the server and then hides the slot.
        TestServer.waitFor(() -> serverGroup(g.get("id").getAsLong()) == null && slot.getVisibility() == View.GONE);
    }

    @Test
    public void groupMembersRemoveRenameChatAndQuit() throws Exception {
        logIn(TestServer.TEACHER, false);
        long id;
        // The group is built straight into the server's data under its monitor: owner 1001,
        // members 1001, 1002 and 3001, class 501 and tab 1.
        synchronized (server) {
            id = server.data.nextId();
            JsonArray members = new JsonArray();
            members.add(1001);
            members.add(1002);
            members.add(3001);
            JsonObject g = new JsonObject();
            g.addProperty("id", id);
            g.addProperty("name", "家校群");
            g.addProperty("desc", "");
            g.addProperty("class", 501);
            g.addProperty("tab", 1);
            g.addProperty("owner", 1001);
            g.add("members", members);
            server.data.list("groups").add(g);
        }
        // Stored only after the server holds the group, so the local copy includes it.
        storeGroups(TestServer.TEACHER);
        Intent i = new Intent(app, ContactsGroupMembersActivity.class)
                .putExtra("group", app.getDataSource().getContactGroupById(TestServer.TEACHER, id));
        ContactsGroupMembersActivity a = open(ContactsGroupMembersActivity.class, i);
        AdapterView<?> grid = a.findViewById(R.id.grid_view);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 3);
        // For the owner the title button leads to the group card settings; for a member it reads
        // as quit instead.
        assertEquals("群名片设置", text(a.getWindow().getDecorView(), R.id.title_right));
        // Position 0 is the logged-in user, and selecting it only shows the toast.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("不能选择自己", ShadowToast.getTextOfLatestToast());

        // The long-click listener is called directly for position 1, member 1002; confirming the
        // dialog sends the removal.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        clickMyDialog();
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("[1001,3001]", serverGroup(id).get("members").toString());

        click(a, R.id.title_right);
        // The intent the title button started is the rename screen, which is then opened with it.
        ContactsSaveGroupNameActivity rename = open(ContactsSaveGroupNameActivity.class, started());
        ((EditText) rename.findViewById(R.id.name_ed)).setText(" 新群名 ");
        // The name is typed with surrounding spaces and saved trimmed, so the server's name is
        // checked without them.
        click(rename, R.id.title_right);
        TestServer.waitFor(() -> rename.isFinishing() && "新群名".equals(serverGroup(id).get("name").getAsString()));

        click(a, R.id.to_chat);
        assertEquals(NewChatActivity.class.getName(), started().getComponent().getClassName());

        // The parent's login stores the same group with the parent's role, so the same screen
        // offers quitting instead of card settings.
        logIn(TestServer.PARENT, true);
        i.putExtra("group", app.getDataSource().getContactGroupById(TestServer.PARENT, id));
        ContactsGroupMembersActivity other = open(ContactsGroupMembersActivity.class, i);
        assertEquals("退出群组", text(other.getWindow().getDecorView(), R.id.title_right));
        click(other, R.id.title_right);
        // The parent is member 3001, and 1002 was removed earlier, so only the owner 1001 remains
        // after the quit.
        TestServer.waitFor(() -> "[1001]".equals(serverGroup(id).get("members").toString()));
        TestServer.waitFor(() -> "退群成功".equals(ShadowToast.getTextOfLatestToast()));
        // Removes the test's group from the server's list under its monitor.
        synchronized (server) {
            server.data.list("groups").remove(serverGroup(id));
        }
    }

    @Test
    public void leavingAGroupReloadsTheContactsTabOnItsNextResumeOnly() throws Exception {
        logIn(TestServer.TEACHER, false);
        // The teacher creates the group the parent will leave; invitees end with a comma, as the
        // screens send them.
        assertEquals("1 创建成功", post("group/create", "name", "家长群", "invitees", "3001,3002,", "class_id", "501", "tab_flag", "1"));
        logIn(TestServer.PARENT, true);
        // A one-element array lets the handler lambda below increment the count.
        int[] reloads = {0};
        SchoolServer.Handler real = server.paths.get("group/grouplist");
        // Wraps the group list handler to count requests and delegates each one to the original;
        // the original is put back at the end of the test.
        server.paths.put("group/grouplist", r -> {
            reloads[0]++;
            return real.handle(r);
        });
        // The controller is kept so the host can be paused and resumed around the quit.
        ActivityController<SchoolActivity> c = hosted(new ContactsFragment());
        View name = SmsScreensTest.withText(c.get().getWindow().getDecorView(), "家长群");
        ((View) name.getParent()).performClick();
        ContactsGroupMembersActivity group = open(ContactsGroupMembersActivity.class, started());
        // The tab is paused before the quit, so the change lands while it is not showing.
        c.pause();
        click(group, R.id.title_right);
        TestServer.waitFor(() -> "退群成功".equals(ShadowToast.getTextOfLatestToast()));
        c.resume();
        // The name view may be hidden or reused for another group, so either state means the tab
        // reloaded.
        TestServer.waitFor(() -> !name.isShown() || !"家长群".equals(((TextView) name).getText().toString()));
        // Counting began before the tab was hosted, so the single request covers both the first
        // display and the resume after leaving.
        assertEquals(1, reloads[0]);
        // A second pause and resume with nothing changed must not ask the server again.
        c.pause().resume();
        SmsScreensTest.settle();
        assertEquals(1, reloads[0]);
        server.paths.put("group/grouplist", real);
    }

    @Test
    public void searchMatchesNameOrNumberAsTheTextChanges() throws Exception {
        logIn(TestServer.TEACHER, true);
        ContactsSearchActivity a = open(ContactsSearchActivity.class, new Intent(app, ContactsSearchActivity.class));
        ListView list = a.findViewById(R.id.contacts_list);
        EditText key = a.findViewById(R.id.name_ed);
        // An empty key lists all four stored contacts.
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("李老师", "小明家长", "小红家长", "张老师")));
        key.setText("老师");
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("李老师", "张老师")));
        // The key matches a number prefix shared by both parents and by neither teacher.
        key.setText("1390000000");
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("小明家长", "小红家长")));
        assertEquals("13900000002", text(row(list, 1), R.id.contact_phone));
        // With no match the screen only toasts and keeps the previous results in the list.
        key.setText("zhang");
        TestServer.waitFor(() -> "没有搜索到相关人员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("小明家长", "小红家长"), names(list));

        // The search list has no header, so position 0 is the first parent.
        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = started();
        assertEquals(ContactsMemberInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("小明家长", ((ClazzWorkContact) detail.getSerializableExtra("member")).name);
    }

    void receive(long buddy, int chatType, String body, long time) {
        // Text is the default message type for the four-argument form.
        receive(buddy, chatType, Ws.MSG_TYPE_TEXT, body, time);
    }

    /**
     * Writes an inbound message from user 1002 into the teacher's account through the content
     * resolver, so observers of the message URI hear of it; buddy_id and chat_type decide which
     * thread it joins.
     */
    void receive(long buddy, int chatType, int msgType, String body, long time) {
        ContentValues cv = new ContentValues();
        cv.put("account_name", TestServer.TEACHER);
        cv.put("buddy_id", buddy);
        cv.put("chat_type", chatType);
        cv.put("user_id", 1002);
        cv.put("msg_body", body);
        cv.put("msg_type", msgType);
        cv.put("msg_is_inbound", 1);
        cv.put("msg_sent_time", time);
        cv.put("msg_receive_time", time);
        app.getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    @Test
    public void threadListNewestFirstSwipeDeletesTapReopens() throws Exception {
        logIn(TestServer.TEACHER, true);
        // The two single messages are older, so the group thread is newest and comes first, and
        // the unread count for 1002 reaches 2.
        long now = System.currentTimeMillis();
        receive(1002, Ws.CHAT_TYPE_SINGLE, "你好", now - 60000);
        receive(1002, Ws.CHAT_TYPE_SINGLE, "在吗", now - 50000);
        receive(9001, Ws.CHAT_TYPE_GROUP, "开会", now);
        FragmentActivity h = host(new ChatsFragment());
        ListView list = h.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("高一语文组（2人）", text(list.getChildAt(0), R.id.buddy_name));
        // A group row prefixes the last message with its sender's name.
        assertEquals("李老师:开会", text(list.getChildAt(0), R.id.msg_text));
        assertEquals("李老师", text(list.getChildAt(1), R.id.buddy_name));
        assertEquals("2", text(list.getChildAt(1), R.id.unread_count));

        click(h, R.id.title_right_btn);
        assertEquals(ChatContactActivity.class.getName(), started().getComponent().getClassName());

        View second = list.getChildAt(1);
        float y = second.getTop() + second.getHeight() / 2f;
        // A down and an up at the same x form a tap, which opens the thread's chat.
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        Intent[] chat = new Intent[1];
        // The start may be posted, so the test polls until an intent appears.
        TestServer.waitFor(() -> (chat[0] = started()) != null);
        assertEquals(NewChatActivity.class.getName(), chat[0].getComponent().getClassName());

        // A down at x 200 and an up at x 120, with no move events between them, count as a
        // leftward swipe that reveals the row's delete button.
        touch(list, MotionEvent.ACTION_DOWN, 200, y);
        touch(list, MotionEvent.ACTION_UP, 120, y);
        idle();
        View delete = list.getChildAt(1).findViewById(R.id.chat_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirms through dialog_button1; the thread and its messages for buddy 1002 are deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // Queries the provider directly to prove the messages are gone and not just the row.
        try (android.database.Cursor c = app.getContentResolver().query(Ws.MessageTable.CONTENT_URI, null,
                "buddy_id=1002", null, null)) {
            assertEquals(0, c.getCount());
        }

        // the row left, now first, opens its chat on a tap
        y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        // With the single thread gone the group row is first, and tapping it passes buddy id 9001
        // as extras_buddy_id.
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        TestServer.waitFor(() -> (chat[0] = started()) != null);
        assertEquals(9001, chat[0].getLongExtra("extras_buddy_id", 0));
    }

    @Test
    public void aGroupRowWhoseLastMessageIsOfType4ShowsItsGroup() throws Exception {
        logIn(TestServer.TEACHER, true);
        long now = System.currentTimeMillis();
        receive(1002, Ws.CHAT_TYPE_SINGLE, "你好", now - 60000);
        FragmentActivity h = host(new ChatsFragment());
        ListView list = h.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // arrives newest, so its row takes the first row's view
        receive(9001, Ws.CHAT_TYPE_GROUP, 4, "交作业", now);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("高一语文组（2人）", text(list.getChildAt(0), R.id.buddy_name));
        assertEquals("李老师", text(list.getChildAt(1), R.id.buddy_name));
    }

    @Test
    public void threadListTurnedKeepsOneWatchOnTheThreads() throws Exception {
        logIn(TestServer.TEACHER, true);
        ActivityController<SchoolActivity> c = hosted(new ChatsFragment());
        // The observer count on the thread URI after the first hosting is the baseline.
        int watching = shadowOf(app.getContentResolver()).getContentObservers(Ws.ThreadTable.CONTENT_URI).size();
        // After two recreations the count must be unchanged, so each old fragment's observer has
        // to be gone once its replacement registers one.
        c.recreate();
        idle();
        c.recreate();
        idle();
        assertEquals(watching, shadowOf(app.getContentResolver()).getContentObservers(Ws.ThreadTable.CONTENT_URI).size());
    }

    @Test
    public void chatContactPickerOpensTheConversation() throws Exception {
        logIn(TestServer.TEACHER, true);
        ChatContactActivity a = open(ChatContactActivity.class, new Intent(app, ChatContactActivity.class));
        ListView list = a.findViewById(R.id.listview);
        // Rows load off the main thread, so the test waits until the adapter has any.
        TestServer.waitFor(() -> list.getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            // View type 0 rows are section headers read from R.id.group; all other rows are
            // contacts read from R.id.contact_name.
            rows.add(text(row(list, p), list.getAdapter().getItemViewType(p) == 0 ? R.id.group : R.id.contact_name));
        }
        // The groups section comes first, then the contacts section, each under its own header
        // row.
        assertEquals(Arrays.asList("群组", "高一-1班（4人）", "高一语文组（2人）", "联系人", "李老师", "小明家长", "小红家长", "张老师"),
                rows);
        int li = rows.indexOf("李老师");
        // Picking a contact starts the chat and finishes the picker.
        list.performItemClick(row(list, li), li, li);
        Intent chat = started();
        assertNotNull(chat);
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- rules

    static ClazzWorkContact contact(long id, String name) {
        ClazzWorkContact c = new ClazzWorkContact();
        // remoteId matches id; every string field other than the name is set to an empty string.
        c.id = c.remoteId = id;
        c.name = name;
        c.type = 1;
        c.classid = 501;
        c.dn = c.avatar_url = c.short_dn = "";
        return c;
    }

    @Test
    public void sectionsFollowTheFirstLetterAndTheBarJumpsToTheirFirstRow() throws Exception {
        logIn(TestServer.TEACHER, false);
        // A group of class 501 whose seven contacts, ids 11 to 17, have different leading
        // characters.
        ClazzWorkContactGroup g = new ClazzWorkContactGroup();
        g.group_id = 501;
        g.group_name = g.desc = "";
        String[] names = {"张三", "李四", "王五", "Alice", "8号", "赵六", "亳州"};
        for (int n = 0; n < names.length; n++) {
            g.group_members.add(contact(11 + n, names[n]));
        }
        app.getDataSource().insertContact(TestServer.TEACHER, Arrays.asList(g));
        FragmentActivity a = host(new ContactsFragment());
        ListView list = a.findViewById(R.id.contacts_list);
        // Eight rows are the header plus the seven contacts.
        TestServer.waitFor(() -> list.getCount() == 8);
        // The digit-led name and 亳州 share the '#' section ahead of the lettered ones; within a
        // section only the first row shows a title, so 亳州 and 赵六 have empty ones.
        assertEquals(Arrays.asList("8号", "亳州", "Alice", "李四", "王五", "张三", "赵六"), names(list));
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int p = 1; p < list.getCount(); p++) {
            View r = row(list, p);
            titles.add(r.findViewById(R.id.group_layout).getVisibility() == View.VISIBLE ? text(r, R.id.column_title) : "");
        }
        assertEquals(Arrays.asList("#", "", "A", "L", "W", "Z", ""), titles);
        QuickAlphabeticBar bar = a.findViewById(R.id.contacts_bladeview);
        tapLetter(bar, "W");
        assertEquals("王五", ((ClazzWorkContact) list.getSelectedItem()).name);
        // No contact falls under "B", so the tap leaves the selection where it was.
        tapLetter(bar, "B");
        assertEquals("王五", ((ClazzWorkContact) list.getSelectedItem()).name);
        // "#" jumps to the first row of its section, which is the first contact.
        tapLetter(bar, "#");
        assertEquals("8号", ((ClazzWorkContact) list.getSelectedItem()).name);
    }

    /** A work-group request as the contact screens send it; the reply's code and value. */
    String post(String path, String... kv) throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        // Arguments are key and value pairs; an odd count makes kv[k + 1] throw.
        for (int k = 0; k < kv.length; k += 2) {
            b.putString(kv[k], kv[k + 1]);
        }
        TestServer.Got<com.ralsarex.mobile72.ah.hs.data.Result> got = new TestServer.Got<>();
        // QuiteGroupTask with its path overridden sends any work-group request in the same bundle
        // form the screens use.
        new com.ralsarex.mobile72.ah.hs.task.clazzwork.QuiteGroupTask(b) {
            @Override
            protected String getRequestPath() {
                return path;
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result r) {
                got.value = r;
            }

            @Override
            protected void onFailed(Exception e) {
                got.error = e;
            }
        }.execute();
        // await() blocks until one of the callbacks has run; a failed request fails the test here.
        assertNull(got.await().error);
        // Joins the reply's result code and summary with a space, as the asserts compare them.
        return got.value.getResult() + " " + got.value.getSummary();
    }

    @Test
    public void onlyTheCreatorChangesAGroup() throws Exception {
        logIn(TestServer.TEACHER, true);
        // The teacher's role in group 9001 is 1000, while the parent's role in a group the teacher
        // made is 10, as checked below.
        assertEquals(1000, app.getDataSource().getContactGroupById(TestServer.TEACHER, 9001).role);
        // An empty userid means quitting oneself, which the owner is refused.
        assertEquals("-1 群主不能退出群组，请解散群组", post("group/quite", "groupid", "9001", "userid", ""));
        // Group 501 is a class group, and its dissolve request is refused.
        assertEquals("-1 班级群组不能修改", post("group/dissolve", "id", "501"));
        // Inviting only oneself is answered with -2 and no group is made.
        assertEquals("-2 请选择群组成员", post("group/create", "name", "我,", "invitees", "1001,", "class_id", "501", "tab_flag", "1"));
        assertEquals("1 创建成功", post("group/create", "name", "我,小明家长", "invitees", "3001,", "class_id", "501", "tab_flag", "2"));
        long id = server.data.find("groups", "name", "我,小明家长").get("id").getAsLong();

        logIn(TestServer.PARENT, true);
        assertEquals(10, app.getDataSource().getContactGroupById(TestServer.PARENT, id).role);
        // Renaming, removing a member and dissolving are all refused for a non-owner with the same
        // message; only quitting oneself succeeds.
        assertEquals("-1 只有群主才能修改群组", post("group/renameGroup", "groupid", "" + id, "groupname", "x"));
        assertEquals("-1 只有群主才能修改群组", post("group/quite", "groupid", "" + id, "userid", "1001"));
        assertEquals("-1 只有群主才能修改群组", post("group/dissolve", "id", "" + id));
        assertEquals("1 已退出群组", post("group/quite", "groupid", "" + id, "userid", ""));
        // After the parent has left, the member list request for that group is answered with -1.
        assertEquals("-1 群组不存在", post("group/groupmember", "groupid", "" + id, "type", "0"));
        synchronized (server) {
            server.data.list("groups").remove(serverGroup(id));
        }

        // The server named by the school.server property also serves avatar images, and this one
        // must return 200 with an image ImageIO can decode.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("school.server")
                + "/classSpace/upload/header/mid/1002_mid.jpg").openConnection();
        assertEquals(200, c.getResponseCode());
        assertNotNull(javax.imageio.ImageIO.read(c.getInputStream()));
    }
}
