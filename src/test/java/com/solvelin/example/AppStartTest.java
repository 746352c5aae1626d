/*
 * Starts MainActivity through Run.startMain and checks what BaseActivity's startup leaves behind:
 * the theme from settings and its primary colour, the toolbar title, a drawer open on first start,
 * tabs, state and ad manager, tracking allowed, an analytics start log line, and a what's-new
 * ExtAlertDialog that is only shown while its version has not been seen.
 */
package com.solvelin.example;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J1: an app's activity starts through BaseActivity.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityStartsWithSettingsThemeToolbarDrawerTabsAndWhatsNew() {
        MainActivity a = Run.startMain();

        assertEquals("Material.Blue", a.app.settTheme);
        assertEquals(0xFF1976D2, AH.getCurrentThemeAttrColor(a, R.attr.colorPrimary));
        Toolbar toolbar = a.findViewById(R.id.compatToolbar);
        assertEquals("App Support Example", toolbar.getTitle().toString());
        assertNotNull(a.fragDrawer);
        assertTrue("the drawer opens by itself at the first start", a.fragDrawer.isDrawerOpen());
        assertNotNull(a.tabsLayout);
        assertNotNull(a.state);
        assertNotNull(a.adManager);
        assertFalse(A.canNotTrack());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("activity start MainActivity")));

        boolean whatsNew = false;
        // The flag is ORed, so one showing ExtAlertDialog among all shown dialogs is enough.
        for (Dialog d : ShadowDialog.getShownDialogs())
            whatsNew |= d instanceof ExtAlertDialog && d.isShowing();
        assertTrue("what's new shows for a new version", whatsNew);
    }

    @Test
    public void whatsNewDoesNotComeBackForTheSeenVersion() {
        // Storing this setting before start makes startup treat the version as seen, so no
        // ExtAlertDialog appears.
        AH.saveSetting(org.robolectric.RuntimeEnvironment.getApplication(), "whatsnew_on", 3);
        Run.startMain();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ExtAlertDialog);
    }
}
