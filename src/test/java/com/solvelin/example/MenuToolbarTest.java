/*
 * Robolectric tests of the menu toolbar. Each test fills a MenuBuilder with item kinds and shows
 * it in a fresh toolbar added to the main activity. It then finds items by title, searching
 * submenus too, and invokes them as a tap would. The events list is shared state: item callbacks
 * and the back handler given in show append strings, and the tests assert their order. For items
 * that open popups, the anchor view is read from a private PopupWindow field to check where the
 * popup drops from.
 */
package com.solvelin.example;

import static org.junit.Assert.*;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.SeekEdit;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.CheckMenu;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.FontsListMenu;
import com.solvelin.appsupport.components.menu.ListMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;
import com.solvelin.appsupport.components.menu.SpinnerMenu;
import com.solvelin.appsupport.components.menu.SubMenu;
import com.solvelin.appsupport.components.menu.TextMenu;
import com.solvelin.appsupport.dialogs.ColorPopupWindow;
import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.devmil.common.ui.color.ColorSelectorView;

/** J21: the menu toolbar and its menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuToolbarTest {
    /**
     * Filled by callbacks in call order. JUnit makes a new instance for each test, so the list
     * starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private MainActivity a;
    private MenuToolbar toolbar;

    @org.junit.Before
    public void start() {
        a = Run.startMain();
    }

    /**
     * The toolbar is added and idled before showMenu so that it is in place first. The back
     * listener records "back".
     */
    private MenuToolbar show(MenuBuilder mb) {
        toolbar = new MenuToolbar(a, true);
        a.addTopToolbar(toolbar);
        ShadowLooper.idleMainLooper();
        toolbar.showMenu(a, mb, false, v -> events.add("back"));
        ShadowLooper.idleMainLooper();
        return toolbar;
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Searches depth-first by title, also inside submenus such as More, and returns null when
     * nothing matches.
     */
    private MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (title.equals(it.getTitle().toString()))
                return it;
            if (it.hasSubMenu() && item(it.getSubMenu(), title) != null)
                return item(it.getSubMenu(), title);
        }
        return null;
    }

    private void click(String title) {
        // Invoking the MenuItemImpl runs the item's click path as a tap would, also for items
        // inside More.
        MenuItem it = item(toolbar.getMenu(), title);
        ((android.support.v7.view.menu.MenuItemImpl) it).invoke();
        ShadowLooper.idleMainLooper();
    }

    private static View anchorOf(PopupWindow popup) throws Exception {
        Field anchor = PopupWindow.class.getDeclaredField("mAnchor");
        anchor.setAccessible(true);
        // mAnchor holds a WeakReference, so the result is null if the anchor view is gone.
        return ((WeakReference<View>) anchor.get(popup)).get();
    }

    @Test
    public void itemsFitTheToolbarAndTheRestGoIntoMore() {
        MenuBuilder mb = new MenuBuilder();
        // Each handler records its title and returns true, because add always returns true.
        for (String label : new String[]{"One", "Two", "Three", "Four", "Five", "Six", "Seven"})
            mb.add(new ButtonMenu(label, R.drawable.ic_no_1_black_24dp, item -> events.add(item.getTitle().toString()) || true, null));
        show(mb);
        // 320dp wide: six slots of 48dp, one taken by the close icon
        assertEquals("[One, Two, Three, Four, More]", titles(toolbar.getMenu()).toString());
        // The overflow keeps the order in which the items were added.
        assertEquals("[Five, Six, Seven]", titles(item(toolbar.getMenu(), "More").getSubMenu()).toString());
        for (int i = 0; i < 5; i++)
            assertNotNull("each item shows as a button", toolbar.findViewById(toolbar.getMenu().getItem(i).getItemId()));
        click("Two");
        click("Six");
        // The navigation button runs the back listener given in show.
        Run.navigationButton(toolbar).performClick();
        assertEquals("[Two, Six, back]", events.toString());
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void submenusOpenInlineWhenTheyFitWithSeparators() {
        MenuBuilder mb = new MenuBuilder();
        mb.add(new ButtonMenu("Cut", R.drawable.ic_no_1_black_24dp, null, null));
        mb.add(new SubMenu("Align", R.drawable.ic_no_2_black_24dp)
                .add(new ButtonMenu("Left", R.drawable.ic_no_3_black_24dp, null, null))
                .add(new ButtonMenu("Right", R.drawable.ic_no_4_black_24dp, null, null)));
        mb.add(new SubMenu("Insert", R.drawable.ic_no_5_black_24dp)
                .add(new ButtonMenu("Table", R.drawable.ic_no_6_black_24dp, null, null)));
        show(mb);
        // At 480dp each submenu's items fit inline, each group preceded by an empty-titled
        // separator: Cut, separator, Left, Right, separator, Table.
        assertEquals("[Cut, , Left, Right, , Table]", titles(toolbar.getMenu()).toString());
    }

    @Test
    public void checkAndSpinnerMenusToggle() {
        MenuBuilder mb = new MenuBuilder();
        CheckMenu wrap = new CheckMenu("Wrap", R.drawable.ic_no_1_black_24dp, false, item -> events.add("wrap " + item.isChecked()));
        mb.add(wrap);
        SpinnerMenu size = new SpinnerMenu("Size", "M");
        // Six sizes, with M preselected from the constructor.
        size.add("S", 0).add("M", 0).add("L", 0).add("XL", 0).add("XXL", 0).add("XXXL", 0);
        size.setOnItemSelectedListener((position, value) -> events.add("size " + position + " " + value));
        mb.add(size);
        show(mb);

        click("Wrap");
        assertTrue(wrap.getChecked());
        assertEquals("Wrap enabled", ShadowToast.getTextOfLatestToast());
        // A checked top-level item shows a 30-wide icon with the ring; unchecked, it is back to
        // 24.
        assertEquals("a checked top item shows the selected ring", 30, item(toolbar.getMenu(), "Wrap").getIcon().getIntrinsicWidth());
        click("Wrap");
        assertFalse(wrap.getChecked());
        assertEquals("Wrap disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(24, item(toolbar.getMenu(), "Wrap").getIcon().getIntrinsicWidth());

        assertTrue(item(toolbar.getMenu(), "M").isChecked());
        // XL is position 3, counting from 0 through S, M, L, XL.
        click("XL");
        assertTrue(item(toolbar.getMenu(), "XL").isChecked());
        assertFalse(item(toolbar.getMenu(), "M").isChecked());
        assertEquals("[wrap true, wrap false, size 3 XL]", events.toString());
    }

    @Test
    public void popupMenusOpenAtTheirOwnItem() throws Exception {
        MenuBuilder mb = new MenuBuilder();
        mb.add(new ColorMenu("Colour", R.drawable.ic_no_1_black_24dp, 0xFF00FF00, a, (color, fast) -> events.add("colour " + Integer.toHexString(color) + " " + fast)));
        mb.add(new ListMenu("Pick", R.drawable.ic_no_2_black_24dp, lpw -> new ArrayAdapter<>(lpw.getListView().getContext(), android.R.layout.simple_list_item_1, new String[]{"a", "b"}), null));
        SeekbarMenu zoom = new SeekbarMenu("Zoom", R.drawable.ic_no_3_black_24dp, a, 0.5, 0, 1, true, 0, "%", v -> events.add("zoom " + v));
        mb.add(new SeekbarsSubMenu("Sizes", R.drawable.ic_no_4_black_24dp).add(zoom));
        mb.add(new TextMenu("Name", R.drawable.ic_no_5_black_24dp, a, "x", 0, (TextMenu.OnChangedListener) (v, done) -> events.add("name " + v)));
        // At the default width only four items fit, so A, B, Later and Font go into More.
        mb.add(new ButtonMenu("A", 0, null, null));
        mb.add(new ButtonMenu("B", 0, null, null));
        mb.add(new ListMenu("Later", R.drawable.ic_no_6_black_24dp, lpw -> new ArrayAdapter<>(lpw.getListView().getContext(), android.R.layout.simple_list_item_1, new String[]{"c"}), null));
        mb.add(new FontsListMenu("Font", R.drawable.ic_no_1_black_24dp, "serif", "Aa", null, font -> events.add("font " + font.getName())));
        show(mb);

        click("Colour");
        PopupWindow colour = Run.latestPopup(a);
        assertTrue(colour instanceof ColorPopupWindow);
        assertSame(toolbar.findViewById(item(toolbar.getMenu(), "Colour").getItemId()), anchorOf(colour));
        ColorSelectorView picker = (ColorSelectorView) ((ColorPopupWindow) colour).getListView();
        // Child 1 of the picker shows the starting colour.
        assertEquals(0xFF00FF00, ((android.graphics.drawable.ColorDrawable) picker.getChildAt(1).getBackground()).getColor());

        click("Pick");
        PopupWindow pick = Run.latestPopup(a);
        assertEquals(2, ((ListView) pick.getContentView()).getAdapter().getCount());
        assertSame(toolbar.findViewById(item(toolbar.getMenu(), "Pick").getItemId()), anchorOf(pick));

        click("Sizes");
        PopupWindow sizes = Run.latestPopup(a);
        assertTrue(sizes instanceof SeekbarsPopupWindow);
        // The seekbars popup hosts the zoom menu's own view as its first child.
        assertSame(zoom.getView(), ((android.view.ViewGroup) ((SeekbarsPopupWindow) sizes).getListView()).getChildAt(0));

        click("Later");
        assertSame("an item in More drops down from More",
                toolbar.findViewById(item(toolbar.getMenu(), "More").getItemId()), anchorOf(Run.latestPopup(a)));

        click("Font");
        PopupWindow fonts = Run.latestPopup(a);
        ListView list = (ListView) fonts.getContentView();
        // One entry beyond the device families is for the app font, listed last.
        assertEquals("the device's font families and the app's font", FontsListMenu.DEVICE_FONT_FAMILIES.length + 1, list.getAdapter().getCount());
        // Clicking the last row picks the app font, closes the popup, and reports the font by
        // name.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertFalse(fonts.isShowing());
        assertEquals("font DejaVuSansMono", events.get(events.size() - 1));
    }
}
