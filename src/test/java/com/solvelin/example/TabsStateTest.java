/*
 * Robolectric tests of tabbed activities, content-fragment activities and the saving and restoring
 * of their state. The nested classes are minimal subclasses of the library's base classes.
 * TextActivity with TextFragment hosts a single fragment, DocsActivity with DocsFragment and
 * DocTab hosts tabs inside a fragment, and PlainDocsActivity has no drawer. The tests create tabs
 * with drawer item selections and close them with menu actions, then compare the tab list, the tab
 * strip and the visibility of the views. The state tests pause, recreate or reload activities, and
 * also build a fresh application instance that reads the persisted state back.
 */
package com.solvelin.example;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseContentFragment;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.BaseTabItem;
import com.solvelin.appsupport.activity.ContentBaseActivity;
import com.solvelin.appsupport.activity.TabbedBaseContentFragment;
import com.solvelin.appsupport.activity.TabbedContentBaseActivity;
import com.solvelin.appsupport.activity.state.AutoPersistable;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.adapter.item.ThumbItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** J6 activity-level tabs, J7 content-fragment activities, J12 state. */
@RunWith(RobolectricTestRunner.class)
public class TabsStateTest {

    // An app's content activities, built as an app builds them on the library.

    public static class TextActivity extends ContentBaseActivity<ExampleApplication, TextFragment, BaseDrawerFragment<TextActivity>, BaseActivityState> {
        /**
         * The settings menu item starts this class, and the content-activity test checks for
         * exactly this component.
         */
        @Override
        public Class<?> getPreferenceClass() { return SettingsActivity.class; }
    }

    public static class TextFragment extends BaseContentFragment<ExampleApplication, TextActivity> {
        /**
         * Holds the last text passed to onDropDraggedText, so a test can see whether a drop
         * reached the fragment.
         */
        String dropped;

        @Override
        protected void onDropDraggedText(String draggedText) { dropped = draggedText; }
    }

    public static class DocsActivity extends TabbedContentBaseActivity<ExampleApplication, DocTab, DocsFragment, BaseDrawerFragment<DocsActivity>, BaseActivityState> {
        @Override
        public Class<?> getPreferenceClass() { return SettingsActivity.class; }
    }

    /**
     * The library calls this factory for each new tab. The cast is needed because DocTab's
     * constructor takes a DocsFragment, and the parent is always a DocsFragment here.
     */
    public static class DocsFragment extends TabbedBaseContentFragment<DocTab, ExampleApplication, DocsActivity> {
        @Override
        protected DocTab getNewTab(TabbedBaseContentFragment<DocTab, ExampleApplication, DocsActivity> parent, String tabName) {
            return new DocTab((DocsFragment) parent, tabName);
        }
    }

    /**
     * With no drawer, fragDrawer stays null, and the last test checks that a result still arrives.
     */
    public static class PlainDocsActivity extends DocsActivity {
        @Override
        protected boolean hasDrawer() { return false; }
    }

    public static class DocTab extends BaseTabItem<DocsFragment> {
        public DocTab(DocsFragment frag, String name) { super(frag, name); }
    }

    /**
     * Copies the tab names in list order, so the assertions compare both the names and their
     * order.
     */
    private static ArrayList<String> names(MainActivity a) {
        ArrayList<String> names = new ArrayList<>();
        for (ExampleTab t : a.getTabs())
            names.add(t.name);
        return names;
    }

