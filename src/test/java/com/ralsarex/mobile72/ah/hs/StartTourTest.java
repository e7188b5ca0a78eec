/*
 * Drives the app from its launcher activity to the main screen, with the in-process test server
 * answering every request. splashGuideLoginMain resolves and starts the launcher activity, then
 * acts on each screen and calls follow. Robolectric only records the activities an app starts, so
 * follow idles the main looper until one is recorded and then builds it itself. Every screen goes
 * through shot, which draws it into a bitmap, checks that it is not blank and writes a numbered
 * PNG. The counter shots is the only state the steps share, so the file numbers follow the order
 * of the calls.
 */
package com.ralsarex.mobile72.ah.hs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.ah.hs.im.ChatService;
import com.ralsarex.mobile72.ah.hs.topic.ScrollLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: the app as Android runs it, against the replacement server (HTTP and
 * chat ports, started here). Robolectric makes the Application named in the manifest; the tour then
 * resolves the MAIN/LAUNCHER activity with the PackageManager, starts it, and follows each activity
 * the app starts, saving a PNG of each screen to target/screens/: splash (the seeded server offers an
 * optional update: cancel) → guide (to its last page, start) → login as the seeded teacher → main screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTourTest {

    /**
     * Relative to the directory the tests run in; shot creates it on the first picture.
     */
    static final File SCREENS = new File("target/screens");

    /**
     * Pictures taken so far in this test; shot pre-increments it, so the first file is numbered
     * 01.
     */
    int shots;

    @Test
    public void splashGuideLoginMain() throws Exception {
        // Must run before the launcher activity starts, because start sets the system properties
        // that point the app at the server.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SchoolApp);
        // Android connects the chat service the app binds
        ServiceController<ChatService> chat = Robolectric.buildService(ChatService.class).create();
        // Robolectric does not run a service when the app calls bindService; registering the
        // binder of a created ChatService under that component lets the app's bind connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.get().onBind(new Intent(app, ChatService.class)));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The package restriction keeps the query to this app's own launcher entries; get(0)
        // throws if none match.
        ResolveInfo ri = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // queryIntentActivities leaves the intent implicit, and start reads the class name from
        // its component, so the resolved class is set here.
        launcher.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        Activity splash = start(launcher);
        shot(splash);

        // the version check: the seeded server has an optional update; the user cancels it
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        shot(splash, update, "update");
        // The click on dialog_button2 cancels the update; the app is then expected to start the
        // guide, which follow picks up.
        update.findViewById(R.id.dialog_button2).performClick();

        Activity guide = follow();
        assertEquals("GuideActivity", guide.getClass().getSimpleName());
        ScrollLayout pages = (ScrollLayout) guide.findViewById(R.id.ScrollLayout);
        // Starts at 1 because page 0 is already on screen and follow has pictured it, so a guide
        // of N pages gives N−1 more pictures.
        for (int page = 1; page < pages.getChildCount(); page++) {
            pages.setToScreen(page);
            shot(guide);
        }
        tap(guide, R.id.startBtn);

        Activity login = follow();
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        ((EditText) login.findViewById(R.id.input_username)).setText(TestServer.TEACHER);
        ((EditText) login.findViewById(R.id.input_password)).setText(TestServer.PASSWORD);
        shot(login);
        tap(login, R.id.login);

        Activity main = follow();
        assertEquals("MainActivity", main.getClass().getSimpleName());
        // let the home tab's requests come in before the picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shot(main);
        // Ends the chat service created at the start of the test.
        chat.destroy();
    }

    /** Starts the activity the intent names, as Android would: create, start, resume, drawn. */
    Activity start(Intent intent) throws Exception {
        // Needs an explicit intent: for an implicit one getComponent returns null and this throws.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so it is drawn
        // before the first picture.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next activity the app starts (its clock running), opened. */
    Activity follow() throws Exception {
        // One-element array so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> {
            // Each round moves the looper clock 100 ms, so start calls posted with a delay, such
            // as a splash timer, get to run; waitFor still stops after 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each call of follow sees
            // only activities started since the last one.
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        Activity a = start(next[0]);
        shot(a);
        return a;
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Runs the work the click posted to the main looper before the caller looks for the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void shot(Activity a) throws Exception {
        shot(a, null, null);
    }

    /** The screen (and a dialog over it) as a PNG in target/screens/, numbered in the tour's order. */
    void shot(Activity a, Dialog dialog, String what) throws Exception {
        // Flushes pending main-looper work so the layout drawn is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(a.getWindow().getDecorView(), canvas, w, h, false);
        if (dialog != null) {
            // Dims the activity with translucent black before the dialog is drawn over it.
            canvas.drawColor(0x99000000);
            draw(dialog.getWindow().getDecorView(), canvas, w, h, true);
        }
        // Samples every second pixel in both directions: at w360dp-h640dp-xhdpi the screen is
        // 720×1280 pixels, giving 360×640 samples.
        Set<Integer> colors = new HashSet<>();
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                colors.add(bmp.getPixel(x, y));
            }
        }
        // More than ten distinct sampled colours counts as a drawn screen; an empty or
        // single-colour one fails here.
        assertTrue("looks blank: " + a, colors.size() > 10);
        SCREENS.mkdirs();
        // For example, the fifth picture, of GuideActivity, is saved as 05-GuideActivity.png; a
        // dialog picture appends its label, such as -update.
        File f = new File(SCREENS, String.format("%02d-%s%s.png", ++shots, a.getClass().getSimpleName(),
                what == null ? "" : "-" + what));
        try (FileOutputStream out = new FileOutputStream(f)) {
            // compress reports failure by returning false, which fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[screen] " + f.getPath());
    }

    /** Lays the view out if nothing has yet (centred when it is a dialog's) and draws it. */
    static void draw(View root, Canvas canvas, int w, int h, boolean centred) {
        // An activity is laid out only if nothing has done so yet. A dialog's decor view is always
        // measured again, because otherwise it would keep the size of the dialog window rather
        // than the screen.
        if (root.getWidth() == 0 || centred) {
            // The width is exactly the screen width; a dialog's height is at most the screen
            // height, so it keeps its own content height.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    centred ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST)
                            : View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Saving and restoring keeps the centring translation from shifting anything drawn later
        // on the same canvas.
        int save = canvas.save();
        if (centred) {
            // For example, h = 1280 and a dialog 400 pixels tall: it is moved down 440 pixels,
            // leaving equal space above and below.
            canvas.translate(0, (h - root.getHeight()) / 2f);
        }
        root.draw(canvas);
        canvas.restoreToCount(save);
    }
}
