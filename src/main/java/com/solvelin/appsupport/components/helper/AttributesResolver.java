/*
 * Reads values from Android themes and XML attribute sets. Single-attribute getters read one
 * attribute from a theme, either through a one-element TypedArray that is recycled afterwards or
 * through resolveAttribute. The FromIndex variants follow a chain of attributes: every element
 * except the last names a theme resource, and AH.getTheme switches to that theme before the next
 * read. getString and getInt go through getTypedValue and resolve, which follow reference values
 * until a concrete value or a failed lookup. resolveAttrResourceId follows attr indirections until
 * it reaches a drawable id.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

/**
 * Helper for attrs XML theme inheritance
 */
public class AttributesResolver {

	// Get
	/**
	 * Get theme (global) attr resId
	 */
	public static int getThemeResId(final Context ct, final Resources.Theme theme, final int attr) {
		int result;
		// The array holds only the requested attr, so index 0 is that attr; the default 0 marks an
		// unset or non-reference value and leads to the Error below.
		TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		result = a.getResourceId(0, 0);
		// Recycled before the check, so the TypedArray is returned whether or not the Error is
		// thrown.
		a.recycle();
		if (result == 0)
			throw new Error("Attribute with id " + attr + " [0x" + Integer.toHexString(attr) + "] not set or is not a resourceId (search in android.R.attr; or R.attr;)");
		return result;
	}

	/**
	 * Get theme (global) attr color
	 */
	public static int getThemeColor(final Context ct, final Resources.Theme theme, final int attr) {
		int result;
		TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		// An unset attr yields 0 without any error, so callers cannot tell it apart from a color
		// whose int value is 0.
		result = a.getColor(0, 0);
		a.recycle();
		return result;
	}

	/**
	 * Get theme (global) attr
	 */
	public static TypedValue getThemeTypedValue(final Context ct, final Resources.Theme theme, final int attr) {
		TypedValue result = new TypedValue();
		// resolveRefs is true, so a reference chain in the theme is followed to its final value.
		final boolean retrieved = theme.resolveAttribute(attr, result, true);
		if (!retrieved) {
			// Debug
			theme.dump(1, "TAG", "###");
			// The hex id is padded to 8 digits, for example 0x7f01 is shown as 00007f01.
			throw new Error("Attribute with id " + attr + " [0x" + AH.padLeft(Integer.toHexString(attr), 8, "0") + "] not set (search in android.R.attr; or R.attr;)");
		}
		return result;
	}

	/**
	 * Get theme (global) attr ColorStateList
	 */
	public static ColorStateList getThemeColorStateList(final Context ct, final Resources.Theme theme, final int attr) {
		ColorStateList result;
		TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		// getColorStateList returns null when the attribute is not defined, and this method passes
		// that null on.
		result = a.getColorStateList(0);
		a.recycle();
		return result;
	}

	/**
	 * Get theme (global) attr dimension
	 */
	public static float getThemeDimension(final Context ct, final Resources.Theme theme, final int attr) {
		float result;
		TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		// Returns the dimension already converted to pixels for the theme's display metrics; 0f if
		// unset.
		result = a.getDimension(0, 0f);
		a.recycle();
		return result;
	}


	/**
	 * Get theme (global) attr float
	 */
	public static float getThemeFloat(final Context ct, final Resources.Theme theme, final int attr) {
		float result;
		TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		result = a.getFloat(0, 0f);
		a.recycle();
		return result;
	}

	/**
	 * Get theme (global) attr text
	 */
	public static String getThemeText(final Context ct, final Resources.Theme theme, final int attr) {
		final TypedValue tv = new TypedValue();
		final boolean retrieved = theme.resolveAttribute(attr, tv, true);
		if (!retrieved) {
			// Debug
			theme.dump(1, "TAG", "###");
			throw new Error("Attribute with id " + attr + " [0x" + AH.padLeft(Integer.toHexString(attr), 8, "0") + "] not set (search in android.R.attr; or R.attr;)");
		}
		// If the attribute resolves to a non-string value, tv.string is null and toString throws.
		return tv.string.toString();
	}

	/**
	 * Get the resource id set for the given attr in the attribute set, or -1 if none
	 */
	public static int getTextResId(Context context, AttributeSet attributeSet, int android_attr_text) {

		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.text, typedValue, true);