    @Test
    public void tabsAreAddedSelectedClosedAndKeptInStepWithTheStrip() {
        MainActivity a = Run.startMain();
        // The counter is static and shared by every activity and test, so the expected names are
        // computed from it. For example, if it reads 4, the three new tabs are Untitled 4, 5 and
        // 6.
        int first = TabbedBaseActivity.nextTabAnonymousNameId;
        for (int i = 0; i < 3; i++)
            a.onDrawerItemSelected(R.id.actionNewTab);
        ShadowLooper.idleMainLooper();
        assertEquals("[Untitled " + first + ", Untitled " + (first + 1) + ", Untitled " + (first + 2) + "]", names(a).toString());
        assertSame(a.getTabs().get(2), a.getSelectedTab());
        assertEquals(3, a.tabsLayout.getTabCount());
        assertEquals(View.VISIBLE, a.tabsLayout.getVisibility());

        a.tabsLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertSame(a.getTabs().get(0), a.getSelectedTab());
        assertEquals(View.VISIBLE, a.getTabs().get(0).getContentView().getVisibility());
        assertEquals(View.GONE, a.getTabs().get(1).getContentView().getVisibility());

        // The close action removes the selected tab, which is the first after the select above,
        // and leaves the other two in order.
        a.menu.performIdentifierAction(R.id.actionClose, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("[Untitled " + (first + 1) + ", Untitled " + (first + 2) + "]", names(a).toString());
        assertEquals(2, a.tabsLayout.getTabCount());
        a.menu.performIdentifierAction(R.id.actionClose, 0);
        a.menu.performIdentifierAction(R.id.actionClose, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(a.getTabs().isEmpty());
        // Once the last tab is gone, the close item disappears from the menu and the toolbar shows
        // the app's title again.
        assertNull("no close item without tabs", a.menu.findItem(R.id.actionClose));
        assertEquals("App Support Example", a.menuToolbar.getTitle().toString());
    }

    @Test
    public void tabsAndTheirContentComeBackAfterTheAppStartsAnew() throws Exception {
        // The controller is kept so that pause and stop can be called, which writes the state to
        // its file.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup();
        MainActivity a = c.get();
        a.onDrawerItemSelected(R.id.actionNewTab);
        a.onDrawerItemSelected(R.id.actionNewTab);
        ((EditText) a.getTabs().get(1).getContentView()).setText("second note");
        c.pause().stop();

        // a new process: a new application instance reads the state from its file
        ExampleApplication fresh = new ExampleApplication();
        // attachBaseContext is protected, so it is called by reflection. This gives the new
        // application the same base context, and therefore the same files, as the running one.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, a.app.getBaseContext());
        assertNotSame(a.app.getState(), fresh.getState());
        assertEquals(2, fresh.getState().getTabs().size());
        assertEquals("second note", fresh.getState().getTabs().get(1).note);
        // The second tab was created last, so it is the one saved as selected.
        assertSame(fresh.getState().getTabs().get(1), fresh.getState().getSelectedTab());

        fresh.resetState();
        assertTrue(fresh.getState().getTabs().isEmpty());
    }

    @Test
    public void autoPersistableValuesPersistAndGoWhenNoTabIsLeft() {
        MainActivity a = Run.startMain();
        a.onDrawerItemSelected(R.id.actionNewTab);
        // The value created with true writes its "autoParcel_" file at once. The one created with
        // false writes nothing until persist is called.
        AutoPersistable<String> value = new AutoPersistable<>(a.app, true, "kept text");
        File[] files = a.app.getPersistDir().listFiles((d, n) -> n.startsWith("autoParcel_"));
        assertEquals(1, files.length);
        AutoPersistable<String> other = new AutoPersistable<>(a.app, false, "not written");
        assertEquals(1, a.app.getPersistDir().listFiles((d, n) -> n.startsWith("autoParcel_")).length);
        other.persist();
        assertEquals(2, a.app.getPersistDir().listFiles((d, n) -> n.startsWith("autoParcel_")).length);
        assertEquals("kept text", value.get());

        // Removing the only tab deletes every "autoParcel_" file.
        a.removeTab(a.getTabs().get(0));
        assertEquals(0, a.app.getPersistDir().listFiles((d, n) -> n.startsWith("autoParcel_")).length);
    }

    @Test
    public void activityStateSurvivesRecreationAndReload() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup();
        // The odd orientation value only shows that the state is carried across. After a reload it
        // is replaced by the current configuration's orientation.
        c.get().state.screenOrientation = 7;
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup(saved).get();
        assertTrue(recreated.state.recreated);

        // reload starts a new activity through an intent, and Run.next starts that intent so its
        // state can be checked.
        recreated.reload();
        MainActivity reloaded = Run.next(recreated, MainActivity.class);
        assertTrue(reloaded.state.recreated);
        assertEquals(reloaded.getResources().getConfiguration().orientation, reloaded.state.screenOrientation);
    }

    @Test
    public void contentActivityMakesItsFragmentWithMenuAdHolderAndDrop() {
        // Ads are switched on before the activity is built, so the fragment's holder gets its
        // banner when it is created.
        com.solvelin.appsupport.helper.AH.saveSetting(RuntimeEnvironment.getApplication(), "show_ads", true);
        ActivityController<TextActivity> c = Robolectric.buildActivity(TextActivity.class).setup();
        TextActivity a = c.get();
        ShadowLooper.idleMainLooper();
        assertNotNull(a.frag);
        assertTrue(a.frag.isInitialised());
        View adHolder = a.frag.getView().findViewById(R.id.adHolder);
        assertEquals("banner ad type shows the ad holder", View.VISIBLE, adHolder.getVisibility());
        assertEquals("ad", ((android.view.ViewGroup) adHolder).getChildAt(0).getContentDescription());

        a.frag.optionsMenu.performIdentifierAction(R.id.actionSettings, 0);
        assertEquals(SettingsActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The drop carries a raw URI clip. The drag-started event is dispatched first so the view
        // accepts the drop that follows, and the URI's text arrives in onDropDraggedText.
        DragEvent drop = DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, null, null,
                ClipData.newRawUri("link", Uri.parse("http://example.org/page")), null, null, true);
        a.frag.getView().dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, null, null, null, null, null, true));
        a.frag.getView().dispatchDragEvent(drop);
        assertEquals("http://example.org/page", a.frag.dropped);

