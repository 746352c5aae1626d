/*
 * Feeds the sorted language list, plus one extra "edit translation" entry, into a Spinner and
 * reacts to picks. Picking the extra entry opens the translation dialog. Picking a language other
 * than the activity's current one stores its code under "sett_language" in default shared
 * preferences and sends behaviour events. It then reloads the activity only if the activity grants
 * a restart. Either way the spinner goes back to position 0, the top-sorted configured language.
 * The closed spinner shows the fixed text "Language", while drop-down rows show title and
 * subtitle.
 */
package com.solvelin.appsupport.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.dialogs.TranslationDialogPreference;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.RH;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.analytics.A;

import java.util.Collections;

public class LanguagesAdapter extends ArrayAdapter<Languages.Language> {

	private int textViewResourceId;
	protected Context context;
	protected Languages.Language[] items;
	private View editTranslationView;


	private LanguagesAdapter(Context context) {
		this(context, R.layout.language_spinner_item, createItems(context));
	}

	private LanguagesAdapter(Context context, int resource, Languages.Language[] objects) {
		super(context, resource, objects);
		this.context = context;
		textViewResourceId = resource;
		items = objects;
	}


	// <editor-fold desc="_static">


	public static void initLanguageSpinner(final BaseActivity activity, final Spinner languageSpinner) {
		// Captured once, so later picks compare against the language the activity had when the
		// spinner was set up.
		final String currentLangCode = activity.currentLanguage;
		final LanguagesAdapter langs = new LanguagesAdapter(activity);
		languageSpinner.setAdapter(langs);
		//noinspection AnonymousInnerClassMayBeStatic
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Languages.Language newLang;
				// The picked entry comes from the tag that getView put on the selected view; a
				// null view leads to no action.
				if (view != null)
					newLang = (Languages.Language) view.getTag();
				else
					newLang = null;

				if (newLang instanceof EditTranslationItem) {
					TranslationDialogPreference
							tdp = new TranslationDialogPreference(activity, null);
					RH.callMethod(tdp, "showDialog", Bundle.class, null);
					// Returning to the first row keeps the extra entry from staying selected, so
					// it can be picked again.
					languageSpinner.setSelection(0);
				} else if (
						newLang != null &&
								!newLang.code.equals(currentLangCode)
						) {
					safelyLanguageRestartApp(activity, newLang);
					languageSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private static Languages.Language[] createItems(Context context) {
		// The extra entry's boost of -299 places it right after the configured language (-300) and
		// before English (-200).
		return Languages.getSupportedLanguages(context, Collections.singletonList(EditTranslationItem.INSTANCE));
	}


	// </editor-fold>

	// <editor-fold desc="part of initLanguageSpinner (private)">


	private static void safelyLanguageRestartApp(final BaseActivity activity, final Languages.Language newLang) {
		// The choice is saved before asking, so it stays stored even if the restart is refused.
		saveLanguage(activity, newLang, false);
		//noinspection AnonymousInnerClass
		activity.requestRestartActivityPermission(new Runnable1<Boolean>() {
			@Override
			public void run(Boolean canRestart) {
				if (canRestart) {
					activity.reload();
				}
			}
		});
	}


	// </editor-fold>

	// <editor-fold desc="part of initLanguageSpinner (private)">


	private static Languages.Language saveLanguage(Activity activity, final Languages.Language newLang, boolean withConfirmation) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("sett_language", newLang.code).apply();
		// Writing the preference does not change the resource configuration, so this still names
		// the old language for the event.
		String configLangCode = activity.getResources().getConfiguration().locale.getLanguage();
		A.sendBehaviorEvent("language change", withConfirmation ? "with confirmation" : "without confirmation");
		A.sendBehaviorEvent("language code changes", configLangCode + " to " + newLang.code);
		return newLang;
	}


	// </editor-fold>

	// <editor-fold desc="adapter (other)">


	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Languages.Language getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The closed spinner always shows the fixed label; the tag carries the item so the selection
	 * listener can read it.
	 */
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if (convertView == null)
			convertView = new TextView(context);

		((TextView) convertView).setText("Language");
		convertView.setTag(items[position]);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		Languages.Language item = items[position];

		View view;
		// The extra entry keeps one cached view with its own colours and height. Ordinary rows
		// never reuse that view, and the extra entry never reuses an ordinary row's view, so
		// colours don't carry over between them.
		if (item == EditTranslationItem.INSTANCE && editTranslationView != null)
			view = editTranslationView;
		else if (item != EditTranslationItem.INSTANCE && convertView != null && convertView != editTranslationView)
			view = convertView;
		else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(textViewResourceId, parent, false);
		}
		// Every row starts at full size; the extra entry overrides this below with a wrap-content
		// height.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		TextView
				title = (TextView) view.findViewById(R.id.title),
				subtitle = (TextView) view.findViewById(R.id.subtitle);

		if (item == EditTranslationItem.INSTANCE) {
			title.setText(context.getText(R.string.translation_preference_title));
			subtitle.setText("Edit translation");

			view.setBackgroundColor(AH.getColorFromThemeAttr(context, R.attr.colorPrimary));
			title.setTextColor(AH.getColorFromThemeAttr(context, R.attr.colorTextDark));
			subtitle.setTextColor(AH.getColorFromThemeAttr(context, R.attr.colorTextDark));

			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			editTranslationView = view;
		} else {
			title.setText(item.title);
			subtitle.setText(item.subtitle);
		}

		return view;
	}


	// </editor-fold>


	// <editor-fold desc="_classes">


	private static class EditTranslationItem extends Languages.Language {
		static EditTranslationItem INSTANCE = new EditTranslationItem();


		EditTranslationItem() {
			// Title and subtitle are null; getDropDownView supplies this entry's text instead of
			// reading them.
			super("x-translation", null, null);
		}

		@Override
		public int getSortBoostScore() {
			// -299 sorts just after the configured language's -300.
			return Languages.SORT_PRIORITY_CONFIG_LANG + 1;
		}
	}


	// </editor-fold>

}
