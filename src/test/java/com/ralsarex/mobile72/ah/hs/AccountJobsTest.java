/*
 * Robolectric tests that run the app's account jobs against a local TestServer and check what the
 * app stores afterwards. setUp starts the server before each test. Job tests hand TestServer.await
 * the call that starts the job and read the ok flag and data from the Outcome it returns. The
 * login tests save the account through TestServer.saveAccount, and the later assertions on
 * AccountManager and the access token rely on that.
 */
package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.data.VersionInfo;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.LoginTask;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of issue 2, through TaskManager, the tasks and DataSource as the screens call them:
 * the version check, login of the seeded teacher and parent, the work-group login and group list.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    private SchoolApp app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The runner's application is the app itself, so its task manager, account manager and
        // data source are the real ones.
        app = (SchoolApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void versionCheckOffersTheServersUpdate() throws Exception {
        TestServer.Outcome o = TestServer.await(54,
                () -> app.getTaskManager().checkVersionInfo(Utilities.getClientInfo(app)));
        assertTrue(o.ok);
        // On success the outcome's data is the parsed version info.
        VersionInfo v = (VersionInfo) o.data;
        assertTrue(v.isUpdate());
        assertFalse(v.isForce());
        assertTrue(v.getDescription().contains("新增班级相册"));
        // Downloads from the URL the server returned, checking that the update link really serves
        // content.
        try (InputStream in = new URL(v.getUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("Placeholder update package"));
        }
    }

    @Test
    public void teacherAndParentLogIn() throws Exception {
        LoginResult t = TestServer.login(TestServer.TEACHER, TestServer.PASSWORD);
        // The teacher comes back as type 1; the parent below comes back as type 3.
        assertEquals(1, t.getType());
        assertEquals(1001, t.getId());
        assertEquals("一中-高一-1班", t.getClassName());
        // AccountManager returns this account only after saveAccount; user id 1001 and class id
        // 501 come from the login result stored there.
        TestServer.saveAccount(TestServer.TEACHER, t);
        Account a = app.getAccountManager().getAccount();
        assertEquals(TestServer.TEACHER, a.getAccountName());
        assertEquals(1001, a.getUserId());
        assertEquals(501, a.getClassId());
        assertEquals(t.getAccessToken(), app.getXxtAccessToken());

        // Logging in as the parent and saving again replaces the current account, so the user id
        // becomes 2001.
        LoginResult p = TestServer.login(TestServer.PARENT, TestServer.PASSWORD);
        assertEquals(3, p.getType());
        assertEquals("小明", p.getParentClassList().get(0).getChildName());
        TestServer.saveAccount(TestServer.PARENT, p);
        assertEquals(2001, app.getAccountManager().getAccount().getUserId());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() throws Exception {
        // The wrong password makes the job fail; its data is a RemoteErrorData whose
        // SchoolException carries the server's message.
        TestServer.Outcome o = TestServer.await(1, () -> app.getTaskManager().login(TestServer.TEACHER, "654321", 0,
                "robolectric", "35", "0", "2015-05-01 08:00:00"));
        assertFalse(o.ok);
        SchoolException e = (SchoolException) ((RemoteErrorData) o.data).getException();
        assertEquals("用户名或密码错误", e.getDesc());
    }

    @Test
    public void workGroupContactsAreStoredAndReadBack() throws Exception {
        LoginResult t = TestServer.login(TestServer.TEACHER, TestServer.PASSWORD);
        TestServer.saveAccount(TestServer.TEACHER, t);
        List<ClazzWorkContactGroup> groups = workGroups(TestServer.TEACHER, String.valueOf(t.getId()));
        assertEquals(2, groups.size());
        // Stores both groups under the teacher's account. The boolean passed to getIMContacts then
        // selects the teacher members or the parent members of class 501.
        assertTrue(app.getDataSource().insertContact(TestServer.TEACHER, groups));
        assertEquals(Arrays.asList("张老师", "李老师"), names(app.getDataSource().getIMContacts(TestServer.TEACHER, true, 501)));
        assertEquals(Arrays.asList("小明家长", "小红家长"), names(app.getDataSource().getIMContacts(TestServer.TEACHER, false, 501)));

        // a parent logs in to the work group with the login name and sees the class only
        LoginResult p = TestServer.login(TestServer.PARENT, TestServer.PASSWORD);
        TestServer.saveAccount(TestServer.PARENT, p);
        // The parent passes the login name as userid, where the teacher passed the numeric id.
        groups = workGroups(TestServer.PARENT, TestServer.PARENT);
        assertEquals(1, groups.size());
        assertEquals(4, groups.get(0).group_members.size());
    }

    /** LoginActivity.loginClassWork: the work-group LoginTask, im_token saved, then GetGroupTask. */
    private List<ClazzWorkContactGroup> workGroups(String account, String userid) throws Exception {
        com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult login = TestServer.workGroupLogin(account, userid);
        // The work-group login must return a token and a user before the group list is requested.
        assertFalse(login.token.isEmpty());
        assertNotNull(login.shequUser);
        CommonRet<List<ClazzWorkContactGroup>> got = TestServer.workGroups();
        // Code 1 marks a successful group list reply.
        assertEquals(1, got.code);
        return got.list;
    }

    private static List<String> names(List<ClazzWorkContact> contacts) {
        List<String> names = new ArrayList<String>();
        for (ClazzWorkContact c : contacts) {
            names.add(c.name);
        }
        return names;
    }
}
