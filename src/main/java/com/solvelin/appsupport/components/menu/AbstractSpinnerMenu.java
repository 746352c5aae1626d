/*
 * Builds a radio-style submenu in which every entry carries a value of type T. Each add call
 * appends the value to values and a CheckMenu to radios in the same order, so a position in radios
 * is also the index of its value. A click first checks the clicked entry inside that entry's own
 * handler. The attached listener then unchecks every other entry, optionally copies the entry's
 * icon onto the submenu's own item, and reports the position and value to the
 * OnItemSelectedListener.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import java.util.ArrayList;

public class AbstractSpinnerMenu<T> extends SubMenu {

	private ArrayList<CheckMenu> radios = new ArrayList<CheckMenu>();
	private OnItemSelectedListener<T> onItemSelectedListener;

	public interface OnItemSelectedListener<T>
	{
		void onItemSelected(int position, @NonNull T value);
	}

	private boolean useIconFromSelectedItem = false;
	private T selectedValue;
	private ArrayList<T> values = new ArrayList<T>();


	public AbstractSpinnerMenu(String label, @DrawableRes int iconRes, T selectedValue)
	{
		super(label, iconRes);

		this.selectedValue = selectedValue;
		// A zero icon means the spinner has no fixed icon, so the icon of the selected entry is
		// shown instead.
		this.useIconFromSelectedItem = (iconRes == 0);
	}

	public AbstractSpinnerMenu(String label, T selectedValue)
	{
		this(label, 0, selectedValue);
	}

	@Deprecated
	@Override
	public SubMenu add(ButtonMenu mib)
	{
		// Entries must come with a value, so the plain ButtonMenu overloads always throw.
		throw new Error("Not supported. Use other parameters.");
	}

	@Deprecated
	@Override
	public SubMenu add(int index, final ButtonMenu mib)
	{
		throw new Error("Not supported. Use other parameters.");
	}

	public AbstractSpinnerMenu<T> add(String label, T value, @DrawableRes int iconRes)
	{
		return this.add(label, value, iconRes, iconRes);
	}

	public AbstractSpinnerMenu<T> add(String label, T value, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes)
	{
		values.add(value);
		// The value must not be null, because equals is called on it; an entry equal to the
		// initial selected value starts checked.
		boolean selected = value.equals(selectedValue);
		// Without a fixed icon, the submenu takes the on icon of the initially selected entry.
		if (useIconFromSelectedItem && selected)
			iconRes = iconOnRes;

		final CheckMenu bm = new CheckMenu(label, iconOnRes, iconOffRes, selected, null, null)
		{
			@Override
			protected void setOnMenuItemClickListener(final Context context, final int topMenuItemId)
			{
				menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem mi)
					{
						// a radio item is only ever checked by a click, never unchecked
						if (mi.isChecked() == false)
						{
							boolean z = !mi.isChecked();
							setChecked(z);
						}

						AH.msg(context, label + " " + context.getString(checked ? R.string.enabled : R.string.disabled));

						if (onMenuItemClickListener != null)
							onMenuItemClickListener.onMenuItemClick(mi);
						return true;
					}
				});
			}
		};
		// Runs as the last step of the entry's own click handler, after that handler has already
		// checked the entry.
		bm.onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// radios and values grow together in add, so this index also picks the matching
				// value below. Other entries are compared by their MenuItem identity, so only the
				// clicked entry stays checked.
				int index = radios.indexOf(bm);
				// uncheck all other radios
				for (CheckMenu bm: radios)
					if (bm.menuItem!=item)
						bm.setChecked(false);


				// Only when the parent is an Android SubMenu is there a header item whose icon can
				// mirror the clicked entry.
				if (useIconFromSelectedItem && bm.parent instanceof android.view.SubMenu)
				{
					android.view.SubMenu smenu = (android.view.SubMenu) bm.parent;
					smenu.getItem().setIcon(item.getIcon());
				}

				if (onItemSelectedListener != null)
				{
					T value = values.get(index);
					onItemSelectedListener.onItemSelected(index, value);
				}

				return false;
			}

		};

		radios.add(bm);
		super.add(bm);

		return this;
	}

	public AbstractSpinnerMenu setOnItemSelectedListener(@Nullable OnItemSelectedListener<T> onItemSelectedListener)
	{
		this.onItemSelectedListener = onItemSelectedListener;
		return this;
	}

	/**
	 * Checks exactly the entry at pos and unchecks the rest without calling the listener; a pos
	 * outside 0..size-1 leaves every entry unchecked.
	 */
	public void setSelectedIndex(int pos)
	{
		for (int i = 0; i < radios.size(); i++)
		{
			CheckMenu bm = radios.get(i);
			bm.setChecked(i == pos);
		}
	}

	/**
	 * Force a checked state on the radio at a given position.
	 * @param pos {@code int} - position of the radio menu
	 */
	public void selectRadioButton(int pos)
	{
		// Other entries keep their state, and a pos outside the list throws
		// IndexOutOfBoundsException.
		radios.get(pos).setChecked(true);
	}

	public void resetRadioButtons()
	{
		// Unchecks every entry without notifying the listener.
		for (CheckMenu menu : radios)
			menu.setChecked(false);
	}

}
