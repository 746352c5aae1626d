/*
 * The application base of the apps built on this library. It loads the settings that the
 * activities read (theme, language, ads, what's new, in-app purchases) and keeps the application
 * state object S, which survives restarts of the app in a file under getPersistDir().
 */
package com.solvelin.appsupport.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.javax.genericclasses.GenericClasses;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseApplicationState;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.AdManager;
import com.zalvotec.debug.D;

import java.io.File;
import java.util.Locale;

/**
 * Subclasses bind S to a concrete state class with a no-argument constructor, because a new state
 * is built by resolving this type argument at runtime.
 */
public abstract class BaseApplication<S extends BaseApplicationState> extends Application {
    private static final String STATE_FILE_NAME = "app_state.bin";
    private static final String PERSIST_UNIQUE_ID_KEY = "persist_unique_id";

    /** Theme name (e.g. "Material.Red") and its style id; set once the themes are known. */
    public String settTheme;
    public int settThemeResid;
    /** Language code for new Locale(settLanguage). */
    public String settLanguage;
    public boolean settShowAds;
    /** "banner" shows a banner; other values show interstitials. Never null. */
    public String settAdType;
    /** The versionCode whose what's-new dialog the user has seen. */
    public int settWhatsNewOn;
    /** No setting switches analytics off; an app may clear this before its activities start. */
    public boolean settEnableAnalytics = true;
    public boolean settInAppPurchases;

    private S state;

    @Override
    public void onCreate() {
        super.onCreate();
        loadSettings();
    }

    /**
     * Reads the settings from the default preferences. The theme is read once the first activity
     * has prepared the list of themes (AH.prepareActivity), which happens before its own
     * loadSettings.
     */
    public void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(ThemeInfo.themes.size() > 0) {
            settTheme = AH.getTheme(this, prefs);
            settThemeResid = AH.getThemeResId(this, settTheme);
        }
        settLanguage = prefs.getString("sett_language", Locale.getDefault().getLanguage());
        settShowAds = AdManager.initialiseShowAds(this);
        settAdType = prefs.getString("sett_ad_type", "banner");
        settWhatsNewOn = prefs.getInt("whatsnew_on", 0);
        settInAppPurchases = "true".equals(getString(R.string.in_app_purchases));
    }

    /** Puts the application's resources in the language of settLanguage. */
    public void updateConfigurationLanguage() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(settLanguage);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /** The state, read from its file on first use when the app persisted one, or else new. */
    @NonNull
    public synchronized S getState() {
        if(state == null) {
            File stateFile = getStateFile();
            if(stateFile.exists())
                try {
                    state = BaseApplicationState.readStateFromFile(stateFile);
                } catch(RuntimeException e) {
                    D.e("Application state not read from " + stateFile + ": " + e);
                }
            if(state == null)
                state = newState();
        }
        return state;
    }

    public synchronized void persistState() {
        BaseApplicationState.writeStateToFile(getState(), getStateFile());
    }

    /** Drops the state, in memory and in its file, for a new one. */
    public synchronized void resetState() {
        getStateFile().delete();
        state = newState();
    }

    public File getPersistDir() {
        return new File(getFilesDir(), "persist");
    }

    /** A number not handed out before by this installation, for names of persisted files. */
    public synchronized int getNextPersistUniqueId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int id = prefs.getInt(PERSIST_UNIQUE_ID_KEY, 0) + 1;
        prefs.edit().putInt(PERSIST_UNIQUE_ID_KEY, id).commit();
        return id;
    }

    private File getStateFile() {
        return new File(getPersistDir(), STATE_FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private S newState() {
        try {
            return (S)GenericClasses.resolveRawArguments(BaseApplication.class, this)[0].newInstance();
        } catch(InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
