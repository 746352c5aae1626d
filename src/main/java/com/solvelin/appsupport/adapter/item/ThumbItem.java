/*
 * Item with an icon given either as a Drawable or as an integer id. getIcon prefers the id
 * whenever it is positive, so callers get back either an Integer or a Drawable, which may be null.
 */
package com.solvelin.appsupport.adapter.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ThumbItem extends Item {
	private static final long serialVersionUID = 917592839547211339L;
	@Deprecated
	public Drawable icon;
	@Deprecated
	public int iconAttrId = android.R.drawable.ic_menu_edit;

	public ThumbItem() {
		this.icon = null;
	}

	public ThumbItem(String name, boolean selected, Drawable icon) {
		super(name, selected);
		this.icon = icon;
		// Clears the default id so getIcon falls through to the drawable.
		this.iconAttrId = 0;
	}

	public ThumbItem(@Nullable String name, boolean selected, int iconAttrId) {
		super(name, selected);
		this.iconAttrId = iconAttrId;
	}

	/**
	 * A positive id is returned boxed as an Integer; zero or less returns the icon field instead.
	 */
	public Object getIcon(Context ct) {
		return iconAttrId > 0 ? iconAttrId : icon;
	}


	// region Parcel

	protected ThumbItem(@NonNull Parcel in) {
		// Only name and selected are read; icon and iconAttrId keep their field defaults.
		readFromParcel(in);
	}

	// endregion
}
