/*
 * Spinner menu whose choices are plain strings, each name serving as both its key and its value.
 * Deprecated.
 */
package com.solvelin.appsupport.components.menu;

import android.support.annotation.NonNull;

@Deprecated
public class SpinnerMenu extends AbstractSpinnerMenu<String> {
	
	public SpinnerMenu(String label, int defaultIconRes, String selectedValue) {
		super(label, defaultIconRes, selectedValue);
	}
	
	public SpinnerMenu(String label, String selectedValue) {
		super(label, selectedValue);
	}
	
	/**
	 * One icon is used for both the on and off states.
	 */
	public SpinnerMenu add(String name, int iconRes) {
		super.add(name, name, iconRes, iconRes);
		return this;
	}
	
	public SpinnerMenu add(String name, int onIconRes, int offIconRes) {
		// The name is passed twice: it is both the item key and the value reported on selection.
		super.add(name, name, onIconRes, offIconRes);
		return this;
	}
	
	/**
	 * <h1>DO NOT USE!</h1>
	 * @see AbstractSpinnerMenu.OnItemSelectedListener class.
	 */
	@Deprecated
	public interface OnItemSelectedListener extends AbstractSpinnerMenu.OnItemSelectedListener<String> {
		void onItemSelected(int i, @NonNull String name);
	}
	
}
