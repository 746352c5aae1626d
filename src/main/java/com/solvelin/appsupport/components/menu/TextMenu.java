/*
 * Builds a toolbar menu entry that edits a single string through a LabelEdit. It follows the
 * SeekbarMenu pattern without a numeric range. The constructor creates the editor, wires its
 * listener, fills it with the label, icon, default text and input type, and installs a click
 * handler. That handler opens a SeekbarsPopupWindow holding only this entry. Value access passes
 * straight through to the LabelEdit.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.solvelin.appsupport.components.LabelEdit;
import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;

import java.util.ArrayList;

public class TextMenu extends ButtonMenu {
		
		/**
		 * Public, so outside code can reach the editor directly; it is created once in the
		 * constructor.
		 */
		public LabelEdit labelEdit;
		protected PopupWindow.OnDismissListener onPopupDismissListener;

		public TextMenu(String label, int defaultIconRes, Activity activity, String defaultValue,
				int inputType, OnChangedListener onChangedListener) {
			// A tint of 0 is passed on as the default.
			this(label, defaultIconRes, 0, activity, defaultValue, inputType, onChangedListener);
		}

		public TextMenu(String label, int defaultIconRes, int tint, Activity activity, String defaultValue,
						int inputType, OnChangedListener onChangedListener) {
			super(label, defaultIconRes, null, null);
			this.tint = tint;
			// getNewSeekEdit is overridable and runs inside this constructor, before any subclass
			// field initializers.
			labelEdit = this.getNewSeekEdit(activity);
			setOnChangedListener(onChangedListener);
			// When label is null, the title falls back to the inherited labelRes resource.
			labelEdit.setData(label != null ? label : activity.getString(labelRes), defaultIconRes, defaultValue, inputType);

			onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					ArrayList<TextMenu> subitems = new ArrayList<>();
					subitems.add(TextMenu.this);
					// Reads context, toolbar and topMenuItemId at click time; they must be set
					// before the first click.
					SeekbarsPopupWindow spw = new SeekbarsPopupWindow(context, subitems);
					spw.showAsDropDown(toolbar.findViewById(topMenuItemId));
					// Attached after the popup is shown, and only when a dismiss listener has been
					// set.
					if(onPopupDismissListener != null)
						spw.setOnDismissListener(onPopupDismissListener);
					return true;
				}
			};
		}

		public LabelEdit getNewSeekEdit(Activity activity){
			return new LabelEdit(activity);
		}

		@Override
		public void addToSubMenu(Context activity, MenuBuilder mb, Menu menu, MenuToolbar toolbar, int topMenuItemId, Menu smenu) {
			// Adds a plain item to smenu; the other arguments go unused.
			addMenuItem(activity, smenu, iconRes);
		}

		public String getValue() {
			return labelEdit.getValue();
		}

		public void setValue(String newValue) {
			labelEdit.setValue(newValue);
		}

		public void setOnChangedListener(LabelEdit.OnChangedListener onChangedListener) {
			labelEdit.setOnChangedListener(onChangedListener);
		}

		public void setOnPopupDismissListener(PopupWindow.OnDismissListener onPopupDismissListener) {
			this.onPopupDismissListener = onPopupDismissListener;
		}

		@Override
		public View getView() {
			return labelEdit;
		}

		/**
		 * Lets constructor callers pass a TextMenu-specific type that is still accepted as a
		 * LabelEdit listener.
		 */
		public interface OnChangedListener extends com.solvelin.appsupport.components.LabelEdit.OnChangedListener {}

	}
