/*
 * Robolectric tests of the main activity's navigation drawer, its item buttons, the theme and
 * language spinners, and the settings screen. A theme or language choice is saved and followed by
 * a reload, and the tests then inspect the new activity. Saved settings outlast an activity within
 * a test, which is how the drawer-learned flag and the saved language reach a second start. The
 * click helper presses a view inside the drawer fragment and idles the looper, so posted handlers
 * have run before the assertions.
 */
package com.solvelin.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.Languages;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Runnable1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J2 navigation drawer, J3 theme switch, J4 language switch, J5 settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {

    /**
     * Looks the id up in the drawer fragment's view, so it works only once that fragment has a
     * view.
     */
    private static void click(MainActivity a, int id) {
        a.fragDrawer.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerTogglesAndRunsItsItems() {
        MainActivity a = Run.startMain();
        Run.settle(a);
        // On a first start the drawer is open once things settle, before the user has touched it.
        assertTrue(a.fragDrawer.isDrawerOpen());
        Run.navigationButton(a.menuToolbar).performClick();
        Run.settle(a);
        assertFalse(a.fragDrawer.isDrawerOpen());
        Run.navigationButton(a.menuToolbar).performClick();
        Run.settle(a);
        assertTrue(a.fragDrawer.isDrawerOpen());

        // Each new-tab item adds a tab both to the tab list and to the tab layout.
        click(a, R.id.actionNewTab);
        click(a, R.id.actionNewTab);
        assertEquals(2, a.getTabs().size());
        assertEquals(2, a.tabsLayout.getTabCount());

        click(a, R.id.actionSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.more_apps);
        assertEquals("market://developer?id=Example+Developer", shadowOf(a).getNextStartedActivity().getData().toString());
        // The stars row opens the rating dialog, recognised by its rating view.
        click(a, R.id.rating_stars_container);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.rating));
    }

    @Test
    public void drawerStopsOpeningByItselfOnceTheUserOpenedIt() {
        MainActivity a = Run.startMain();
        Run.settle(a);
        // The flag stays false while the drawer has only opened by itself. A user opening sets it,
        // and after that a new start leaves the drawer closed.
        assertFalse(AH.getSettings(a).getBoolean("navigation_drawer_learned", false));
        a.fragDrawer.closeDrawer();
        Run.settle(a);
        a.fragDrawer.openDrawer();
        Run.settle(a);
        assertTrue(AH.getSettings(a).getBoolean("navigation_drawer_learned", false));
        MainActivity again = Run.startMain();
        Run.settle(again);
        assertFalse(again.fragDrawer.isDrawerOpen());
    }

    @Test
    public void themeSpinnerSavesTheThemeAndReloadsKeepingTheTabs() {
        MainActivity a = Run.startMain();
        click(a, R.id.actionNewTab);
        Spinner themes = a.fragDrawer.getView().findViewById(R.id.theme_spinner);
        // There are 20 themes with Material.Blue selected. Position 0 is Material.Red, the value
        // saved below.
        assertEquals(20, themes.getCount());
        assertEquals("Material.Blue", ((ThemeInfo) themes.getSelectedItem()).resourceId);
        themes.setSelection(0);
        ShadowLooper.idleMainLooper();

        assertEquals("Material.Red", AH.getSettings(a).getString("sett_theme", null));
        // Choosing a theme finishes the activity and queues a start with ACTION_RELOAD.
        assertTrue(a.isFinishing());
        Intent reload = shadowOf(a).peekNextStartedActivity();
        assertEquals(BaseActivity.ACTION_RELOAD, reload.getAction());
        MainActivity reloaded = Run.next(a, MainActivity.class);
        // The reloaded activity resolves colorPrimary from the newly saved theme.
        assertEquals(0xFFD32F2F, AH.getCurrentThemeAttrColor(reloaded, R.attr.colorPrimary));
        // The tab added before the switch survives, and the new state is not marked as recreated.
        assertEquals(1, reloaded.getTabs().size());
        assertFalse(reloaded.state.recreated);
    }

    /** An app that asks before it restarts; here the user says no. */
    public static class DecliningActivity extends MainActivity {
        /**
         * Answers false at once without showing anything, so the test needs no dialog interaction.
         */
        @Override
        public void requestRestartActivityPermission(Runnable1<Boolean> onConfirmListener) { onConfirmListener.run(false); }
    }

    @Test
    public void aThemeChangeTheUserDeclinesIsNotSaved() {
        DecliningActivity a = Run.start(DecliningActivity.class, new Intent(Intent.ACTION_MAIN));
        String before = AH.getSettings(a).getString("sett_theme", null);
        Spinner themes = a.fragDrawer.getView().findViewById(R.id.theme_spinner);
        themes.setSelection(0);
        ShadowLooper.idleMainLooper();
        // A refusal leaves the saved theme unchanged, puts the spinner back on Material.Blue, and
        // keeps the activity running.
        assertEquals(before, AH.getSettings(a).getString("sett_theme", null));
        assertEquals("Material.Blue", ((ThemeInfo) themes.getSelectedItem()).resourceId);
        assertFalse(a.isFinishing());
    }

    @Test
    public void languagesListTheConfiguredLanguageFirstThenTheOthersByName() {
        // The configured language en comes first, then the others by name, which puts ar second
        // and tr last.
        String[] codes = new Languages(RuntimeEnvironment.getApplication()).getLanguagesCodes();
        assertEquals("en", codes[0]);
        assertEquals("ar", codes[1]);
        assertEquals("tr", codes[codes.length - 1]);
        // The lookup ignores case, so DE finds Deutsch.
        assertEquals("Deutsch", new Languages(RuntimeEnvironment.getApplication()).getLanguageNameByCode("DE"));
    }

    @Test
    public void languageSpinnerSavesTheLanguageAndReloadsInItsLocale() {
        MainActivity a = Run.startMain();
        Run.settle(a);
        assertFalse("opening the drawer restarts nothing", a.isFinishing());
        Spinner langs = a.fragDrawer.getView().findViewById(R.id.language_spinner);
        // Searches by code because the position depends on the ordering above.
        int german = -1;
        for (int i = 0; i < langs.getCount(); i++)
            if ("de".equals(((Languages.Language) langs.getItemAtPosition(i)).code))
                german = i;
        langs.setSelection(german);
        ShadowLooper.idleMainLooper();

        assertEquals("de", AH.getSettings(a).getString("sett_language", null));
        MainActivity reloaded = Run.next(a, MainActivity.class);
        // The reload applies the saved language to the new activity's configuration and to its
        // drawer labels.
        assertEquals("de", reloaded.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Einstellungen", ((TextView) reloaded.fragDrawer.getView().findViewById(R.id.actionSettings)).getText().toString());
    }

    @Test
    public void languageSpinnerOpensTheTranslationEditor() {
        MainActivity a = Run.startMain();
        Spinner langs = a.fragDrawer.getView().findViewById(R.id.language_spinner);
        // Selecting position 1 here shows the editor dialog and does not finish the activity.
        langs.setSelection(1);
        ShadowLooper.idleMainLooper();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        assertNotNull(editor.findViewById(R.id.language_strings));
        assertFalse(a.isFinishing());
    }

    @Test
    public void settingsScreenEntriesDoTheirJobs() {
        // Saved before the start so that both activities come up in German.
        AH.saveSetting(RuntimeEnvironment.getApplication(), "sett_language", "de");
        MainActivity main = Run.startMain();
        main.openSettings();
        SettingsActivity s = Run.next(main, SettingsActivity.class);

        PreferenceScreen screen = s.frag.getPreferenceScreen();
        assertEquals("Design", s.frag.findPreference("sett_theme").getTitle().toString());
        assertEquals("App bewerten", s.frag.findPreference("thanksto").getTitle().toString());
        assertEquals("de", s.getResources().getConfiguration().locale.getLanguage());
        // Opening the screen must not save show_ads as true.
        assertFalse("opening the settings switches no ads on", AH.getSettings(s).getBoolean("show_ads", false));

        ListPreference themes = (ListPreference) s.frag.findPreference("sett_theme");
        assertEquals(20, themes.getEntries().length);
        ListPreference languages = (ListPreference) s.frag.findPreference("sett_language");
        // The current language is listed first among the values.
        assertEquals("de", languages.getEntryValues()[0]);

        click(s.frag.findPreference("thanksto"));
        assertEquals("market://details?id=com.solvelin.example", shadowOf(s).getNextStartedActivity().getData().toString());
        click(s.frag.findPreference("more_apps"));
        assertEquals("market://developer?id=Example+Developer", shadowOf(s).getNextStartedActivity().getData().toString());
        click(s.frag.findPreference("report"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.description));
        click(s.frag.findPreference("version"));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.licenses));
        // The about dialog lists two licence entries.
        assertEquals(2, ((android.view.ViewGroup) about.findViewById(R.id.licenses)).getChildCount());
        click(s.frag.findPreference("ad_removal"));
        assertEquals("Error purchasing: Billing is not available (stand-in).", ShadowToast.getTextOfLatestToast());

        // An ad-type change is applied in place without finishing, unlike the theme change below.
        AH.saveSetting(s, "sett_ad_type", "interstitial");
        main.loadAndApplySettings();
        assertEquals("an ad change is applied in place", "interstitial", main.app.settAdType);
        assertFalse(main.isFinishing());

        // Calls the listener directly as a user choice would, and that saves the value.
        themes.getOnPreferenceChangeListener().onPreferenceChange(themes, "Material.Teal");
        assertEquals("Material.Teal", AH.getSettings(s).getString("sett_theme", null));
        main.loadAndApplySettings();
        assertTrue("a theme change reloads", main.isFinishing());
    }

    /**
     * Calls the click listener directly and throws NullPointerException if the preference has
     * none.
     */
    private static void click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        ShadowLooper.idleMainLooper();
    }
}
