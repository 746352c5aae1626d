/*
 * Paired write and read helpers for Parcel. Except for the boolean pair, each generic writer puts
 * the value's Class first as a Serializable, or null for a null value, and writes the value only
 * after it. The matching reader then uses that class's loader for readParcelable, readValue or
 * readList. A Parcel is read sequentially, so every read must be called in the same order as its
 * write.
 */
package com.solvelin.appsupport.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class ParcelHelper {
	public static void writeBool(@NonNull Parcel out, boolean value) {
		out.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBool(@NonNull Parcel in) {
		// Any non-zero byte reads as true.
		return in.readByte() != 0;
	}

	public static void writeGenericParcelable(@NonNull Parcel out, @Nullable Parcelable obj) {
		out.writeSerializable(obj != null ? obj.getClass() : null);
		// A null object writes only the null class marker. readGenericParcelable turns that marker
		// back into null without reading anything further.
		if(obj != null)
			out.writeParcelable(obj, 0);
	}

	/*
	 * Reads a generic parcelable, using the class loader of the class written before it
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	public static <S extends Parcelable> S readGenericParcelable(@NonNull Parcel in) {
		Class<?> cls = (Class<?>) in.readSerializable();
		return cls == null ? null : ((S) in.readParcelable(cls.getClassLoader()));
	}

	public static void writeGenericValue(@NonNull Parcel out, @Nullable Object value) {
		out.writeSerializable(value != null ? value.getClass() : null);
		if(value != null)
			out.writeValue(value);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public static <S> S readGenericValue(@NonNull Parcel in) {
		Class<?> cls = (Class<?>) in.readSerializable();
		return cls == null ? null : ((S) in.readValue(cls.getClassLoader()));
	}

	public static void writeGenericObject(@NonNull Parcel out, @Nullable Object value) {
		out.writeSerializable(value != null ? value.getClass() : null);
		if(value != null)
			out.writeValue(value);
	}

	@Nullable
	public static Object readGenericObject(@NonNull Parcel in) {
		Class<?> cls = (Class<?>) in.readSerializable();
		return cls == null ? null : in.readValue(cls.getClassLoader());
	}

	/**
	 * Writes a generic list, along with the class of its first element,
	 * whose class loader readGenericList() uses when rebuilding it
	 */
	public static void writeGenericList(@NonNull Parcel out, @Nullable List list) {
		if(list == null)
			out.writeInt(-1);
		else {
			out.writeInt(list.size());
			if(list.size() > 0) {
				// Only the first element's class is recorded, and its class loader is used to read
				// every element. An empty list writes just its size.
				out.writeSerializable(list.get(0).getClass());
				out.writeList(list);
			}
		}
	}

	public static void readGenericList(@NonNull Parcel in, @NonNull List list) {
		final int len = in.readInt();
		// A null list (-1) and an empty list (0) both leave the target list untouched, so the
		// caller cannot tell them apart. readList appends the elements to whatever the list
		// already holds.
		if(len != - 1 && len > 0) {
			Class<?> cls = (Class<?>) in.readSerializable();
			in.readList(list, cls.getClassLoader());
		}
	}
}
