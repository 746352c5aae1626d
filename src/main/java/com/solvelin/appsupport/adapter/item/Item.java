/*
 * Holds a display name and a selection flag for one list entry. It can be stored through Java
 * serialization or copied to and from an Android Parcel as a string followed by one byte.
 */
package com.solvelin.appsupport.adapter.item;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class Item implements Serializable {
	private static final long serialVersionUID = -167982029122122979L;
	@Nullable
	public String name;
	public boolean selected;

	public Item() {
	}

	public Item(@Nullable String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// region Parcel

	protected Item(@NonNull Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads must follow the order writeToParcel uses, name first and then the selected byte, or
	 * the fields get each other's data.
	 */
	protected void readFromParcel(@NonNull Parcel in) {
		name = in.readString();
		//noinspection ResourceType
		selected = in.readByte() != 0;
	}

	public void writeToParcel(@NonNull Parcel out, int flags) {
		out.writeString(name);
		out.writeByte((byte) (selected ? 1 : 0));
	}

	// endregion
}
