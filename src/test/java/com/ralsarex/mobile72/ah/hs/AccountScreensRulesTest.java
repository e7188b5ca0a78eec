/*
 * Robolectric tests for what happens around the account screens, using AccountScreensTest's static
 * helpers and its shared server. One test builds the profile, settings and change-password screens
 * as a stack and drops the teacher's tokens. It then hands RESULT_TOKEN_EXPIRES down by hand with
 * receiveResult, checking that each stacked screen finishes with that code and that the root shows
 * a non-cancelable relogin dialog instead. The other test checks the optional update dialog, then
 * raises the seed's minimum version to force it, restoring the value in a finally block. setUp and
 * restore delegate to an AccountScreensTest instance, so server start, singleton reset and
 * password reset match that class.
 */
package com.ralsarex.mobile72.ah.hs;

import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.click;
import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.dialogText;
import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.moreMenu;
import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.open;
import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.started;
import static com.ralsarex.mobile72.ah.hs.AccountScreensTest.type;
import static com.ralsarex.mobile72.ah.hs.TestServer.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.ah.hs.activity.AboutUsActivity;
import com.ralsarex.mobile72.ah.hs.activity.ChangePasswordActivity;
import com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity;
import com.ralsarex.mobile72.ah.hs.activity.UserInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules behind the account screens: an expired token walks the screens back to the root,
 * which offers relogin; the update dialog's forced and optional branches.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensRulesTest {

    /**
     * Held only to run that class's setUp and restore; every helper used here is static and
     * imported.
     */
    private final AccountScreensTest screens = new AccountScreensTest();

    @Before
    public void setUp() throws Exception {
        // Must run first: it starts the server and sets the static server and app fields that the
        // imported helpers and the AccountScreensTest.server references read.
        screens.setUp();
    }

    @After
    public void restore() {
        // Puts both users' passwords back to PASSWORD, so the next test can log in whatever this
        // one changed.
        screens.restore();
    }

    @Test
    public void expiredTokenFinishesBackToTheRootWhichOffersRelogin() throws Exception {
        logIn(TestServer.TEACHER);
        // profile (root) > more menu > settings > change password
        UserInfoActivity root = open(UserInfoActivity.class);
        // Waits until the profile has filled in the sex field, so its own load has come back
        // before the menu is used.
        TestServer.waitFor(() -> ((TextView) root.findViewById(R.id.sex)).length() > 0);
        // Row 1 of the more menu opens PersonalSetActivity, as the title bar test in
        // AccountScreensTest checks.
        moreMenu(root, 1);
        Intent toSettings = started(root);
        PersonalSetActivity middle = open(PersonalSetActivity.class, toSettings);
        // Each activity built here starts out as a task root; marking the middle and top screens
        // as not the root matches a real stack, and only the profile keeps the root flag.
        shadowOf(middle).setIsTaskRoot(false);
        click(middle, R.id.set_modify_pass);
        Intent toChange = started(middle);
        ChangePasswordActivity top = open(ChangePasswordActivity.class, toChange);
        shadowOf(top).setIsTaskRoot(false);

        // With the tokens of user 1001 (the logged-in teacher) dropped, the client's next request
        // is answered as expired.
        AccountScreensTest.server.data.dropTokens(1001);
        type(top, R.id.input_old_pwd, TestServer.PASSWORD);
        type(top, R.id.input_first_pwd, "x12345");
        type(top, R.id.input_second_pwd, "x12345");
        // The form input is valid, so the only reason the request fails is the dropped token, and
        // the screen finishes with the expiry code.
        click(top, R.id.title_right_btn);
        TestServer.waitFor(top::isFinishing);
        assertEquals(SchoolActivity.RESULT_TOKEN_EXPIRES, shadowOf(top).getResultCode());

        // Results are not delivered between separately built activities, so the test passes top's
        // code to middle itself, with the intent middle started it with.
        shadowOf(middle).receiveResult(toChange, SchoolActivity.RESULT_TOKEN_EXPIRES, null);
        assertTrue(middle.isFinishing());
        assertEquals(SchoolActivity.RESULT_TOKEN_EXPIRES, shadowOf(middle).getResultCode());

        shadowOf(root).receiveResult(toSettings, SchoolActivity.RESULT_TOKEN_EXPIRES, null);
        // Unlike the screens above it, the root does not pass the code on; it stays open and shows
        // the relogin dialog.
        assertFalse(root.isFinishing());
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());
        // Back cannot dismiss it; the button is the only way out.
        assertFalse(shadowOf(relogin).isCancelable());
        assertEquals("重新登录", dialogText(relogin, R.id.dialog_button1));
        relogin.findViewById(R.id.dialog_button1).performClick();
        // Runs the work the button click posted, so the logout and the finish have happened before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountScreensTest.app.getAccountManager().getAccount());
        assertTrue(root.isFinishing());
    }

    @Test
    public void updateDialogOptionalThenForced() throws Exception {
        logIn(TestServer.TEACHER);
        AboutUsActivity a = open(AboutUsActivity.class);

        // optional (the seed's minimum is below this version): cancelable, "取消" just closes it
        Dialog d = checkUpdate(a);
        assertTrue(dialogText(d, R.id.dialog_content_message_text).startsWith("发现新版本，是否更新？"));
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("取消", dialogText(d, R.id.dialog_button2));
        // Button 1 starts an ACTION_VIEW intent for the apk of the latest version and closes the
        // dialog.
        d.findViewById(R.id.dialog_button1).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download/school-2.1.0.apk"));
        assertFalse(d.isShowing());

        // forced: not cancelable, the only other way is "退出", which closes the client
        JsonObject version = AccountScreensTest.server.data.root.getAsJsonObject("version");
        // Kept so the finally block can restore it; the server data is shared with later tests.
        String min = version.get("min").getAsString();
        // A minimum above the client's version turns the same check into a forced update.
        version.addProperty("min", "2.0");
        try {
            d = checkUpdate(a);
        } finally {
            // Restored as soon as the dialog is up; the dialog is already built and does not read
            // the value again.
            version.addProperty("min", min);
        }
        assertTrue(dialogText(d, R.id.dialog_content_message_text).startsWith("发现新版本，需要更新后才能继续使用"));
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("退出", dialogText(d, R.id.dialog_button2));
        // In the forced case button 2 finishes the activity.
        d.findViewById(R.id.dialog_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Clicks check-update and waits for a new dialog whose message is shown, then returns it. On
     * the second call the latest dialog is still the first one, so a check for any showing dialog
     * could return that stale dialog.
     */
    private static Dialog checkUpdate(AboutUsActivity a) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.about_checkupdate);
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A null dialog or the one from before the click counts as not there yet.
            View msg = d == null || d == before ? null : d.findViewById(R.id.dialog_content_message_text);
            return msg != null && msg.isShown() && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }
}
