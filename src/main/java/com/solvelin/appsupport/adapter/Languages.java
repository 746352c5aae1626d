/*
 * Builds the sorted list of selectable UI languages and answers lookups on it.
 * getSupportedLanguages merges the built-in table with optional extra entries and checks the
 * configured language, falling back to "en" when it is not listed. It then sorts so that the
 * configured language, English and the device language come first, with the rest ordered by
 * English name. The constructor stores that result, and the name, code and title lookups all read
 * it.
 */
package com.solvelin.appsupport.adapter;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

public class Languages {

	/**
	 * Boost scores: lower sorts earlier and ordinary languages score 0. This one is
	 * package-visible so other code can place an entry relative to the configured language.
	 */
	static int SORT_PRIORITY_CONFIG_LANG = -300;
	private static int SORT_PRIORITY_ENGLISH_LANG = -200;
	private static int SORT_PRIORITY_DEVICE_LANG = -100;
	private static Language[] BASE_LANGUAGES = {
			new Language("ar", "العربية", "Arabic"),
			new Language("zh", "中国的", "Chinese simplified"),
			new Language("zh-rtw", "中國的", "Chinese traditional"),
			new Language("de", "Deutsch", "German"),
			new Language("en", "English", "English"),
			new Language("es", "Español", "Spanish"),
			new Language("fr", "Français", "French"),
			new Language("in", "Indonesian", "Indonesian"),
			new Language("it", "Italiano", "Italian"),
			new Language("ja", "日本の", "Japanese"),
			new Language("ko", "한국의", "Korean"),
			new Language("ms", "Malaysia", "Malaysian"),
			new Language("pt", "Português", "Portuguese"),
			new Language("ro", "Română", "Romanian"),
			new Language("ru", "Pусский", "Russian"),
			new Language("th", "ภาษาไทย", "Thai"),
			new Language("tr", "Türk", "Turkish")
	};


	public Languages(Context appContext) {
		langs = getSupportedLanguages(appContext, null);
	}


	// Utility

	public static String getCurrentLanguage(Context appContext) {
		return appContext.getResources().getConfiguration().locale.getLanguage();
	}

	public static void setCurrentLanguage(Context appContext, String langCode) {
		Locale locale = new Locale(langCode);
		Configuration config = appContext.getResources().getConfiguration();
		config.locale = locale;
	}

	static Language[] getSupportedLanguages(Context appContext, final Collection<? extends Language> customLanguages) {
		String configLangCode = getCurrentLanguage(appContext);

		// With extra entries a fresh array is built; without them, the built-in table array itself
		// is what gets sorted and returned.
		Language[] allLangs;
		if (customLanguages == null)
			allLangs = BASE_LANGUAGES;
		else {
			ArrayList<Language> langs = new ArrayList<>(Arrays.asList(BASE_LANGUAGES));
			langs.addAll(customLanguages);

			allLangs = langs.toArray(new Languages.Language[0]);
		}

		// fall back to English when the configured language is not one of ours
		boolean
				isKnownLang = false;
		for (Language lang : allLangs)
			if (lang.code.equals(configLangCode)) {
				isKnownLang = true;
				break;
			}
		if (!isKnownLang)
			configLangCode = "en";
		final String finalConfigLangCode = configLangCode; // for anonymous class

		String deviceLangCode = Locale.getDefault().getLanguage();
		// Example with config "de" and device "fr": de scores -300, en -200, fr -100, all others
		// 0. That gives German, English, French, then Arabic, Chinese simplified and so on by
		// subtitle.
		Arrays.sort(allLangs, new Comparator<Language>() {
			@Override
			public int compare(Language lhs, Language rhs) {
				int
						cmp = getBoostScore(lhs).compareTo(getBoostScore(rhs));
				if (cmp == 0)
					cmp = lhs.subtitle.compareTo(rhs.subtitle);
				return cmp;
			}

			// An entry's own nonzero boost wins over position rules. The config check comes before
			// the English check, so when the config fell back to "en", English gets -300.
			Integer getBoostScore(Language lang) {
				return lang.getSortBoostScore() != 0 ? lang.getSortBoostScore() :
						lang.code.equals(finalConfigLangCode) ? SORT_PRIORITY_CONFIG_LANG :
								lang.code.equals("en") ? SORT_PRIORITY_ENGLISH_LANG :
										lang.code.equals(deviceLangCode) ? SORT_PRIORITY_DEVICE_LANG : 0;
			}
		});

		return allLangs;
	}


	// public

	private Language[] langs;

	/**
	 * Parallel to getLanguagesCodes: index i in both arrays refers to the same sorted entry, shown
	 * as "title (subtitle)".
	 */
	public String[] getLanguagesNames() {
		String[] ret = new String[langs.length];
		for (int a = 0; a < langs.length; a++)
			ret[a] = langs[a].title + " (" + langs[a].subtitle + ")";
		return ret;
	}

	public String[] getLanguagesCodes() {
		String[] ret = new String[langs.length];
		for (int a = 0; a < langs.length; a++)
			ret[a] = langs[a].code;
		return ret;
	}

	/**
	 * Matches codes case-insensitively and returns the native title, or the given code unchanged
	 * when nothing matches.
	 */
	public String getLanguageNameByCode(String code) {
		for (Language el : langs)
			if (el.code.equalsIgnoreCase(code)) {
				code = el.title;
				break;
			}
		return code;
	}


	// <editor-fold desc="_classes">


	public static class Language {
		public String code, title, subtitle;


		public Language(String code, String title, String subtitle) {
			this.code = code;
			this.title = title;
			this.subtitle = subtitle;
		}

		/**
		 * Zero means no own boost, so the position rules in getSupportedLanguages decide; a
		 * subclass returns a nonzero score to fix its slot.
		 */
		public int getSortBoostScore() {
			return 0;
		}

	}

	// </editor-fold>

}