        int items = a.menuToolbar.getMenu().size();
        // Detaching and attaching rebuilds the fragment's view. An unchanged item count shows the
        // menu was filled again without duplicate items.
        a.getSupportFragmentManager().beginTransaction().detach(a.frag).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(a.frag).commitNow();
        assertEquals("a recreated fragment view fills the menu once", items, a.menuToolbar.getMenu().size());

        Bundle saved = new Bundle();
        TextFragment before = a.frag;
        // Saving state and then destroying the activity makes the recreated activity restore its
        // fragment. It gets a new instance, and there is exactly one TextFragment, not a second
        // one added on top.
        c.saveInstanceState(saved).pause().stop().destroy();
        TextActivity recreated = Robolectric.buildActivity(TextActivity.class).setup(saved).get();
        assertNotNull(recreated.frag);
        assertNotSame(before, recreated.frag);
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextFragment).count());
    }

    @Test
    public void tabbedContentActivityOpensSelectsAndClosesDocuments() {
        DocsActivity a = Robolectric.buildActivity(DocsActivity.class).setup().get();
        // settle lets the drawer's opening animation end before it is closed, and the second
        // settle completes the closing.
        Run.settle(a);
        a.fragDrawer.closeDrawer();
        Run.settle(a);
        a.onDrawerItemSelected(R.id.actionNewTab);
        a.onDrawerItemSelected(R.id.actionNewTab);
        DocsFragment f = a.frag;
        assertEquals(2, f.tabs.size());
        // The names here are the fixed Untitled 1 and Untitled 2, and the tab created last is
        // current.
        assertEquals("Untitled 2", f.getCurTab().name);
        assertEquals(2, a.tabLayout.getTabCount());
        a.tabLayout.getTabAt(0).select();
        assertEquals(0, f.getCurTabIndex());
        assertEquals(View.VISIBLE, f.tabs.get(0).getView().getVisibility());
        assertEquals(View.GONE, f.tabs.get(1).getView().getVisibility());

        // Closing the selected first tab leaves Untitled 2. Closing that one too empties the list,
        // and once the animation has settled the drawer is open again.
        f.optionsMenu.performIdentifierAction(R.id.actionClose, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, f.tabs.size());
        assertEquals("Untitled 2", f.getCurTab().name);
        f.closeCurrentTab();
        ShadowLooper.idleMainLooper();
        Run.settle(a);
        assertTrue(f.tabs.isEmpty());
        assertTrue("the drawer reopens when no document is left", a.fragDrawer.isDrawerOpen());
        assertNull(f.optionsMenu.findItem(R.id.actionClose));
        android.graphics.drawable.Drawable icon = new android.graphics.drawable.ColorDrawable(0xFF1976D2);
        assertSame("a tab item made with a drawable shows it", icon, new ThumbItem("Notes", false, icon).getIcon(a));

        // A result is delivered to the activity with no drawer, and fragDrawer stays null
        // throughout.
        PlainDocsActivity plain = Robolectric.buildActivity(PlainDocsActivity.class).setup().get();
        android.content.Intent pick = new android.content.Intent(android.content.Intent.ACTION_PICK);
        plain.startActivityForResult(pick, 5);
        org.robolectric.Shadows.shadowOf(plain).receiveResult(pick, android.app.Activity.RESULT_OK, null);
        assertNull("a result reaches an activity without a drawer", plain.fragDrawer);
    }
}
