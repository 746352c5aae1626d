/*
 * On construction, switches the app language to English, collects the app's R.string field names
 * by reflection and builds id/value tables from them. idValuesMapper keeps declaration order,
 * while allStringsMatrixSorted is sorted by value. allStringsArray is rewritten into that sorted
 * order of names. The earlier language is stored in configLangCode and is restored only when the
 * caller invokes redoLanguageConfig().
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.adapter.Languages;
import com.solvelin.appsupport.adapter.NotTranslatableWords;
import com.solvelin.appsupport.helper.BaseResources;
import com.zalvotec.debug.D;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class IdValuesMapper {

	private Context context;

	public ArrayList<String> allStringsArray = new ArrayList<String>();

	public String[][] allStringsMatrixSorted;
	public String[][] idValuesMapper;
	
	private String configLangCode;	// restored by redoLanguageConfig()
	
	public IdValuesMapper(Context context) {
		this.context = context;
		doLanguageConfig();
		// This local shadows the field, but getAllStringNamesFromApp fills the field and returns
		// it, so both refer to the same list.
		ArrayList<String> allStringsArray = getAllStringNamesFromApp();
		if (allStringsArray != null) {
			sortAllStringsArray(allStringsArray);
		}
	}

	/**
	 * Do software switch of language to English
	 */
	private void doLanguageConfig() {
		Resources res = context.getResources();
		// Change locale settings in the app.
		configLangCode = Languages.getCurrentLanguage(context);
		Languages.setCurrentLanguage(context, "en");
		res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
	}

	/**
	 * Restore the language that was set before doLanguageConfig()
	 */
	public void redoLanguageConfig() {
		Languages.setCurrentLanguage(context, configLangCode);
		Resources res = context.getResources();
		res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
	}

	/**
	 * Get all string names declared in the app
	 */
	@Nullable
	private ArrayList<String> getAllStringNamesFromApp() {

		Class class_R;
		try {
			// R$string is the nested class of the app's package; if it is not found, null is
			// returned and the constructor skips sorting, which leaves both tables null.
			class_R = Class.forName(context.getPackageName() + ".R$string");
		}
		catch (ClassNotFoundException e) {
			D.e("#### R$string class could not be found. Maybe manifest > package differs from build.gradle > applicationId ?");
			e.printStackTrace();
			return null;
		}

		Field[] class_R_fields = class_R.getFields();
		for (Field f : class_R_fields) {
			String name = f.getName();
			// Names equal to "$change", names starting with "nt_", and names listed by
			// NotTranslatableWords are left out.
			if ("$change".equals(name))
				continue;
			// skip strings marked as not translatable
			if (name.startsWith("nt_"))
				continue;
			if ((new NotTranslatableWords()).dontTranslateArr.contains(name))
				continue;
			allStringsArray.add(name);
		}

		return allStringsArray;
	}

	private String[][] sortAllStringsArray(@NonNull ArrayList<String> allStringsArray) {

		if (allStringsArray == null)
			throw new NullPointerException("invalid allStringsArray=" + allStringsArray);

		// Both tables get one row per name, with the id as a string in column 0 and the value in
		// column 1.
		allStringsMatrixSorted = new String[allStringsArray.size()][2];

		idValuesMapper = new String[allStringsArray.size()][2];

		for (int i = 0; i < allStringsArray.size(); i++) {
			// getIdentifier returns 0 when no string of that name exists in the package.
			int rString = context.getResources().getIdentifier(allStringsArray.get(i), "string", context.getPackageName());
			String stringValue = BaseResources.getOriginalString(context, rString);

			allStringsMatrixSorted[i][0] = String.valueOf(rString);
			allStringsMatrixSorted[i][1] = stringValue;

			idValuesMapper[i][0] = String.valueOf(rString);
			idValuesMapper[i][1] = stringValue;

		}

		Arrays.sort(allStringsMatrixSorted, new Comparator<String[]>() {
			// collator for string[][]
			@Override
			public int compare(final String[] a, final String[] b) {
				final String s1 = a[1];
				final String s2 = b[1];
				int r;
				// An empty value compares plainly, so it sorts before any non-empty one.
				if (s1.length() == 0 || s2.length() == 0) {
					r = s1.compareTo(s2);
				}
				else {
					// strings starting with a letter go before strings starting with a non-letter
					Boolean n1 = s1.charAt(0) < 'A' || (s1.charAt(0) < 'a' && s1.charAt(0) > 'Z') || s1.charAt(0) > 'z';
					Boolean n2 = s2.charAt(0) < 'A' || (s2.charAt(0) < 'a' && s2.charAt(0) > 'Z') || s2.charAt(0) > 'z';
					// n1 and n2 are true when the first character is outside A–Z and a–z. A value
					// starting with a letter before one that does not gives a negative result, for
					// example 'a' gives 97 - 122 - 1 = -26. The reverse case gives a positive
					// result, and two values of the same class compare case-insensitively.
					if (n1.compareTo(n2) < 0) {
						r = s1.charAt(0) - 'z' - 1;
					}
					else if (n1.compareTo(n2) > 0) {
						r = 'z' - s2.charAt(0) + 1;
					}
					else {
						r = s1.compareToIgnoreCase(s2);
					}
				}
				return r;
			}

		});

		// allStringsArray will have it's entries in sorted order
		for (int i = 0, allStringsArray_size = allStringsArray.size(); i < allStringsArray_size; i++) {
			// Each sorted row's id is parsed back and turned into its entry name, so the list ends
			// up in sorted order.
			allStringsArray.set(i, context.getResources().getResourceEntryName(Integer.parseInt(allStringsMatrixSorted[i][0])));
		}

		return allStringsMatrixSorted;
	}
}
