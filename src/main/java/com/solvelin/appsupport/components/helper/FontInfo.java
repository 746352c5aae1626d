package com.solvelin.appsupport.components.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvotec.helpers.Str;

/**
 * Stores info about a font
 */
public class FontInfo {

	protected AssetManager am;

	protected String  name;

	protected Typeface typefaceNormal = null;
	protected boolean  isDeviceFont   = false;
	protected String   filepath; // path to the font file

	public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull Typeface typefaceNormal, boolean isDeviceFont) {
		this.am = am;
		this.name = name;
		this.typefaceNormal = typefaceNormal;
		this.isDeviceFont = isDeviceFont;
	}

	public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull String filepath) {
		this.am = am;
		this.name = name;
		this.filepath = filepath;
		this.isDeviceFont = Str.isEmpty(filepath);
	}

	/**
	 * Returns null if the font could not be loaded
	 */
	@Nullable
	public Typeface tryGetTypeface() {
		return tryGetTypeface(Typeface.NORMAL);
	}

	/**
	 * Returns null if the font file could not be loaded; the failure is logged
	 */
	@Nullable
	public Typeface tryGetTypeface(final int style) {
		Typeface typeface;
		// optimization for normal typeface
		if ((style == Typeface.NORMAL) && (typefaceNormal != null)) {
			typeface = typefaceNormal;
		}
		else if (!isDeviceFont) {
			try {
				typeface = Typeface.create(Typefaces.get(am, filepath), style);
			}
			catch (RuntimeException e) {
				e.printStackTrace();
				typeface = null;
			}
		}
		// is device font
		else
			typeface = Typeface.create(name, style);

		return typeface;
	}
	
	@NonNull
	public String getName() {
		return name;
	}

	public boolean isDeviceFont() {
		return isDeviceFont;
	}
}
