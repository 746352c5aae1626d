/*
 * Drives MainActivity under Robolectric to check the services BaseActivity gives an app: activity
 * results routed to request callbacks across recreation, permission requests queued so one system
 * request is pending at a time, exceptions turned into toasts, analytics log lines and an error
 * dialog, and toasts, info dialogs, unit conversion and tinted drawables. Most tests start the
 * activity through Run.startMain. They then drain the main looper with ShadowLooper.idleMainLooper
 * before reading toasts and dialogs. Results are read back through Robolectric shadows, or by
 * pixel through Run.pixel.
 */
package com.solvelin.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.exceptions.BaseActivityUncaughtExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J8 results through callbacks, J9 permission queue, J10 error handling, J11 messages and drawables. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityServicesTest {
    /**
     * Static because Remember is a static nested class and cannot reach a test instance; being
     * static it also outlives a single test, so the first test clears it before use.
     */
    static final List<String> results = new ArrayList<>();

    /**
     * Names each request so the output shows which callback ran; as a static class with only a
     * String field it holds no reference to the test or to the first activity, and the test shows
     * it still firing after the activity is rebuilt from its saved Bundle.
     */
    static class Remember extends BaseActivity.StaticRequestCallback<MainActivity> {
        final String name;

        Remember(String name) { this.name = name; }

        @Override
        public void onSuccess(BaseActivity activity, Intent result) {
            // Records name, the "v" extra and whether the receiving activity is the recreated one,
            // e.g. "pick yes in recreated", which shows the callback gets the live activity rather
            // than the one that made the request.
            results.add(name + " " + result.getStringExtra("v") + " in " + (activity.state.recreated ? "recreated" : "first"));
        }
    }

    @Test
    public void resultCallbacksSurviveRecreationAndRunOnceOnOk() {
        results.clear();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity a = c.get();
        // Each request gets its own code; the assertions below show the later request got the
        // higher code and that Robolectric hands it back first.
        a.startActivityForResult(new Intent(Intent.ACTION_PICK), new Remember("pick"));
        a.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), new Remember("content"));
        assertEquals(20481, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(20480, shadowOf(a).getNextStartedActivityForResult().requestCode);

        Bundle saved = new Bundle();
        // Saving state before destroy carries the pending callbacks, and setup(saved) restores
        // them into the fresh instance.
        c.saveInstanceState(saved).pause().stop().destroy();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup(saved).get();
        // Code 20481 belongs to "content", the second request; with RESULT_CANCELED its onSuccess
        // is not called, so nothing is recorded.
        shadowOf(recreated).callOnActivityResult(20481, Activity.RESULT_CANCELED, new Intent().putExtra("v", "no"));
        shadowOf(recreated).callOnActivityResult(20480, Activity.RESULT_OK, new Intent().putExtra("v", "yes"));
        // Repeating 20480 adds nothing because the "pick" callback was removed after its first
        // result.
        shadowOf(recreated).callOnActivityResult(20480, Activity.RESULT_OK, new Intent().putExtra("v", "again"));
        assertEquals("[pick yes in recreated]", results.toString());
        // Both callbacks are gone, the cancelled one included.
        assertEquals(0, recreated.state.requestCallbacks.size());
        // processActivityResult reports whether it handles a code: the SETTINGS code is handled,
        // an unknown 77 is not.
        assertTrue(recreated.processActivityResult(BaseActivity.RequestCode.SETTINGS, Activity.RESULT_OK, null));
        assertFalse(recreated.processActivityResult(77, Activity.RESULT_OK, null));
    }

    /** Answers a permission request the way the system does. */
    private static void answer(Activity a, int requestCode, String[] permissions, int... results) throws Exception {
        // dispatchRequestPermissionsResult is not public, so it is looked up reflectively on
        // Activity and unlocked with setAccessible before the call.
        java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        // Permission names and grant results travel as Intent extras under the PackageManager
        // keys, one result per name; passing no results gives an empty int array.
        dispatch.invoke(a, requestCode, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionRequestsQueueOneSystemDialogAtATime() throws Exception {
        MainActivity a = Run.startMain();
        List<String> answers = new ArrayList<>();
        // Granting CAMERA up front makes its callback run at once with all=true and a null result
        // array, without any system request.
        shadowOf(a.getApplication()).grantPermissions("android.permission.CAMERA");
        a.runWithPermission("android.permission.CAMERA", (all, res) -> answers.add("camera " + all + " " + res));
        // The three later requests queue up; only the storage pair reaches the system now, and
        // none of their callbacks runs yet.
        a.runWithPermissions(BaseActivity.permission.READ_WRITE_EXTERNAL_STORAGE, (all, res) -> answers.add("storage " + all + " " + res.length));
        a.runWithPermission("android.permission.RECORD_AUDIO", (all, res) -> answers.add("audio " + all));
        a.runWithPermission("android.permission.READ_CONTACTS", (all, res) -> answers.add("contacts " + all));
        assertEquals("[camera true null]", answers.toString());

        // Later requests are expected to use consecutive codes counting up from this one.
        int first = shadowOf(a).getLastRequestedPermission().requestCode;
        assertArrayEquals(BaseActivity.permission.READ_WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // One grant and one denial yields all=false with both results passed on, and frees the
        // queue so the next request is shown.
        answer(a, first, BaseActivity.permission.READ_WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("the next request is shown once the first is answered", first + 1, shadowOf(a).getLastRequestedPermission().requestCode);
        answer(a, first + 1, new String[]{"android.permission.RECORD_AUDIO"}, PackageManager.PERMISSION_GRANTED);
        assertEquals(first + 2, shadowOf(a).getLastRequestedPermission().requestCode);
        // Empty name and result arrays count as not granted, so contacts reports false.
        answer(a, first + 2, new String[0]);
        assertEquals("[camera true null, storage false 2, audio true, contacts false]", answers.toString());
    }

    @Test
    public void exceptionsAreReportedAndToasted() throws Exception {
        MainActivity a = Run.startMain();
        // The toast shows "Error: " plus the message, and the Analytics log line carries the
        // message after &exd= with &exf=0.
        a.handleException(new IllegalStateException("bad state"), false);
        ShadowLooper.idleMainLooper();
        assertEquals("Error: bad state", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("&exd=bad state") && l.msg.contains("&exf=0")));

        // A NullPointerException has no message, so the toast falls back to the exception's simple
        // class name.
        a.runHandled(() -> { throw new NullPointerException(); });
        ShadowLooper.idleMainLooper();
        assertEquals("Error: NullPointerException", ShadowToast.getTextOfLatestToast());

        a.runOnUiThreadHandled(() -> { throw new IllegalArgumentException("on ui"); });
        ShadowLooper.idleMainLooper();
        assertEquals("Error: on ui", ShadowToast.getTextOfLatestToast());

        // The failure happens on another thread, so the loop polls up to 100 times, 20 ms apart,
        // draining the main looper each round until the toast appears.
        a.runOnNewThreadHandled("worker", () -> { throw new RuntimeException("on worker"); });
        for (int i = 0; i < 100 && !"Error: on worker".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Error: on worker", ShadowToast.getTextOfLatestToast());

        // Starting the activity has made this handler the process-wide default for uncaught
        // exceptions.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof BaseActivityUncaughtExceptionHandler);
        // Called directly with an Error, the handler toasts the crash and logs it with &exf=1
        // instead of the 0 seen for handled exceptions.
        new BaseActivityUncaughtExceptionHandler(a, null).uncaughtException(Thread.currentThread(), new Error("crash"));
        ShadowLooper.idleMainLooper();
        assertEquals("Error: crash", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("&exd=crash") && l.msg.contains("&exf=1")));
    }

    /**
     * Shows the dialog for a fixed exception and returns it after the looper has run.
     */
    private static AlertDialog exceptionDialog(MainActivity a) {
        a.showExceptionDialog(new IllegalStateException("boom"));
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exceptionDialogReportsRestartsReloadsOrIgnores() {
        MainActivity a = Run.startMain();
        // Opening a tab gives the application state one tab, so each button's effect on that state
        // can be checked.
        a.onDrawerItemSelected(R.id.actionNewTab);
        AlertDialog d = exceptionDialog(a);
        assertEquals("IllegalStateException: boom", ((TextView) d.findViewById(R.id.error)).getText().toString());
        d.findViewById(R.id.report_bug).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.description));

        // Positive restarts: the activity finishes and the application state loses its tabs; the
        // label read afterwards has a non-breaking space between its last two words.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Restart (lose\u00a0work)", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(a.isFinishing());
        assertTrue("restart drops the application state", a.app.getState().getTabs().isEmpty());

        MainActivity b = Run.startMain();
        b.onDrawerItemSelected(R.id.actionNewTab);
        AlertDialog d2 = exceptionDialog(b);
        // Neutral reloads: the activity also finishes, but the tab survives.
        d2.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(b.isFinishing());
        assertEquals("reload keeps it", 1, b.app.getState().getTabs().size());

        MainActivity c = Run.startMain();
        AlertDialog d3 = exceptionDialog(c);
        // Negative only dismisses; the activity stays, and a later error shows the dialog again.
        d3.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(d3.isShowing());
        assertFalse(c.isFinishing());
        assertTrue("a later error shows the dialog again", exceptionDialog(c).isShowing());
    }

    @Test
    public void toastsInfoDialogAndUnits() {
        MainActivity a = Run.startMain();
        a.toast("first");
        ShadowLooper.idleMainLooper();
        android.widget.Toast shown = a.getLastToast();
        // toastNow shows its text through the toast already on screen, while the following toast
        // call creates a new one.
        a.toastNow("second");
        ShadowLooper.idleMainLooper();
        assertSame("toastNow reuses the last toast", shown, a.getLastToast());
        a.toast("third");
        ShadowLooper.idleMainLooper();
        assertNotSame(shown, a.getLastToast());
        assertEquals("third", ShadowToast.getTextOfLatestToast());
        // cancelLastToast cancels the toast that getLastToast returns.
        a.cancelLastToast();
        assertTrue(shadowOf(a.getLastToast()).isCancelled());

        a.dialogInfo(R.string.Theme, R.string.Language);
        ShadowLooper.idleMainLooper();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());

        float density = a.getResources().getDisplayMetrics().density;
        // px multiplies by density and rounds, e.g. 10.3 at density 1.5 gives 15.45 and so 15;
        // dpFromPx divides by density without rounding.
        assertEquals(Math.round(10.3f * density), a.px(10.3f));
        assertEquals(21 / density, a.dpFromPx(21), 0.0001);
    }

    @Test
    public void themedDrawablesAreTintedAndResolvedThroughAttributes() {
        MainActivity a = Run.startMain();
        // Each check compares what Run.pixel reads at 24, 12, 12 with the colour that the tint
        // source should give.
        assertEquals(0xFF616161, Run.pixel(a.getDrawableTinted(R.drawable.ic_close_black_24dp), 24, 12, 12));
        assertEquals(0xFFFFFFFF, Run.pixel(a.getDrawableTintedMenuAction(R.drawable.ic_close_black_24dp), 24, 12, 12));
        assertEquals(0xFF424242, Run.pixel(a.getDrawable("ic_selected_black_30dp", R.attr.drawableTintMenuDropdown), 24, 12, 12));
        // getDrawableToggled picks the on or off variant of "toggle" by the flag; the next line
        // chooses between two ids the same way, here the off one.
        assertEquals(0xFF2E7D32, Run.pixel(a.getDrawableToggled("toggle", true, R.attr.drawableTint), 24, 12, 12));
        assertEquals(0xFF9E9E9E, Run.pixel(a.getDrawable(R.drawable.toggle_on, R.drawable.toggle_off, false, R.attr.drawableTint), 24, 12, 12));
        // A name with no drawable gives null rather than an exception.
        assertNull(a.getResourceDrawable("no_such_drawable"));
        // Opening a tab puts the close action into the menu, whose icon is then checked.
        a.onDrawerItemSelected(R.id.actionNewTab);
        assertEquals("menu icons come tinted from the menu inflater", 0xFFFFFFFF,
                Run.pixel(a.menu.findItem(R.id.actionClose).getIcon(), 24, 12, 12));

        // The attribute resolves to a drawable resource id.
        int back = a.resolveDrawableResId(R.attr.homeAsUpIndicator);
        assertEquals("drawable", a.getResources().getResourceTypeName(back));
        assertNotNull(a.getDrawable(R.attr.homeAsUpIndicator, 0));
        // An attribute that holds no drawable reference resolves to 0.
        assertEquals(0, a.resolveDrawableResId(R.attr.drawableTintMenuAction));
        // An id that is not an attribute is rejected with IllegalArgumentException.
        try {
            a.resolveDrawableResId(R.string.Ok);
            fail("a string is no drawable");
        } catch (IllegalArgumentException expected) {
        }
    }
}
