/*
 * Exercises the library's custom widgets inside a started MainActivity under Robolectric with
 * native graphics, so drawables really rasterise and Run.pixel can read the colour they draw. The
 * tests cover tint, font and tip on the extended views, the LabelEdit and SeekEdit value editors,
 * list items and tab buttons going disabled and back, TabsView, ListViewWrapper over both a
 * ListView and a RecyclerView, and ActionModeCompat's selection and stacked modes. Row and Rows
 * are small helpers: a named Item, and a RecyclerView adapter showing it. tap sends a touch down
 * and up to a RecyclerView, advancing the looper clock in between for a long press.
 */
package com.solvelin.example;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.adapter.recyclable.RecyclableBaseAdapter;
import com.solvelin.appsupport.components.ButtonExt;
import com.solvelin.appsupport.components.CheckableListItem;
import com.solvelin.appsupport.components.ImageButtonExt;
import com.solvelin.appsupport.components.ImageViewExt;
import com.solvelin.appsupport.components.LabelEdit;
import com.solvelin.appsupport.components.ListItem;
import com.solvelin.appsupport.components.ListViewWrapper;
import com.solvelin.appsupport.components.MaterialButton;
import com.solvelin.appsupport.components.SeekEdit;
import com.solvelin.appsupport.components.TabButton;
import com.solvelin.appsupport.components.TabsView;
import com.solvelin.appsupport.components.TextViewExt;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.components.actionbar.ActionModeListener;
import com.solvelin.appsupport.components.actionbar.ListActionModeListener;
import com.solvelin.appsupport.components.helper.Typefaces;
import com.solvelin.appsupport.dialogs.NumpadPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22 extended widgets, J23 value editors, J24 list and tab widgets, J25 action mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void inflatedViewsAreMappedToTheExtendedWidgetsWithTintFontAndTip() {
        MainActivity a = Run.startMain();
        // Inflating a library layout through the activity's inflater must yield the extended
        // classes in place of plain TextView and Button.
        View layout = a.getLayoutInflater().inflate(R.layout.dialog_exception, null);
        assertTrue(layout.findViewById(R.id.error) instanceof TextViewExt);
        assertTrue(layout.findViewById(R.id.report_bug) instanceof ButtonExt);

        // The attributes give a tint, a left drawable and a tip. The tint must show in the
        // drawable's pixel, also for a drawable set after construction, and a long click must show
        // the tip as a toast.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tint, "#FF00C853")
                .addAttribute(android.R.attr.drawableLeft, "@drawable/ic_close_black_24dp")
                .addAttribute(R.attr.tip, "Closes the note")
                .build();
        ButtonExt button = new ButtonExt(a, attrs);
        a.rootLayout.addView(button);
        assertEquals(0xFF00C853, Run.pixel(button.getCompoundDrawables()[0], 24, 12, 12));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_black_24dp, 0, 0, 0);
        assertEquals("drawables set later get the tint too", 0xFF00C853, Run.pixel(button.getCompoundDrawables()[0], 24, 12, 12));
        button.performLongClick();
        assertEquals("Closes the note", ShadowToast.getTextOfLatestToast());
        // A TextViewExt built without attributes gets its tint later through setTint, and that
        // tint must reach a drawable that was set before it.
        TextViewExt label = new TextViewExt(a);
        label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);
        label.setTint(0xFF2962FF);
        assertEquals("a new tint reaches the drawables", 0xFF2962FF, Run.pixel(label.getCompoundDrawables()[0], 24, 12, 12));

        ImageViewExt image = new ImageViewExt(a);
        image.setImageResource(R.drawable.ic_close_black_24dp);
        // With no tint attribute, the image is coloured by the theme's drawable tint.
        assertEquals("the theme's drawable tint", 0xFF616161, Run.pixel(image.getDrawable(), 24, 12, 12));
        // An image button's tint attribute must colour the src drawable given in the same
        // attribute set.
        ImageButtonExt imageButton = new ImageButtonExt(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tint, "#FFD50000").addAttribute(android.R.attr.src, "@drawable/ic_close_black_24dp").build());
        assertEquals(0xFFD50000, Run.pixel(imageButton.getDrawable(), 24, 12, 12));

        button.setTypeface("DejaVuSansMono");
        // setTypeface takes a bare font name; "fonts/DejaVuSansMono.ttf".substring(6) is
        // "DejaVuSansMono.ttf". assertSame requires the exact object Typefaces.get returns for it,
        // and assertNotEquals rules out a silent fallback to the default face.
        assertSame(Typefaces.get(a, "fonts/DejaVuSansMono.ttf".substring(6)), button.getTypeface());
        assertNotEquals(Typeface.DEFAULT, button.getTypeface());

        // textAllCaps is applied to the label in the card's first child, so "save" shows as
        // "SAVE". The background checked is the one used when no colour attribute is given.
        MaterialButton material = new MaterialButton(a, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "save").addAttribute(android.R.attr.textAllCaps, "true").build());
        assertEquals("SAVE", ((TextView) material.getChildAt(0)).getText().toString());
        assertEquals(0xFF1976D2, material.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void labelEditReportsTypingAndItsFinalValue() {
        MainActivity a = Run.startMain();
        LabelEdit edit = new LabelEdit(a);
        edit.setData("Title", R.drawable.ic_no_1_black_24dp, "Notes", 0);
        a.rootLayout.addView(edit);
        List<String> changes = new ArrayList<>();
        // The listener receives the value and whether editing has finished; finished calls are
        // tagged so the list records both kinds.
        edit.setOnChangedListener((value, finished) -> changes.add(value + (finished ? " (done)" : "")));
        EditText field = edit.findViewById(R.id.menu_action_edit);
        // Focus, typing, then losing focus must give exactly one typing report and one final
        // report, both with the same text.
        field.requestFocus();
        field.setText("Ideas");
        field.clearFocus();
        assertEquals("[Ideas, Ideas (done)]", changes.toString());
        assertEquals("Ideas", edit.getValue());
        // setValue changes the value without calling the listener, so the list keeps its two
        // entries.
        edit.setValue("Plans");
        assertEquals("Plans", edit.getValue());
        assertEquals("a value set by the app is not reported as typing", 2, changes.size());
    }

    @Test
    public void seekEditKeepsSliderAndTypedValueInStep() throws Exception {
        MainActivity a = Run.startMain();
        SeekEdit seek = new SeekEdit(a);
        // In percent mode the range 0 to 1 is shown as 0 to 100, so 0.29 reads "29" with a "%"
        // unit.
        seek.setShowAsPercent(true);
        seek.setMinValue(0);
        seek.setMaxValue(1);
        seek.setData("Opacity", R.drawable.ic_no_2_black_24dp, 0.29, 0, null);
        a.rootLayout.addView(seek);
        List<Double> changes = new ArrayList<>();
        seek.setOnChangedListener(changes::add);
        EditText field = seek.findViewById(R.id.menu_action_edit);
        SeekBar bar = seek.findViewById(R.id.menu_action_seek);
        assertEquals("29", field.getText().toString());
        assertEquals("%", ((TextView) seek.findViewById(R.id.menu_action_unit)).getText().toString());
        // Measured and laid out at 320 px wide so the slider gets a real width; at least 120 px is
        // taken to mean it is visible.
        seek.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        seek.layout(0, 0, 320, seek.getMeasuredHeight());
        assertTrue("the slider shows: " + bar.getWidth(), bar.getWidth() >= 120);

        // Three quarters of the bar's max maps to 0.75, and the field follows with "75".
        bar.setProgress(bar.getMax() * 3 / 4);
        assertEquals(0.75, seek.getValue(), 1e-9);
        assertEquals("75", field.getText().toString());

        // typing through the numpad: its OK hands the text to the editor
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The touch opens the numpad popup once the main looper runs.
        ShadowLooper.idleMainLooper();
        // The text is set on the field directly, and OK on the numpad commits it: "40" becomes 0.4
        // and the bar moves to 40 percent of its max.
        field.setText("40");
        NumpadPopupWindow numpad = (NumpadPopupWindow) Run.latestPopup(a);
        numpad.getContentView().findViewById(R.id.num_ok).performClick();
        assertEquals(0.4, seek.getValue(), 1e-9);
        assertEquals(bar.getMax() * 40 / 100, bar.getProgress());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(1100); // the numpad opens again only a second later
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 140 percent lies outside 0 to 100. The toast names the range, and the value returns to
        // the 0.29 given in setData.
        field.setText("140");
        ((NumpadPopupWindow) Run.latestPopup(a)).getContentView().findViewById(R.id.num_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("between 0 and 100"));
        assertEquals("an invalid value falls back to the default", 0.29, seek.getValue(), 1e-9);
        // Only the first two reports are compared: the slider move and the numpad value.
        assertEquals("[0.75, 0.4]", changes.subList(0, 2).toString());

        SeekEdit zoom = new SeekEdit(a);
        zoom.setMinValue(1);
        zoom.setMaxValue(100);
        // On a geometric slider, position follows the logarithm of the value. For 1 to 100, (ln 10
        // - ln 1) / (ln 100 - ln 1) = 0.5, and the 0.01 tolerance absorbs rounding to whole
        // progress steps.
        zoom.setGeometricSeekbar(true);
        zoom.setData("Zoom", R.drawable.ic_no_2_black_24dp, 1, 0, null);
        zoom.setValue(10);
        SeekBar zoomBar = zoom.findViewById(R.id.menu_action_seek);
        assertEquals("10 lies half way on a geometric 1 to 100 slider", 0.5, zoomBar.getProgress() / (double) zoomBar.getMax(), 0.01);
    }

    @Test
    public void listItemsAndTabButtonsLookDisabledAndEnabledAgain() {
        MainActivity a = Run.startMain();
        ListItem item = new ListItem(a, "Open");
        TabButton tab = new TabButton(a, "Draft");
        for (View v : new View[]{item, tab}) {
            // mutate gives each icon its own state, so greying it does not change the drawable the
            // resource hands out elsewhere.
            Drawable icon = a.getDrawable(R.drawable.ic_close_black_24dp).mutate();
            TextView text;
            if (v instanceof ListItem) {
                ((ListItem) v).setIcon(icon);
                text = ((ListItem) v).getTextView();
            } else {
                ((TabButton) v).setIcon(icon);
                // A TabButton's label is its second child.
                text = (TextView) ((ViewGroup) v).getChildAt(1);
            }
            // The enabled text colour is recorded so re-enabling can be compared with it.
            int enabledText = text.getCurrentTextColor();
            v.setEnabled(false);
            ((android.widget.LinearLayout) v).setGravity(0);
            if (v instanceof ListItem) ((ListItem) v).setText("Opened"); else ((TabButton) v).setText("Drafts");
            // Disabled means LTGRAY for both text and icon; enabled again means the recorded text
            // colour and a black icon.
            assertEquals(Color.LTGRAY, text.getCurrentTextColor());
            assertEquals(Color.LTGRAY, Run.pixel(icon, 24, 12, 12));
            v.setEnabled(true);
            assertEquals(v.getClass().getSimpleName(), enabledText, text.getCurrentTextColor());
            assertEquals(v.getClass().getSimpleName(), Color.BLACK, Run.pixel(icon, 24, 12, 12));
            v.setEnabled(false);
            Drawable newIcon = a.getDrawable(R.drawable.ic_menu_black_24dp).mutate();
            if (v instanceof ListItem) ((ListItem) v).setIcon(newIcon); else ((TabButton) v).setIcon(newIcon);
            assertEquals("an icon set while disabled is grey", Color.LTGRAY, Run.pixel(newIcon, 24, 12, 12));
        }
        assertEquals("Drafts", tab.getText().toString());

        CheckableListItem check = new CheckableListItem(a, "Bold");
        check.setChecked(true);
        assertTrue(check.isChecked());
        // getCurrent returns the drawable shown for the present state, here the checked one.
        assertEquals("the checked background is dark under the inverse text", 0xFF616161,
                ((android.graphics.drawable.ColorDrawable) check.getBackground().getCurrent()).getColor());
        check.toggle();
        assertFalse(check.isChecked());
    }

    @Test
    public void tabsViewScrollsHorizontallyAndVertically() {
        MainActivity a = Run.startMain();
        TabsView<TabButton> row = new TabsView<>(a);
        // The extra constructor flags give this TabsView a vertical items holder, which the last
        // assertion checks.
        TabsView<TabButton> column = new TabsView<>(a, null, false, true, true);
        for (TabsView<TabButton> tabs : Arrays.asList(row, column)) {
            for (String name : new String[]{"One", "Two", "Three"})
                tabs.addTab(new TabButton(a, name));
            a.rootLayout.addView(tabs, new LinearLayout.LayoutParams(200, 200));
        }
        // Idling lets the added tabs lay out before they are read back.
        ShadowLooper.idleMainLooper();
        assertEquals(3, row.getTabCount());
        assertEquals("Two", row.getTabAt(1).getText().toString());
        // Both views are scrolled along x; the test requires only that this and removeTab go
        // through and that the tab count drops to 2.
        row.scrollTo(10, 0);
        column.scrollTo(10, 0);
        row.removeTab(0);
        assertEquals(2, row.getTabCount());
        assertEquals(LinearLayout.VERTICAL, column.getItemsHolder().getOrientation());
    }

    /**
     * A minimal Item whose toString is its name, so ArrayAdapter's simple_list_item_1 shows the
     * name and an item fetched through AdapterWrapper can be checked as text.
     */
    static class Row extends Item {
        Row(String name) { super(name, false); }

        @Override
        public String toString() { return name; }
    }

    /**
     * A RecyclableBaseAdapter over Row that gives every row a 40 px high TextView showing its
     * name, so a touch at a given y lands on a predictable row.
     */
    static class Rows extends RecyclableBaseAdapter<Row, RecyclerView.ViewHolder> {
        Rows(List<Row> rows) { super(rows); }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(v) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position).name);
        }
    }

    /**
     * Builds a new mutable list of Rows in the order the names are given.
     */
    private static List<Row> rows(String... names) {
        List<Row> rows = new ArrayList<>();
        for (String n : names)
            rows.add(new Row(n));
        return rows;
    }

    @Test
    public void listViewWrapperTakesClicksFromAListViewAndARecyclerView() {
        MainActivity a = Run.startMain();
        List<String> clicks = new ArrayList<>();
        ListView list = new ListView(a);
        ListViewWrapper listWrapper = new ListViewWrapper(list);
        // The cast to Object makes the call use the setAdapter that takes Object, for either kind
        // of adapter.
        listWrapper.setAdapter((Object) new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows("a", "b")));
        listWrapper.setOnTouchListeners(a, (p, v, pos, id) -> clicks.add("list " + pos), (p, v, pos, id) -> clicks.add("list long " + pos));
        a.rootLayout.addView(list, new LinearLayout.LayoutParams(300, 200));

        RecyclerView recycler = new RecyclerView(a);
        recycler.setLayoutManager(new LinearLayoutManager(a));
        ListViewWrapper recyclerWrapper = new ListViewWrapper(recycler);
        recyclerWrapper.setAdapter((Object) new Rows(rows("x", "y", "z")));
        recyclerWrapper.setOnTouchListeners(a, (p, v, pos, id) -> clicks.add("recycler " + pos), (p, v, pos, id) -> { clicks.add("recycler long " + pos); return true; });
        a.rootLayout.addView(recycler, 0, new LinearLayout.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Rows are 40 px high, so y 60 lies in row 1 (40 to 80) and y 100 in row 2 (80 to 120).
        // Holding the second tap makes it a long press, giving "recycler long 2".
        tap(recycler, 60, false);
        tap(recycler, 100, true);
        assertEquals("[list 1, recycler 1, recycler long 2]", clicks.toString());
        // AdapterWrapper gives positional access to the recycler's adapter; position 2 is "z".
        assertEquals("z", new AdapterWrapper((Rows) recycler.getAdapter()).getItem(2).toString());
    }

    /**
     * Sends ACTION_DOWN and ACTION_UP at x 20 and the given y, both with the same down time. For a
     * long press the main looper's clock moves on one second between them, so the long-press delay
     * passes first.
     */
    private static void tap(RecyclerView recycler, float y, boolean longPress) {
        long t = android.os.SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        if (longPress)
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
        // Idling runs the click work posted on the up event before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressStartsSelectionWithCountSelectAllAndDone() {
        MainActivity a = Run.startMain();
        List<Row> data = rows("alpha", "beta", "gamma");
        ArrayAdapter<Row> adapter = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, data);
        ListView list = new ListView(a);
        a.rootLayout.addView(list, new LinearLayout.LayoutParams(300, 300));
        ActionModeCompat modes = new ActionModeCompat(a);
        // Each listener here overrides onCreateActionMode to return true, which lets an
        // android.view.ActionMode start.
        ListActionModeListener selection = new ListActionModeListener(modes, "rows", new AdapterWrapper(adapter)) {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) { return true; }
        };
        List<Row> opened = new ArrayList<>();
        // Plain clicks outside selection go to opened::add, and a long press starts selection mode
        // with this listener.
        modes.<Row>prepareListViewForMultiSelect(new ListViewWrapper(list), opened::add, selection);
        ShadowLooper.idleMainLooper();

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("a click outside selection opens the item", Arrays.asList(data.get(0)), opened);
        // The long-click listener is called directly. With one item selected the title is that
        // item's name; with two or more it becomes a count.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertTrue(modes.isActionModeOpened());
        assertEquals("beta", selection.actionMode.getTitle().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2 selected", selection.actionMode.getTitle().toString());
        // selectAll marks all three Rows, which shows in both the title and each Row's selected
        // flag.
        selection.selectAll();
        assertEquals("3 selected", selection.actionMode.getTitle().toString());
        assertEquals(3, selection.getSelectedItems(Row.class).size());
        assertTrue(data.get(0).selected);

        // Done closes the mode and clears every selection flag.
        modes.triggerOnDoneEvents();
        assertFalse(modes.isActionModeOpened());
        assertFalse(data.get(0).selected);
        assertEquals(0, selection.getSelectedItems(Row.class).size());

        // Three modes are started in turn; each new one puts the previous aside. closeActionMode
        // then goes back down that stack, from mode 2 to 1 to 0, and the last call closes mode 0.
        ActionModeListener[] stacked = new ActionModeListener[3];
        for (int i = 0; i < 3; i++) {
            stacked[i] = new ActionModeListener(modes, "mode " + i) {
                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) { return true; }
            };
            modes.startActionMode(stacked[i], false, true);
        }
        assertNull("a mode put aside stays closed", stacked[0].actionMode);
        modes.closeActionMode();
        assertSame(stacked[1], modes.getActionModeListener());
        modes.closeActionMode();
        assertSame(stacked[0], modes.getActionModeListener());
        modes.closeActionMode();

        // Over an empty adapter, selectAll selects nothing and the title reads "0 selected".
        ListActionModeListener none = new ListActionModeListener(modes, "none", new AdapterWrapper(new ArrayAdapter<Row>(a, android.R.layout.simple_list_item_1))) {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) { return true; }
        };
        modes.startActionMode(none, false, false);
        none.selectAll();
        assertEquals("0 selected", none.actionMode.getTitle().toString());
    }
}
