/*
 * Groups several SeekbarMenu entries under one toolbar button. Clicking it opens a single
 * SeekbarsPopupWindow holding all of them. The popup receives the live subitems list, so entries
 * added before a click show up in that click's popup.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;
import com.solvelin.appsupport.helper.DH;

import java.util.ArrayList;

public class SeekbarsSubMenu extends ButtonMenu {
		
		/**
		 * Public and mutable; order here is the order handed to the popup.
		 */
		public ArrayList<SeekbarMenu> subitems = new ArrayList<SeekbarMenu>();
		
		public SeekbarsSubMenu(String label, int iconRes) {
			super(label, iconRes, null, null);
			
			onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					SeekbarsPopupWindow spw = new SeekbarsPopupWindow(context, subitems);
					spw.showAsDropDown(toolbar.findViewById(topMenuItemId));
					return true;
				}
			};
		}
		
		public SeekbarsSubMenu add(SeekbarMenu mib) {
			subitems.add(mib);
			return this;
		}
		
		public SeekbarsSubMenu add(int index, SeekbarMenu mib) {
			// Follows ArrayList rules: an index below 0 or above size() throws
			// IndexOutOfBoundsException.
			subitems.add(index, mib);
			return this;
		}
		
		@Override
		protected Drawable getMenuItemIcon(Context context) {
			// The icon is tinted by ButtonMenu first, then passed with the same tint and tint
			// attribute to DH.getSubmenuDrawable, whose result is returned.
			return DH.getSubmenuDrawable(context, ButtonMenu.getMenuItemIcon(context, iconRes, tint, getTintAttr()), tint, getTintAttr());
		}
}
