/*
 * An ActionModeListener for list multi-select. Checked adapter positions are kept in a
 * SparseBooleanArray, and each one is mirrored into the adapter item's Item.selected flag.
 * ActionModeCompat toggles positions through setChecked and reads countSelected and
 * getFirstSelected to title the mode. It calls deselect when the mode closes or a plain tap
 * happens. The static helpers dispatch on GridView, ListView or ListViewWrapper.
 */
package com.solvelin.appsupport.components.actionbar;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;

import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.components.ListViewWrapper;

import java.util.ArrayList;

public abstract class ListActionModeListener extends ActionModeListener {
    /**
     * Holds only true entries, because unchecking deletes the key; it can still hold keys at or
     * beyond the adapter's current count.
     */
    SparseBooleanArray checkedSBArray = new SparseBooleanArray();
    /**
     * When true, deselect clears Item.selected on every item, including items whose flag was set
     * without an entry in checkedSBArray.
     */
    private boolean forceDeselectAll = false;
    @Deprecated
    protected AbsListView listView;
    protected AdapterWrapper adapter;

    /**
     * @deprecated listView is no longer required, use {@link #ListActionModeListener(ActionModeCompat, String, AdapterWrapper)}.
     */
    @Deprecated
    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AbsListView listView, AdapterWrapper adapter,
                                  boolean forceDeselectAll) {
        super(actionModeCompat, name);
        if (actionModeCompat == null)
            throw new Error("actionModeCompat=" + actionModeCompat);
        // The adapter is mandatory because every count, item lookup and refresh goes through it.
        if (adapter == null)
            throw new Error("adapter=" + adapter);

        this.listView = listView;
        this.adapter = adapter;
        this.forceDeselectAll = forceDeselectAll;
    }

    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AdapterWrapper adapter) {
        this(actionModeCompat, name, null, adapter, false);
    }

    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AdapterWrapper adapter, boolean forceDeselectAll) {
        this(actionModeCompat, name, null, adapter, forceDeselectAll);
    }

    /**
     * @deprecated listView is no longer required, use {@link #ListActionModeListener(ActionModeCompat, String, AdapterWrapper)}.
     */
    @Deprecated
    public ListActionModeListener(ActionModeCompat actionModeCompat, AbsListView listView, ArrayAdapter<?> adapter) {
        this(actionModeCompat, "unnamed list", listView, new AdapterWrapper(adapter), false);
    }

    /**
     * @deprecated listView is no longer required,use {@link #ListActionModeListener(ActionModeCompat, String, AdapterWrapper)}.
     */
    @Deprecated
    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AbsListView listView, AdapterWrapper adapter) {
        this(actionModeCompat, name, listView, adapter, false);
    }

    /**
     * @deprecated listView is no longer required,use {@link #ListActionModeListener(ActionModeCompat, String, AdapterWrapper)}.
     */
    @Deprecated
    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AbsListView listView, BaseAdapter adapter) {
        this(actionModeCompat, name, listView, new AdapterWrapper(adapter), false);
    }

    /**
     * @deprecated listView is no longer required,use {@link #ListActionModeListener(ActionModeCompat, String, AdapterWrapper, boolean)}.
     */
    @Deprecated
    public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AbsListView listView, BaseAdapter adapter, boolean forceDeselectAll) {
        this(actionModeCompat, name, listView, new AdapterWrapper(adapter), forceDeselectAll);
    }

    @SuppressLint("NewApi")
    public static void setChecked(View child, boolean checked) {
        if (child == null)
            throw new Error("child=" + child);
        if (child instanceof Checkable)
            ((Checkable) child).setChecked(checked);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                child.setActivated(checked);
        }
    }

    /**
     * Any other type throws IllegalArgumentException, and a null argument fails with
     * NullPointerException at getClass().
     */
    public static void setChoiceMode(Object listView, int choiceMode) {
        if (listView instanceof GridView)
            ((GridView) listView).setChoiceMode(choiceMode);
        else if (listView instanceof ListView)
            ((ListView) listView).setChoiceMode(choiceMode);
        else if (listView instanceof ListViewWrapper)
            ((ListViewWrapper) listView).setChoiceMode(choiceMode);
        else
            throw new IllegalArgumentException("unsupported class: " + listView.getClass());
    }

    /**
     * ListViewWrapper receives the wrapper's getAdapter(), while the framework views receive
     * getBaseAdapter().
     */
    public static void setAdapter(Object listView, AdapterWrapper adapter) {
        if (listView instanceof GridView)
            ((GridView) listView).setAdapter(adapter.getBaseAdapter());
        else if (listView instanceof ListView)
            ((ListView) listView).setAdapter(adapter.getBaseAdapter());
        else if (listView instanceof ListViewWrapper)
            ((ListViewWrapper) listView).setAdapter(adapter.getAdapter());
        else
            throw new IllegalArgumentException("unsupported class: " + listView.getClass());
    }

    /**
     * Walks the stored keys in ascending order. For example, with positions 2 and 5 checked it
     * returns the items at 2 and 5, cast to T.
     */
    public <T> ArrayList<T> getSelectedItems(Class<T> tClass) {
        ArrayList<T> selected = new ArrayList<T>();
        for (int p = 0; p < checkedSBArray.size(); p++) {
            int i = checkedSBArray.keyAt(p);
            if (isChecked(i))
                selected.add((T) getItem(i));
        }
        return selected;
    }

    @Deprecated
    public void closeListActionMode() {
        closeListActionModeAndDeselect();
    }

    /**
     * The close already deselects when a mode was open; calling deselect afterwards clears the
     * selection even when no mode was open.
     */
    public void closeListActionModeAndDeselect() {
        actionModeCompat.closeActionMode(null);
        deselect();
    }

    /**
     * Requires an open actionMode for the title. With a count other than 1 the title is "N
     * selected" (an empty adapter gives "0 selected"); with exactly one it is that item's
     * toString.
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++)
            setChecked(i, true);
        adapter.notifyDataSetChanged();
        int countSelected = countSelected();
        actionMode.setTitle(countSelected != 1 ? countSelected + " selected" : getFirstSelected().toString());
    }

    public boolean isChecked(int position) {
        return checkedSBArray.get(position);// unset -> false
    }

    @SuppressLint("NewApi")
    public void setChecked(int position, boolean checked) {
        if (checked)
            checkedSBArray.put(position, true);
        else
            checkedSBArray.delete(position);
        if (position >= getCount())
            throw new Error("Invalid position=" + position + ", count=" + getCount());
        Item item = (Item) getItem(position);
        item.selected = checked;
    }

    /**
     * Returns the lowest checked position's item, or null when nothing within the count is
     * checked.
     */
    protected Object getFirstSelected() {
        for (int i = 0; i < getCount(); i++)
            if (checkedSBArray.get(i))
                return getItem(i);
        return null;
    }

    protected void deselect() {
        // For example, with forceDeselectAll false and {1, 4} checked, only items 1 and 4 are
        // unchecked. clear() then also drops any keys beyond the count.
        for (int i = 0; i < getCount(); i++)
            if (forceDeselectAll || checkedSBArray.get(i))
                setChecked(i, false);
        checkedSBArray.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts only positions below getCount(), so stale keys beyond the adapter size are not
     * included.
     */
    protected int countSelected() {
        int tot = 0;
        for (int i = 0; i < getCount(); i++)
            if (checkedSBArray.get(i))
                tot++;
        return tot;
    }

    protected int getCount() {
        return adapter.getCount();
    }

    protected Object getItem(int position) {
        return adapter.getItem(position);
    }

    public void processItemLongClick(int position) {
        actionModeCompat.processItemLongClick(this, adapter, position);
    }
}
