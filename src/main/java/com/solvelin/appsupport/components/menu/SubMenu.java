/*
 * Builds a nested Android submenu from a list of ButtonMenu children. addToSubMenu creates this
 * level's submenu, then adds each child under it, so a child SubMenu repeats the process one level
 * deeper. Each child gets onBeforeAddToSubMenu, addToSubMenu and onAddedToSubMenu in that order.
 * Visibility set on the group is pushed down to every child.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class SubMenu extends ButtonMenu {
		
		public ArrayList<ButtonMenu> subitems = new ArrayList<ButtonMenu>();
		/** The id of this submenu's own item in the menu that holds it. */
		protected final int id_2 = id;
		
		public SubMenu(int labelRes, int iconRes) {
			super(labelRes, iconRes, null, null);
		}
		
		public SubMenu(String label, int iconRes) {
			super(label, iconRes, null, null);
		}
		
		public SubMenu add(ButtonMenu mib) {
			subitems.add(mib);
			return this;
		}
		
		public SubMenu add(int index, ButtonMenu mib) {
			subitems.add(index, mib);
			return this;
		}
		
		@Override
		public void addToSubMenu(Context context, MenuBuilder mb, Menu menu,
				MenuToolbar toolbar, int topMenuItemId, Menu smenu) {
			android.view.SubMenu sm = addSubMenuToSubMenu(context, smenu);
			// Keeps the created item as this entry's menuItem, which inherited code can later act
			// on.
			menuItem = sm.getItem();
		
			// subitems is public and non-final, so it is checked before the loop.
			if (subitems != null) {
				for (int i = 0; i < subitems.size(); i++) {
					ButtonMenu mib = subitems.get(i);
					// All three calls receive sm, the new nested submenu, not smenu, so children
					// land one level down.
					mib.onBeforeAddToSubMenu(context, toolbar, topMenuItemId, sm);
					mib.addToSubMenu(context, mb, menu, toolbar, topMenuItemId, sm);
					mib.onAddedToSubMenu(context, toolbar, topMenuItemId, sm);
				}
			}
		}
		
		public int size() {
			return subitems.size();
		}
		
		public ButtonMenu get(int index) {
			return subitems.get(index);
		}
		
		public ButtonMenu remove(int index) {
			return subitems.remove(index);
		}
		
		public boolean remove(ButtonMenu mib) {
			return subitems.remove(mib);
		}
		
		public boolean isSeparator(int index) {
			// An out-of-range index, including on an empty list, returns false instead of
			// throwing.
			if (index < 0 || index >= subitems.size()) {
				return false;
			}
			return subitems.get(index) instanceof SeparatorMenu;
		}
		
		public android.view.SubMenu addSubMenuToSubMenu(Context context,
				Menu smenu) {
			android.view.SubMenu smenu2 = buildMenuItem(smenu).getSubMenu();
			MenuItem mi = smenu2.getItem();
			// The submenu's item always shows as an action in the toolbar, never only in the
			// overflow menu.
			MenuItemCompat.setShowAsAction(mi,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			// A resource id of 0 or less leaves the item with no icon.
			if (iconRes > 0) {
				mi.setIcon(getMenuItemIcon(context, iconRes));
			}
			
			return smenu2;
		}
		
		@Override
		protected MenuItem buildMenuItem(Menu smenu) {
			// label wins over labelRes when both are set; id_2 becomes the item id.
			return (label != null ? smenu.addSubMenu(0, id_2, 0, label)
					: smenu.addSubMenu(0, id_2, 0, labelRes)).getItem();
		}
		
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			
			for (ButtonMenu bm : subitems) {
				bm.setVisible(visible);
			}
		}
		
		protected Drawable getSuperMenuItemIcon(Context context, int iconRes) {
			return ButtonMenu.getMenuItemIcon(context, iconRes, tint, getTintAttr());
		}
		
		protected Drawable getMenuItemIcon(Context context, int iconRes) {
			// Non-positive ids yield null; positive ids go through getSuperMenuItemIcon, which
			// subclasses can override to change the icon.
			return iconRes > 0 ? getSuperMenuItemIcon(context, iconRes) : null;
		}
	
}
