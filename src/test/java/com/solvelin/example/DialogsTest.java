/*
 * Robolectric tests that drive the library's dialogs on a started main activity. Each test opens a
 * dialog through its static show or display call, fetches the newest dialog, presses a button,
 * cancels, or edits a field, and then checks what reached the callback, the saved settings, or the
 * next started activity. The latest and click helpers both idle the main looper, so anything
 * posted by showing or clicking has run before the checks. The find walker collects views of a
 * given type by depth-first search, so texts and web views can be checked without layout ids.
 */
package com.solvelin.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.dialogs.DialogBugReportFragment;
import com.solvelin.appsupport.dialogs.DialogConfirm;
import com.solvelin.appsupport.dialogs.DialogConfirmBuilder;
import com.solvelin.appsupport.dialogs.DialogFeedbackFragment;
import com.solvelin.appsupport.dialogs.DialogInfo;
import com.solvelin.appsupport.dialogs.DialogLoading;
import com.solvelin.appsupport.dialogs.DialogPrivacyPolicy;
import com.solvelin.appsupport.dialogs.DialogPrompt;
import com.solvelin.appsupport.dialogs.DialogWhatsNew;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.CompletionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J13-J19: the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Idles first so that a dialog whose showing was posted is already the latest one. The cast
     * assumes the newest dialog is an AlertDialog and throws ClassCastException otherwise.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog d, int which) {
        // AlertDialog.getButton returns null for a button the dialog lacks, so callers must pick a
        // button that was set up.
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmDialogsHandTheAnswerOrTheClickedLabelToTheCode() {
        MainActivity a = Run.startMain();
        List<Object> answers = new ArrayList<>();
        // answers::add receives the boolean answer, so the positive click below adds true.
        DialogConfirm.show(a, "Delete?", "The note goes.", answers::add);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // With a Runnable only a positive answer runs it, so the negative click adds nothing and
        // the list stays [true].
        DialogConfirm.show(a, "Delete?", "The note goes.", () -> answers.add("ok runnable"));
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[true]", answers.toString());

        // The initializer block sets three labels. The handler records each clicked label and
        // returns true only for Later, and the checks below read that as keeping the dialog open.
        new DialogConfirmBuilder(a, "Save?", "Unsaved changes") {
            { buttons("Discard", "Later", "Save"); }

            @Override
            public boolean onButtonClick(CharSequence clickedText) {
                answers.add(clickedText);
                return "Later".contentEquals(clickedText);
            }
        }.show();
        AlertDialog d = latest();
        // Going by the expected list, neutral yields Later and negative yields Save, so the third
        // label sits on the negative button.
        click(d, DialogInterface.BUTTON_NEUTRAL);
        assertTrue("a handler that returns true keeps it open", d.isShowing());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertEquals("[true, Later, Save]", answers.toString());
    }

    @Test
    public void promptValidatesWhatWasTyped() {
        MainActivity a = Run.startMain();
        List<String> typed = new ArrayList<>();
        // add returns true, so the && always reaches the real check and every try is recorded,
        // refused ones included. This prompt accepts any non-empty value.
        DialogPrompt.show(a, "Name", "first", v -> typed.add("1:" + v) && !v.isEmpty());
        AlertDialog first = latest();
        // The second prompt starts empty and accepts digits only.
        DialogPrompt.show(a, "Age", "", v -> typed.add("2:" + v) && v.matches("\\d+"));
        AlertDialog second = latest();

        ((EditText) second.findViewById(R.id.input_value)).setText("abc");
        click(second, DialogInterface.BUTTON_POSITIVE);
        assertTrue("a refused value keeps it open", second.isShowing());
        ((EditText) first.findViewById(R.id.input_value)).setText("  ");
        // Two spaces reach the validator as an empty string (recorded as "1:"), so the text is
        // trimmed before validation.
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertTrue("an empty value keeps it open", first.isShowing());
        ((EditText) first.findViewById(R.id.input_value)).setText(" Ann ");
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isShowing());
        ((EditText) second.findViewById(R.id.input_value)).setText("42");
        click(second, DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.isShowing());
        // Order follows the clicks: abc refused, spaces trimmed to empty and refused, " Ann "
        // trimmed to Ann and accepted, 42 accepted.
        assertEquals("[2:abc, 1:, 1:Ann, 2:42]", typed.toString());
    }

    @Test
    public void infoLoadingAndExtAlertDialogs() {
        MainActivity a = Run.startMain();
        List<String> done = new ArrayList<>();
        // A null button label falls back to OK, as the next check shows.
        DialogInfo.display(a, "Saved", "All notes are saved.", null, new CompletionListener() {
            @Override
            public void onComplete(boolean success) { done.add("ok " + success); }
        });
        AlertDialog info = latest();
        assertEquals("OK", info.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(info, DialogInterface.BUTTON_POSITIVE);
        // Cancelling instead of pressing the button still calls onComplete, and with true.
        DialogInfo.display(a, "Saved", "Again.", "Fine", new CompletionListener() {
            @Override
            public void onComplete(boolean success) { done.add("cancel " + success); }
        });
        latest().cancel();
        // The cancel listener has run only after this idle.
        ShadowLooper.idleMainLooper();
        assertEquals("[ok true, cancel true]", done.toString());

        // true shows the progress view; false leaves it GONE, as checked further down.
        Dialog loading = DialogLoading.show(a, true);
        assertTrue(loading.isShowing());
        // Idles so that layout has placed the views before their positions are read.
        ShadowLooper.idleMainLooper();
        View spinner = loading.findViewById(R.id.loading_progress);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner's centre is its left edge plus its parent's left edge plus half its width,
        // and it must lie within 2 px of half the window width.
        assertEquals("the spinner is centred", loading.getWindow().getDecorView().getWidth() / 2f,
                spinner.getLeft() + ((View) spinner.getParent()).getLeft() + spinner.getWidth() / 2f, 2);
        assertEquals(View.GONE, DialogLoading.show(a, false).findViewById(R.id.loading_progress).getVisibility());

        // The first resource becomes the message text. The second is not checked here.
        ExtAlertDialog.showDialog(a, R.string.Language, R.string.Theme);
        AlertDialog ext = latest();
        assertEquals("Language", ((TextView) ext.findViewById(android.R.id.message)).getText().toString());
        click(ext, DialogInterface.BUTTON_POSITIVE);
        assertFalse(ext.isShowing());
    }

    @Test
    public void bugReportSendsTheDescriptionWithDeviceInformationByEmail() {
        MainActivity a = Run.startMain();
        // The lambda appends app-specific lines to the report builder, and they appear in the body
        // right after the theme line.
        DialogBugReportFragment.show(a, b -> b.append("Tabs: 0\n"));
        AlertDialog d = latest();
        EditText description = d.findViewById(R.id.description);
        // A short description is refused with a toast, and the dialog stays open.
        description.setText("too short");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        assertEquals("Please describe your issue in more detail", ShadowToast.getTextOfLatestToast());

        description.setText("The app closes when I rotate the phone.");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The started activity is a chooser that wraps the mail intent under EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug report: App Support Example", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the app and Android versions, then the extra lines, and ends with
        // the description after a newline.
        assertTrue(body, body.startsWith("App version: App Support Example 1.2\nAndroid version: "));
        assertTrue(body, body.contains("Theme: Material.Blue\nTabs: 0\n"));
        assertTrue(body, body.endsWith("\nThe app closes when I rotate the phone."));
    }

    @Test
    public void feedbackLeadsHighRatingsToTheMarketAndOthersToEmail() throws Exception {
        MainActivity a = Run.startMain();
        DialogFeedbackFragment.show(a);
        AlertDialog d = latest();
        RatingBar stars = d.findViewById(R.id.rating);
        // setRating only moves the bar, so userRated then hands the value to the listener as the
        // user's own choice.
        stars.setRating(2);
        userRated(stars);
        // Two stars are labelled Bad.
        assertEquals("Bad", ((TextView) d.findViewById(R.id.rating_description)).getText().toString());
        ((EditText) d.findViewById(R.id.comment)).setText("Too many ads");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // A rating of 2 goes to email: the subject carries it as 2/5, and the comment becomes the
        // body.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Review: App Support Example (2/5)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Too many ads", mail.getStringExtra(Intent.EXTRA_TEXT));

        DialogFeedbackFragment.show(a);
        AlertDialog again = latest();
        RatingBar restored = again.findViewById(R.id.rating);
        // A new dialog starts from the rating given before.
        assertEquals(2, restored.getRating(), 0);
        restored.setRating(5);
        userRated(restored);
        // Five stars open the store page for this package instead of email, and they store the
        // rating under store_user_rating.
        assertEquals("market://details?id=com.solvelin.example", shadowOf(a).getNextStartedActivity().getData().toString());
        assertEquals(5, AH.getSettings(a).getInt("store_user_rating", 0));
    }

    /** Tells the bar's listener of its rating as a change by the user. */
    private static void userRated(RatingBar bar) throws Exception {
        // RatingBar has no getter for its listener, so the private field is read by reflection. A
        // NoSuchFieldException follows if the framework field has another name.
        java.lang.reflect.Field f = RatingBar.class.getDeclaredField("mOnRatingBarChangeListener");
        f.setAccessible(true);
        ((RatingBar.OnRatingBarChangeListener) f.get(bar)).onRatingChanged(bar, bar.getRating(), true);
    }

    @Test
    public void whatsNewShowsTheVersionAndHouseAdAndIsMarkedSeen() {
        MainActivity a = Run.startMain();
        // The callback fills the dialog's container with app-specific lines.
        DialogWhatsNew.show(a, box -> {
            TextView line = new TextView(a);
            line.setText("Notes keep their text");
            box.addView(line);
        });
        AlertDialog d = latest();
        List<String> texts = texts(d.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Notes keep their text"));
        assertTrue(texts.toString(), texts.contains("More apps: WhatsNew SelfAd"));
        // whatsnew_on stays 0 while the dialog shows and changes only once the dialog is cancelled
        // and the looper idled.
        assertEquals(0, AH.getSettings(a).getInt("whatsnew_on", 0));
        d.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(3, AH.getSettings(a).getInt("whatsnew_on", 0));

        // Picks the other ExtAlertDialog shown so far, the one from startup. If several match, the
        // last one wins.
        AlertDialog startup = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ExtAlertDialog && shown != d)
                startup = (AlertDialog) shown;
        List<String> basic = texts(startup.getWindow().getDecorView());
        assertTrue(basic.toString(), basic.contains("App Support Example has been updated to version 1.2"));
    }

    /**
     * Gathers the text of every TextView under v, in depth-first order.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView text : find(v, TextView.class, new ArrayList<>()))
            out.add(text.getText().toString());
        return out;
    }

    @Test
    public void privacyPolicyShowsThePageAndReportsClosing() {
        MainActivity a = Run.startMain();
        List<Boolean> finished = new ArrayList<>();
        // finished::add records the flag that the dialog reports on closing.
        DialogPrivacyPolicy.show(a, "https://policies.example/privacy.html", finished::add);
        AlertDialog d = latest();
        List<WebView> pages = find(d.getWindow().getDecorView(), WebView.class, new ArrayList<>());
        // The first WebView found must have loaded the given page.
        assertEquals("https://policies.example/privacy.html", shadowOf(pages.get(0)).getLastLoadedUrl());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[true]", finished.toString());
    }

    /**
     * Searches depth-first, parent before children. A matching ViewGroup is added and is still
     * searched. Returns out so that callers can pass a fresh list inline.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }
}
