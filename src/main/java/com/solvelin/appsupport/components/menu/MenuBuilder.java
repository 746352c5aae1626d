/*
 * The root of a menu tree: it holds the top-level items and installs each one into an Android Menu
 * for a toolbar. It also keeps separators visible only where they divide visible items.
 */
package com.solvelin.appsupport.components.menu;

import android.view.Menu;

import com.solvelin.appsupport.activity.BaseActivity;

/**
 * Builds the menu and adds it into a menu
 */
public class MenuBuilder extends SubMenu {
	public MenuToolbar toolbar;
	public int         maxItems;

	public MenuBuilder() {
		super(null, 0);
	}

	@Override
	public MenuBuilder add(ButtonMenu mib) {
		super.add(mib);
		return this;
	}

	public MenuBuilder addToMenu(BaseActivity activity, Menu menu, MenuToolbar toolbar) {
		// The toolbar is kept for later use by code that reads this public field.
		this.toolbar = toolbar;
		if (subitems != null)
			for (ButtonMenu item : subitems) {
				// a top-level item is its own top item: its popups drop down from its own view
				item.onBeforeAddToSubMenu(activity, toolbar, item.id, menu);
				item.addToSubMenu(activity, this, menu, toolbar, item.id, menu);
				item.onAddedToSubMenu(activity, toolbar, item.id, menu);
			};
		return this;
	}

	/**
	 * A separator shows only when the nearest visible item before it is not a separator and some
	 * visible item follows. In [A, Sep, Sep, B] the first separator shows and the second hides,
	 * and a leading or trailing separator always hides.
	 */
	public void updateAfterItemsToggledVisibility() {
		final int c = subitems.size();
		for (int i = 0; i < c; i++) {
			ButtonMenu mi = subitems.get(i);
			if (mi instanceof SeparatorMenu) {
				ButtonMenu lastMenuButton = getLastVisibleItemBefore(i);
				ButtonMenu nextMenuButton = getNextVisibleItemAfter(i);
				boolean doShow = lastMenuButton != null && !(lastMenuButton instanceof SeparatorMenu);
				if (nextMenuButton == null)
					doShow = false;
				mi.setVisible(doShow);
			}
		}
	}

	/**
	 * Scans backward and returns null when no earlier item is visible; getNextVisibleItemAfter
	 * does the same scan forward.
	 */
	protected ButtonMenu getLastVisibleItemBefore(int i) {
		ButtonMenu ret;
		for (int j = i - 1; j >= 0; j--) {
			ButtonMenu o = subitems.get(j);
			if (o.isVisible) {
				ret = o;
				return ret;
			}
		}
		ret = null;
		return ret;
	}

	protected ButtonMenu getNextVisibleItemAfter(int i) {
		ButtonMenu ret;
		for (int j = i + 1; j < subitems.size(); j++) {
			ButtonMenu o = subitems.get(j);
			if (o.isVisible) {
				ret = o;
				return ret;
			}
		}
		ret = null;
		return ret;
	}

}
