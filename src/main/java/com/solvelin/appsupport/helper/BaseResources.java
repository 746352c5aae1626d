package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.solvelin.appsupport.dialogs.TranslationDialogPreference;

/**
 * Implementation of Resources that implements the getText method with stored translation
 */
public class BaseResources extends Resources {

    /**
     * The original resources object, kept in sync on configuration updates
     */
    protected Resources mSuperResources;
    protected Context mContext;

    public BaseResources(AssetManager assets, Resources superResources, Context context) {
        super(assets, superResources.getDisplayMetrics(), superResources.getConfiguration());
        mSuperResources = superResources;
        mContext = context;
    }

    /**
     * Static implementation of Resources.getString, that detect if we are in a customized
     * Resources environment (this class). If so, get the string using the original getText method.
     * Else, just get the string using getString method.
     *
     * @param context Env context
     * @param resId   The resource id to get a string from
     * @return The string from the current Resources instance
     */
    public static String getOriginalString(Context context, int resId) {
        Resources superRes = context.getResources();
        if (superRes instanceof BaseResources) {
            return ((BaseResources)superRes).getText(resId, true).toString();
        }
        return superRes.getString(resId);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return getText(id, false);
    }

    public CharSequence getText(int id, boolean onlyOriginal) throws NotFoundException {
        CharSequence ret;
        if (onlyOriginal) {
            ret = super.getText(id);
        } else {
            String strName = this.getResourceEntryName(id);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String langCode = mSuperResources.getConfiguration().locale.getLanguage();
            String translationKey = TranslationDialogPreference.getKey(langCode, strName);
            String str = preferences.getString(translationKey, "NULL");

            if (str.equals("NULL")) {
                ret = super.getText(id);
            } else {
                ret = str;
            }
        }
        return ret;
    }


    /**
     * Also applies the configuration to the original Resources object.
     */
    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
        if (null != mSuperResources) {
            mSuperResources.updateConfiguration(config, metrics);
        }
    }
}