		int[] resIds = { android_attr_text};
		// Reads the value as written in the XML attribute set; getResourceId gives -1 when that
		// value is literal text rather than a reference, and also when it is absent.
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, resIds);
		int ref = typedArray.getResourceId(0, -1);
		typedArray.recycle();

		return ref;
	}

	/**
	 * When android:text in the XML is a resource reference, sets the text from that id so it is
	 * loaded from resources again; otherwise re-sets the text the view already holds.
	 */
	public static void setActualText(Context context, AttributeSet attributeSet, TextView textView) {
		// Captured before the lookup so that it serves as the fallback text.
		String defaultText = textView.getText().toString();
		int id = getTextResId(context, attributeSet, android.R.attr.text);
		if (id != -1) {
			textView.setText(id);
		}
		else {
			textView.setText(defaultText);
		}
	}


	// get recursive
	/**
	 * Get theme (global) attr resId recursively
	 */
	public static int getThemeResIdFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		// For example, with res_attrs {A, B, C} and index 0, A is read in the starting theme to
		// get theme T1, B is read in T1 to get T2, and C is read in T2; an empty array fails with
		// an index error in the else branch.
		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeResIdFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}

	/**
	 * Get theme (global) attr color recursively
	 */
	public static int getThemeColorFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeColorFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeColor(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}

	/**
	 * Get theme (global) attr ColorStateList recursively
	 */
	public static ColorStateList getThemeColorStateListFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeColorStateListFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeColorStateList(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}

	/**
	 * Get theme (global) attr dimension recursively
	 */
	public static float getThemeDimensionFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeDimensionFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeDimension(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}


	/**
	 * Get theme (global) attr float recursively
	 */
	public static float getThemeFloatFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeFloatFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeFloat(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}

	/**
	 * Get theme (global) attr text recursively
	 */
	public static String getThemeTextFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeTextFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeText(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}

	/**
	 * Get theme (global) attr recursively
	 */
	public static TypedValue getThemeTypedValueFromIndex(final Context ct, final int res_theme, final int[] res_attrs, int attrIndex) {

		if (attrIndex < res_attrs.length - 1) {
			final int parentRes = getThemeResId(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
			return getThemeTypedValueFromIndex(ct, parentRes, res_attrs, attrIndex + 1);
		}
		else
			return getThemeTypedValue(ct, AH.getTheme(ct, res_theme), res_attrs[attrIndex]);
	}


	public static String getString(final Context context, final Resources.Theme theme, final int resId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
		// The value is computed inside try, so the array is recycled after the read even if it
		// throws.
		try {
			return getString(context, a, 0);
		} finally {
			a.recycle();
		}
	}

	public static String getString(final Context context, final TypedArray a, final int index) {
		TypedValue typedValue = getTypedValue(context, a, index);
		// Null when the lookup failed or the resolved value is not a string, for example a color.
		return (typedValue == null || typedValue.string == null) ? null : typedValue.string.toString();
	}

	public static Integer getInt(final Context context, final Resources.Theme theme, final int resId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
		try {
			return getInt(context, a, 0);
		} finally {
			a.recycle();
		}
	}

	public static Integer getInt(final Context context, final TypedArray a, final int index) {
		TypedValue typedValue = getTypedValue(context, a, index);
		// Returns the raw data field without conversion, so a dimension comes back in its packed
		// complex form rather than in pixels.
		return (typedValue == null) ? null : typedValue.data;
	}

	public static TypedValue getTypedValue(final Context context, final TypedArray a, final int index) {
		TypedValue value = null;
		// An empty array leads to null without any read.
		if (a.length() != 0) {
			TypedValue outValue = new TypedValue();
			try {
				a.getValue(index, outValue);
				// References are resolved against the context's theme, not necessarily the theme
				// the TypedArray came from.
				value = resolve(context.getTheme(), outValue);
			}
			catch (Throwable e) {
				D.w("a.length()=" + a.length());
				D.w("index=" + index);
				D.w("this is vendor device error in android.content.res.StringBlock.nativeGetString(): e.getMessage()=" + e.getMessage());
			}
		}

		return value;
	}

	public static TypedValue resolve(final Resources.Theme theme, TypedValue value) {
		// Each pass looks up the referenced id as a theme attribute and overwrites value in place;
		// the loop stops once the type is no longer a reference, or yields null when a lookup
		// fails.
		while (value.type == TypedValue.TYPE_REFERENCE) {
			final boolean retrieved = theme.resolveAttribute(value.resourceId, value, true);
			if (!retrieved) {
				value = null;
				break;
			}
		}

		return value;
	}
	

	/**
	 * Resolves a color attribute given the attribute's resource ID.
	 */
	public static int resolveAttrColor(Context context, int colorAttrResId) {
		// A null context is rejected up front instead of failing later inside
		// obtainStyledAttributes.
		if (context == null) {
			throw new IllegalArgumentException("invalid context=" + context);
		}

		int color = 0;
		// An attr id of 0 returns color 0 without touching the theme.
		if (colorAttrResId != 0) {
			TypedArray a = context.obtainStyledAttributes(new int[]{colorAttrResId});
			color = a.getColor(0, 0);
			a.recycle();
		}
		return color;
	}

	/**
	 * The given resId should have type drawable or attr; attrs are resolved recursively until a drawable (or 0) is reached
	 */
	public static int resolveAttrResourceId(Context context, int resId) {

		// For example, attr X pointing to attr Y pointing to drawable D: the first pass reads X to
		// get Y, the second reads Y to get D, and the third returns D; an unset attr returns 0
		// before 0 would reach getResourceTypeName.
		while (true) {
			String resTypeName = context.getResources().getResourceTypeName(resId);
			if ("drawable".equals(resTypeName))
				return resId;
			else if ("attr".equals(resTypeName)) {
				TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{resId});
				resId = a.getResourceId(0, 0);
				a.recycle();
				if (resId == 0) {
					return resId;
				}
			}
			else
				throw new IllegalArgumentException("Resouce-id given must be of type drawable or attribute");

		}
	}
}
