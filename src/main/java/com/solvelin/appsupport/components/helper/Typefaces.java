package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

/*
 * Cache of loaded typefaces
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static synchronized Typeface get(Context c, String nameOrPath) {
		return get(c.getAssets(), nameOrPath);
	}

	/**
	 * @param nameOrPath This can be just font filename, just font name (without ext), or absolute path
	 */
	public static synchronized Typeface get(AssetManager am, String nameOrPath) {

		if (!cache.containsKey(nameOrPath)) {
			Typeface t;
			final File file = new File(nameOrPath);
			// name given as path
			if (file.isAbsolute()) {
				t = Typeface.createFromFile(nameOrPath);
			}
			// name given
			else {
				String filepath = nameOrPath;

				if (!filepath.startsWith("fonts/"))
					filepath = "fonts/" + nameOrPath;
				if (!filepath.matches("(?i).*\\.(otf|ttf)"))
					filepath += ".ttf";

				t = Typeface.createFromAsset(am, filepath);
			}
			// Set the cached Typeface to the loaded typeface
			cache.put(nameOrPath, t);
		}

		return cache.get(nameOrPath);
	}
}
