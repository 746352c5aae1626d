/*
 * Drives the translation editor under Robolectric. Each test opens the editor dialog from the
 * drawer's language spinner, edits rows of its TranslationAdapter, and checks what is saved to the
 * settings, what the activity shows after it reloads, and what TranslationSubmitTask posts. Before
 * every test, startServer makes the server object receive HTTPS requests, sets the language
 * setting to "de" and writes a secure ANDROID_ID. stopServer then shuts that server down.
 * Submissions arrive some time after the click, so awaitSubmissions polls the server's received
 * list instead of reading it at once.
 */
package com.solvelin.example;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.TranslationAdapter;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.adapter.worker.TranslationSubmitTask;
import com.solvelin.appsupport.dialogs.TranslationDialogPreference;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.translations.TranslationServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J20: the translation editor, user translations and their submission. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private TranslationServerStandIn server;

    /**
     * Runs before each test, so every activity started by a test finds "de" as the chosen language
     * and an ANDROID_ID already set.
     */
    @Before
    public void startServer() throws Exception {
        server = new TranslationServerStandIn();
        server.routeHttpsHere();
        AH.saveSetting(RuntimeEnvironment.getApplication(), "sett_language", "de");
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The refusal test stops the server itself, so stop may throw IllegalStateException here; that
     * case is ignored so the teardown still passes.
     */
    @After
    public void stopServer() throws Exception {
        try {
            server.stop();
        } catch (IllegalStateException stoppedByTheTest) {
        }
    }

    /**
     * Selecting position 1 of the drawer's language spinner opens the editor. Idling the main
     * looper lets the posted work run so the dialog exists, and the newest dialog Robolectric has
     * seen is taken as the editor.
     */
    private static AlertDialog openEditor(MainActivity a) {
        Spinner langs = a.fragDrawer.getView().findViewById(R.id.language_spinner);
        langs.setSelection(1);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The editable field of the row of the given string. */
    private static EditText row(AlertDialog editor, String name) {
        // Finds the row by the item's valueName rather than by position, then builds that row's
        // view with no view to reuse and returns its editable field.
        ListView list = editor.findViewById(R.id.language_strings);
        TranslationAdapter adapter = (TranslationAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).valueName.equals(name))
                return adapter.getView(i, null, list).findViewById(R.id.to_language);
        throw new AssertionError("no row " + name);
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 seconds), idling the main looper each round so
     * callbacks posted by the submission can run. It stops as soon as count submissions are in,
     * and it does not fail on timeout: the caller's later get is left to fail instead.
     */
    private void awaitSubmissions(int count) throws InterruptedException {
        for (int i = 0; i < 250 && server.received.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void editedStringsAreSavedReturnedAndSubmitted() throws Exception {
        MainActivity a = Run.startMain();
        AlertDialog editor = openEditor(a);
        EditText theme = row(editor, "Theme");
        assertEquals("Design", theme.getText().toString());
        // The English column's name sits inside the header row, so its parent is the header, and
        // that header's first child must read ENGLISH.
        ViewGroup header = (ViewGroup) editor.findViewById(R.id.from_language_column_name).getParent();
        assertEquals("the English column's header is on the left, over the English text",
                "ENGLISH", ((TextView) header.getChildAt(0)).getText().toString());
        theme.setText("Farbschema");
        row(editor, "Settings").setText("Optionen");
        // OK saves the edited rows; idling the looper runs the work the click posts.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Farbschema", AH.getSettings(a).getString(TranslationDialogPreference.getKey("de", "Theme"), null));
        // The user translation version counts up from the default 0, so the first save makes it 1.
        assertEquals(1, AH.getSettings(a).getInt("user_translation_version", 0));
        awaitSubmissions(1);
        TranslationServerStandIn.Submission got = server.received.get(0);
        assertEquals("com.solvelin.example", got.query.get("app_package"));
        assertEquals("de", got.query.get("lang_code"));
        // TreeMap sorts the keys so the text compared does not depend on map order. Only the two
        // edited strings are posted, each with its English value.
        assertEquals("{Settings=Optionen, Theme=Farbschema}", new java.util.TreeMap<>(got.translated).toString());
        assertEquals("{Settings=Settings, Theme=Theme}", new java.util.TreeMap<>(got.english).toString());

        // Saving finishes the activity, and Run.next gives the one that replaces it; getString
        // there must already return the stored translation.
        assertTrue("the activity reloads with the translation", a.isFinishing());
        MainActivity reloaded = Run.next(a, MainActivity.class);
        assertEquals("Farbschema", reloaded.getString(R.string.Theme));

        AlertDialog again = openEditor(reloaded);
        EditText translated = row(again, "Theme");
        // A row that already holds a user translation shows TranslationAdapter.color as its
        // background.
        assertEquals(TranslationAdapter.color, ((ColorDrawable) translated.getBackground()).getColor());
        translated.setText("Design");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("a translation put back to the original is removed",
                AH.getSettings(a).getString(TranslationDialogPreference.getKey("de", "Theme"), null));
        // One more reload shows the original string again.
        assertEquals("Design", Run.next(reloaded, MainActivity.class).getString(R.string.Theme));
    }

    @Test
    public void changedRowsAreMarkedAndUnchangedOnesKeepTheirColour() {
        MainActivity a = Run.startMain();
        AlertDialog editor = openEditor(a);
        for (String name : new String[]{"Open", "Theme"}) {
            EditText field = row(editor, name);
            // Every row starts white, takes another colour while its text differs from the
            // starting value, and turns white again once the same text is put back.
            assertEquals(name, 0xFFFFFFFF, ((ColorDrawable) field.getBackground()).getColor());
            String text = field.getText().toString();
            field.setText(text + "!");
            assertEquals(0xFFFFF8E1, ((ColorDrawable) field.getBackground()).getColor());
            field.setText(text);
            assertEquals(name, 0xFFFFFFFF, ((ColorDrawable) field.getBackground()).getColor());
        }
    }

    @Test
    public void placeholdersStayWhole() {
        MainActivity a = Run.startMain();
        LanguageItem item = new LanguageItem("greeting");
        item.setEnglishString("Hello %1$s!");
        item.setForeignString("Hallo %1$s!");
        item.setValueBeforeChange("Hallo %1$s!");
        TranslationAdapter adapter = new TranslationAdapter(a, R.layout.translation_schema, new LanguageItem[]{item});
        EditText field = adapter.getView(0, null, new ListView(a)).findViewById(R.id.to_language);
        // In "Hallo %1$s!" the placeholder spans indices 6 to 9, so deleting 7 to 9 would cut "1$"
        // out of it; the edit is refused and the text stays unchanged.
        field.getText().delete(7, 9);
        assertEquals("Hallo %1$s!", field.getText().toString());
        // Replacing "Hallo" (0 to 5) with "Servus" leaves the placeholder whole and is written
        // through to the item's foreignString.
        field.getText().replace(0, 5, "Servus");
        assertEquals("Servus %1$s!", item.foreignString);
    }

    @Test
    public void refusedOrUnreachableSubmissionsAreReportedNotFatal() throws Exception {
        TranslationSubmitTask task = new TranslationSubmitTask(RuntimeEnvironment.getApplication());
        String url = "https://translations.example" + TranslationServerStandIn.PATH + "?app_package=x&lang_code=de";
        // The first post has no android_id or info in the query and no t[...] part in the body; it
        // is refused, postData returns 0 and the server records nothing.
        assertEquals(0, task.postData(url, "e[Theme]=Theme"));
        assertTrue(server.received.isEmpty());
        // With those parts added, the same post is accepted and postData returns 1.
        assertEquals(1, task.postData(url + "&android_id=1&info=%7B%7D", "e[Theme]=Theme&t[Theme]=Design"));

        // After the server stops, HTTPS is pointed again at the proxy on the port it had used,
        // where nothing listens now. postData must report 0 instead of throwing.
        String port = System.getProperty("https.proxyPort");
        server.stop();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        assertEquals("a server that is gone", 0, task.postData(url + "&android_id=1&info=%7B%7D", "e[Theme]=Theme&t[Theme]=Design"));
    }
}
