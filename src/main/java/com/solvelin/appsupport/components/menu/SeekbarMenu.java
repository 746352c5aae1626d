/*
 * Builds a toolbar menu entry that edits one numeric value with a SeekEdit slider. The
 * constructors set up the SeekEdit's range, percent mode, listener and initial data, and install a
 * click handler. Clicking the entry opens a SeekbarsPopupWindow holding only this entry, anchored
 * below the toolbar view for topMenuItemId. Value reads and writes pass straight through to the
 * SeekEdit.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.solvelin.appsupport.components.SeekEdit;
import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;

import java.util.ArrayList;

public class SeekbarMenu extends ButtonMenu {
		
		/**
		 * Created once in the constructor and kept for the menu's lifetime; every getter and
		 * setter here delegates to it.
		 */
		private SeekEdit seekEdit;
		
		/**
		 * Read at click time, not at construction, so a listener set later still reaches the next
		 * popup opened.
		 */
		private PopupWindow.OnDismissListener onPopupDismissListener;
		
		public SeekbarMenu(String label, int iconRes, Activity activity, double defaultValue,
				double minValue, double maxValue, boolean showAsPercent,
				int inputType, int unitLabelRes, OnChangedListener onChangedListener) {
			// Resolves the unit label resource to a string at once, so the unit text is fixed when
			// the menu is built.
			this(label, iconRes, activity, defaultValue, minValue, maxValue, showAsPercent, inputType, activity.getString(unitLabelRes), onChangedListener);
		}
		
		public SeekbarMenu(String label, int iconRes, Activity activity, double defaultValue,
				double minValue, double maxValue, boolean showAsPercent,
				int inputType, String postUnit, OnChangedListener onChangedListener) {
			// A tint of 0 is passed on as the default.
			this(label, iconRes, 0, activity, defaultValue, minValue, maxValue, showAsPercent, inputType, postUnit, onChangedListener);
		}
		
		public SeekbarMenu(String label, int iconRes, int tint, Activity activity, double defaultValue,
				double minValue, double maxValue, boolean showAsPercent,
				int inputType, String postUnit, OnChangedListener onChangedListener) {
			super(label, iconRes, null, null);
			this.tint = tint;
			// getNewSeekEdit is overridable and runs inside this constructor, so an override runs
			// before its subclass's own field initializers.
			seekEdit = this.getNewSeekEdit(activity);

			// Range and percent mode are set before setData, so the default value is handed over
			// only after the bounds are in place.
			seekEdit.setShowAsPercent(showAsPercent);
			seekEdit.setMinValue(minValue);
			seekEdit.setMaxValue(maxValue);
			setOnChangedListener(onChangedListener);
			// When label is null, the inherited labelRes resource is shown as the title instead.
			seekEdit.setData(label != null ? label : activity.getString(labelRes), iconRes, defaultValue, inputType, postUnit);
			
			onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// The popup takes a list of entries; a one-element list reuses the same popup
					// that SeekbarsSubMenu uses for a group.
					ArrayList<SeekbarMenu> subitems = new ArrayList<SeekbarMenu>();
					subitems.add(SeekbarMenu.this);
					SeekbarsPopupWindow spw = new SeekbarsPopupWindow(context, subitems);
					// context, toolbar and topMenuItemId are inherited state; they must be set
					// before the first click.
					spw.showAsDropDown(toolbar.findViewById(topMenuItemId));
					if(onPopupDismissListener != null)
						spw.setOnDismissListener(onPopupDismissListener);
					return true;
				}
			};
		}
		
		public SeekEdit getNewSeekEdit(Activity activity){
			return new SeekEdit(activity);
		}
		
		@Override
		public void addToSubMenu(Context activity, MenuBuilder mb, Menu menu, MenuToolbar toolbar, int topMenuItemId, Menu smenu) {
			// Adds a plain item to smenu; mb, menu, toolbar and topMenuItemId go unused here.
			addMenuItem(activity, smenu, iconRes);
		}
		
		public double getValue() {
			return seekEdit.getValue();
		}
		
		public void setValue(double newValue) {
			seekEdit.setValue(newValue);
		}
		
		public double getMinValue(){
			return seekEdit.getMinValue();
		}

		public double getMaxValue(){
			return seekEdit.getMaxValue();
		}

		public void setOnChangedListener(SeekEdit.OnChangedListener onChangedListener) {
			seekEdit.setOnChangedListener(onChangedListener);
		}
		
		public void setOnPopupDismissListener(PopupWindow.OnDismissListener onPopupDismissListener) {
			this.onPopupDismissListener = onPopupDismissListener;
		}
		
		public SeekbarMenu setGeometricSeekbar(boolean geometricSeekbar) {
			seekEdit.setGeometricSeekbar(geometricSeekbar);
			// Returns this menu so the call can be chained onto the constructor.
			return SeekbarMenu.this;
		}
		
		@Override
		public View getView() {
			return seekEdit;
		}
		
		/**
		 * @see SeekEdit.OnChangedListener
		 */
		public interface OnChangedListener extends SeekEdit.OnChangedListener {
			/**
			 * Redeclared so callers can pass this menu-specific type; it is still a
			 * SeekEdit.OnChangedListener, which the setter accepts.
			 */
			@Override
			void onChanged(double value);
		}

}
