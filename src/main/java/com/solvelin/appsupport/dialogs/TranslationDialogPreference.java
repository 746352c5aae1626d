/*
 * A settings dialog in which the user edits translations of the app's strings for the current
 * language and saves them as user overrides. onCreateDialogView builds one LanguageItem per
 * string, holding its English text, its current foreign text and whether a stored override exists,
 * and keeps a snapshot of the foreign values. On OK with changes, saveChanges writes or removes
 * overrides under ut_ keys, the changed items go to a TranslationSubmitTask, and the activity's
 * translation version is bumped with an offer to restart. Cancelling with changes asks for
 * confirmation and then saves and applies without submitting.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.Languages;
import com.solvelin.appsupport.adapter.TranslationAdapter;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.adapter.worker.TranslationSubmitTask;
import com.solvelin.appsupport.components.helper.IdValuesMapper;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.BaseResources;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.debug.D;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class TranslationDialogPreference extends DialogPreference implements DialogInterface.OnCancelListener
{

    View view;
    LanguageItem[] languageItems;
    /**
     * Rows of [resource id as text, English text] from IdValuesMapper; when it is null, no items
     * are filled in.
     */
    String[][] allStringsMatrixSorted;
    /**
     * Foreign text of each row when the dialog view was built, used by saveChanges to detect
     * edits.
     */
    String[] lastTranslationWordsArray;
    BaseActivity activity;
    TranslationAdapter languageAdapter;
    String configLangCode;

    public TranslationDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be a BaseActivity, because the version counter, restart request and
        // reload all go through it.
        this.activity = (BaseActivity) context;
        setDialogLayoutResource(R.layout.translate_dialog);
        setPositiveButtonText(R.string.Ok);
        setNegativeButtonText(R.string.Cancel);
        setDialogIcon(null);
        // Not persistent: values are written under their own ut_ keys in saveChanges, not under
        // this preference's key.
        setPersistent(false);
    }

    /**
     * Language code plus the items whose text now differs from the original, handed to the submit
     * task.
     */
    public static class Changes
    {
        public ArrayList<LanguageItem> items = new ArrayList<LanguageItem>();
        public String langCode;

        public Changes(String langCode)
        {
            this.langCode = langCode;
        }
    }

    // preference key of a user translation: ut_<language>_<string name>
    public static String getKey(String languageCode, String stringName)
    {
        // E.g. getKey("de", "app_title") gives "ut_de_app_title".
        return "ut_" + languageCode + "_" + stringName;
    }

    @Override
    protected View onCreateDialogView()
    {
        View view = super.onCreateDialogView();

        ListView list = (ListView) view.findViewById(R.id.language_strings);
        Context context = getContext();
        Resources res = context.getResources();

        configLangCode = Languages.getCurrentLanguage(context);

        IdValuesMapper mapper = new IdValuesMapper(context);

        ArrayList<String> allStringsArray =
                mapper.allStringsArray;
        allStringsMatrixSorted =
                mapper.allStringsMatrixSorted;
        languageItems = new LanguageItem[allStringsArray.size()];
        lastTranslationWordsArray = new String[allStringsArray.size()];

        if (allStringsMatrixSorted != null)
        {
            for (int i = 0; i < allStringsMatrixSorted.length; i++)
            {
                languageItems[i] = new LanguageItem(allStringsArray.get(i));
                // Column 0 is parsed as the resource id, and column 1 is the English text.
                languageItems[i].setEnglishString(allStringsMatrixSorted[i][1]);
                languageItems[i].setId(Integer.parseInt(allStringsMatrixSorted[i][0]));
            }
        }
        // The foreign values below are read from the same resource ids only after this call.
        mapper.redoLanguageConfig();

        if (allStringsMatrixSorted != null)
        {
            for (int i = 0; i < allStringsMatrixSorted.length; i++)
            {
                String foreignWord = getContext().getString(Integer.parseInt(allStringsMatrixSorted[i][0]));
                languageItems[i].setForeignString(foreignWord);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                String stringInPrefs = prefs.getString(
                        getKey(configLangCode,
                                res.getResourceEntryName(Integer.parseInt(allStringsMatrixSorted[i][0]))),
                        "NULL");
                // "NULL" is the default when no override is stored, so any stored value marks the
                // item as translated.
                if ("NULL".equals(stringInPrefs))
                    languageItems[i].setTranslated(false);
                else
                    languageItems[i].setTranslated(true);
                // Both copies record the text at open time; isAtLeastOneChange and saveChanges
                // compare against them.
                lastTranslationWordsArray[i] = foreignWord;
                languageItems[i].setValueBeforeChange(foreignWord);
            }
        }
        languageAdapter = new TranslationAdapter(context, R.layout.translation_schema, languageItems);
        list.setAdapter(languageAdapter);
        list.setItemsCanFocus(true);
        // Posted, so that hiding the keyboard runs after the view is attached.
        view.post(new Runnable()
        {
            public void run()
            {
                AH.hideKeyboard(context, view);
            }
        });
        this.view = view;

        return view;
    }

    @Override
    protected void showDialog(Bundle state)
    {
        super.showDialog(state);

        int color = Color.BLACK;
        // Copies the platform alert title's text colour to the column headers, falling back to
        // black when that title view is not found.
        int titleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView) getDialog().getWindow().findViewById(titleId);
        if (title != null)
            color = title.getCurrentTextColor();

        TextView toLangColName = (TextView) view.findViewById(R.id.to_language_column_name);
        toLangColName.setText("ENGLISH");
        toLangColName.setTextColor(color);

        TextView fromLangColName = (TextView) view.findViewById(R.id.from_language_column_name);

        Languages languages = new Languages(getContext());
        // The header shows the current language's name in upper case.
        fromLangColName.setText(languages.getLanguageNameByCode(configLangCode).toUpperCase());
        fromLangColName.setTextColor(color);
    }

    @Override
    protected void onDialogClosed(boolean ok)
    {
        D.w("closed");
        // Saving, submitting and applying happen only for the positive button and when at least
        // one difference exists.
        if (ok && isAtLeastOneChange())
        {
            Changes changes = saveChanges();
            new TranslationSubmitTask(getContext()).execute(changes);
            applyTranslationChangesToActivity();
        }
    }

    protected void applyTranslationChangesToActivity()
    {
        // The counter is kept both in memory and in settings under user_translation_version.
        activity.currentUserTranslationVersion++;
        AH.setSetting(activity, "user_translation_version",
                activity.currentUserTranslationVersion);

        // ask to restart the activity so the changes are applied
        activity.requestRestartActivityPermission(new Runnable1<Boolean>()
        {
            @Override
            public void run(Boolean accepted)
            {
                if (accepted)
                    activity.reload();
            }
        });

    }

    public boolean isAtLeastOneChange()
    {
        if (allStringsMatrixSorted != null)
        {
            for (int i = 0; i < allStringsMatrixSorted.length; i++)
            {
                LanguageItem item = languageItems[i];
                String strOrig = BaseResources.getOriginalString(getContext(), item.id);
                // An item counts if its text differs from the original resource or from its text
                // at open time, so a string that already has an override also returns true.
                if (!strOrig.equals(item.foreignString) ||
                        !item.valueBeforeChange.equals(item.foreignString))
                    return true;
            }
        }
        return false;
    }

    public Changes saveChanges()
    {
        Changes changes = new Changes(configLangCode);
        // The label lets the placeholder check skip the whole item, including the preference
        // writes below.
        l1:
        for (int i = 0; i < allStringsMatrixSorted.length; i++)
        {
            LanguageItem item = languageItems[i];
            String strOrig = BaseResources.getOriginalString(getContext(), item.id);


            if (!strOrig.equals(item.foreignString))
            {
                // skip translations missing a %1$s placeholder of the original
                String strNew = item.foreignString;
                // Each pass cuts both strings after their first %1$s, and the item is skipped as
                // soon as the original still has one and the new text does not; e.g. with original
                // "A %1$s B %1$s" and new "X %1$s", one pass leaves " B %1$s" and "", so the item
                // is skipped.
                while (strOrig.contains("%1$s"))
                {
                    if (!strNew.contains("%1$s"))
                        continue l1;
                    int indexOrig = strOrig.indexOf("%1$s");
                    int indexNew = strNew.indexOf("%1$s");
                    strOrig = strOrig.substring(indexOrig + "%1$s".length());
                    strNew = strNew.substring(indexNew + "%1$s".length());
                }
                changes.items.add(item);
            }


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            SharedPreferences.Editor editor = prefs.edit();
            String key = getKey(configLangCode, item.valueName);

            // Text equal to the original drops an existing override. Otherwise a text edited since
            // opening is stored, or removed if it was emptied; untouched items write nothing.
            if (strOrig.equals(item.foreignString) &&
                    !prefs.getString(key, "NULL").equals("NULL"))
            {
                editor.remove(key);
                // commit writes synchronously before the next item is handled.
                editor.commit();
            }
            else if (!lastTranslationWordsArray[i].equals(item.foreignString))
            {
                if (item.foreignString.equals(""))
                {
                    editor.remove(key);
                    editor.commit();
                }
                else
                {
                    editor.putString(key, item.foreignString);
                    editor.commit();
                }
            }
        }
        return changes;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);
        // Registering this object as the cancel listener routes dialog cancels to onCancel below.
        builder.setCancelable(true).setOnCancelListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling with differences asks for confirmation; confirming saves and applies the
        // changes, but starts no submit task.
        if (isAtLeastOneChange())
            DialogConfirm.show(getContext(), getContext().getString(R.string.translation_dialog_title),
                    getContext().getString(R.string.translation_dialog_text),
                    new Runnable()
                    {
                        public void run()
                        {
                            saveChanges();
                            applyTranslationChangesToActivity();
                        }
                    });
    }

    @Override
    public PreferenceManager getPreferenceManager()
    {
        PreferenceManager pm = super.getPreferenceManager();
        // When no manager is attached, one is created through PreferenceManager's (Activity, int)
        // constructor via reflection; any failure is rethrown as an unchecked exception.
        if (pm == null)
        {
            try
            {
                Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
                c.setAccessible(true);
                pm = c.newInstance(activity, 0);
            }
            catch (Throwable e)
            {
                throw new RuntimeException(e);
            }
        }
        return pm;
    }

}
