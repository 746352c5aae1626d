/*
 * Builds the settings screen from the shared settings XML and keeps its titles translatable by
 * string id rather than by text. onCreate inflates the XML twice: first under English, to map each
 * preference title to a string id, then under the configured language. It pairs the two walks by
 * position so setTitles can re-read every title from resources. It then lets the host
 * PreferenceBaseActivity add its own setup, wires the theme, language, ad, store-link, bug-report
 * and about entries, and prunes the ad entries by in-app billing state. While resumed, the host
 * activity listens for shared preference changes.
 */
package com.solvelin.appsupport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.Languages;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.helper.IdValuesMapper;
import com.solvelin.appsupport.dialogs.DialogBugReportFragment;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.ARH;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.Locale;

public class BasePreferenceFragment
    extends PreferenceFragment
{
    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException.
     */
    PreferenceBaseActivity activity;
    Context context;

    /**
     * Filled by the English walk in onCreate; each entry holds a title string id or -1, and after
     * pairing, the preference from the second inflation.
     */
    ArrayList<PreferenceParameters> prefArrEN = new ArrayList<PreferenceParameters>();
    /**
     * Filled by the localized walk with ids of -1; only its preferences are used, copied into
     * prefArrEN by index.
     */
    ArrayList<PreferenceParameters> prefArrNewLang = new ArrayList<PreferenceParameters>();

    public class RequestExtra
    {
        public static final String THEME_CHANGED = "THEME_CHANGED";
        public static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (PreferenceBaseActivity)activity;
        context = activity;
    }

    SharedPreferences sPrefs;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Resources res = context.getResources();
        // Remember the configured language so it can be restored after the English pass.
        String configLangCode = Languages.getCurrentLanguage(context);
        // Switching to English and pushing the configuration makes addPreferencesFromResource
        // resolve titles in English, which findStringId compares against the mapper's title
        // column.
        Languages.setCurrentLanguage(context, "en");
        res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
        //reload language pack in EN
        addPreferencesFromResource(R.xml.settings);

        PreferenceScreen mainPrefScreen = getPreferenceScreen();
        // The mapper is built on the first findStringId call, which happens here while English is
        // active.
        iterate(mainPrefScreen, prefArrEN, false);


        // Restore the configured language and rebuild the tree so the screen shows localized
        // preferences; removeAll discards the English instances.
        Languages.setCurrentLanguage(context, configLangCode);
        res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
        mainPrefScreen.removeAll();
        addPreferencesFromResource(R.xml.settings);
        //reload language pack in configuration language

        // iterate trough preferences - reference and set refs for text
        iterate(mainPrefScreen, prefArrNewLang, true);
        // Pairing relies on both inflations of the same XML yielding the same pre-order sequence,
        // so index i names the same preference in both lists; prefArrNewLang must be at least as
        // long as prefArrEN.
        for (int i = 0; i < prefArrEN.size(); i++)
            prefArrEN.get(i).pref = prefArrNewLang.get(i).pref;

        // Titles are now re-read by their recorded ids, this time in the configured language.
        setTitles();

        sPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The host adds its own preference setup before the shared entries below are wired.
        activity.onCreatePrefereces(this, sPrefs);

        /*====================================== Start Custom Pref After Theme ===================================*/
        /*====================================== Custom code ================================================*/

        AH.getTheme(getActivity(), sPrefs);

        CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("show_ads");
        if (cbPref != null)
        {
            // The checkbox mirrors the stored show_ads flag, unchecked when absent; a release
            // string of exactly "Pro" disables it so it cannot be toggled.
            cbPref.setChecked(sPrefs.getBoolean("show_ads", false));
            final String appRelease = context.getResources().getString(R.string.app_release);
            if (appRelease.equals("Pro"))
                cbPref.setEnabled(false);
        }

        // Theme setter ListPref
        final ListPreference listPref = (ListPreference)findPreference("sett_theme");
        if (listPref != null)
        {
            listPref.setEntries(ThemeInfo.themesNames);
            listPref.setEntryValues(ThemeInfo.themesResourceIds);
            // The default theme is set only when nothing is stored, so a saved choice is kept.
            if (!sPrefs.contains("sett_theme"))
                listPref.setValue(ThemeInfo.defaultThemeResourceId);
            // The choice is saved and the settings are re-applied at once; returning true also
            // lets the preference store the new value itself.
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    String newSettValue = (String)newValue;
                    AH.saveSetting(activity, "sett_theme", newSettValue);
                    activity.loadAndApplySettings();
                    return true;
                }
            });
        }

        // Language setter ListPref
        final ListPreference langListPref = (ListPreference)findPreference("sett_language");
        if (langListPref != null)
        {
            Languages languages = new Languages(context);
            langListPref.setEntries(languages.getLanguagesNames());
            langListPref.setEntryValues(languages.getLanguagesCodes());

            langListPref.setDefaultValue(Languages.getCurrentLanguage(context));
            // Same save-then-reapply flow as the theme list.
            langListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    String newSettValue = (String)newValue;
                    AH.saveSetting(activity, "sett_language", newSettValue);
                    activity.loadAndApplySettings();
                    return true;
                }
            });
        }

        /*====================================== End Custom Pref After Theme ===================================*/
        /*====================================== Custom Code ===============================================*/

        // Link about:thanksto
        PreferenceScreen prefScreen = (PreferenceScreen)findPreference("thanksto");
        // Handle download from market pref
        prefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    // Any Throwable raised while opening the store page is shown as a long toast
                    // with its message instead of being propagated.
                    AH.launchMarketUrl(context, activity.getApplicationInfo().packageName);
                }
                catch (Throwable e)
                {
                    Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG)
                        .show();
                }
                return true;
            }
        });

        // Link about:more_applications
        PreferenceScreen prefScreen1 = (PreferenceScreen)findPreference("more_apps");
        // Handle download from market pref

        prefScreen1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    // Opens the developer's store listing, using the escaped developer name
                    // string.
                    AH.launchDeveloperMarketUrl(context, activity.t(
                        R.string.market_developers_name_escaped));
                }
                catch (Throwable e)
                {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
                        .show();
                }
                return true;
            }
        });

        // Link about:report an issue
        PreferenceScreen prefScreen2 = (PreferenceScreen)findPreference("report");
        // Handle report an issue pref
        prefScreen2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                DialogBugReportFragment.show(activity);
                return true;
            }
        });

        //about app dialog
        Preference pref = findPreference("version");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                // PreferenceBaseActivity.onCreateDialog builds the about dialog for this id.
                activity.showDialog(activity.DIALOG_ABOUT_APP);
                return true;
            }
        });

        // Set version and free memory
        try
        {
            String str;
            long freeRAM;
            // Free heap of the runtime, shown only in the extra details below.
            freeRAM = Runtime.getRuntime()
                .freeMemory();
            PackageInfo pi = activity.getPackageManager()
                .getPackageInfo(activity.getApplicationInfo().packageName, 0);
            str = activity.t(R.string.app_title) + " " + getResources().getString(R.string.version) + " " + pi.versionName;
            if (D.on)
            {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                Locale lo = Locale.getDefault();
                str += "\nLang: " + lo.getDisplayLanguage() + " (" + lo.getLanguage() + ")";
                str += ", Ctry: " + lo.getDisplayCountry() + " (" + lo.getCountry() + ")";
                str += ", Screen: " + dm.widthPixels + "x" + dm.heightPixels;
                str += ", Den: " + dm.density;
                str += ", ScrSz: " + ARH.getConfigurationScreenSizeName(context);
                // Bytes become megabytes rounded up to one decimal: 5,500,000 bytes gives
                // 10*5500000/1048576 = 52.45, ceil 53, then /10 = 5.3MB.
                str += ", Free: " + Math.ceil(10.0*freeRAM/1024/1024)/10 + "MB";
                str += ", ApkFl: R" + ARH.getApkResolutionVersion(context);
                str += ", Api: " + android.os.Build.VERSION.SDK_INT;//Level
            }
            pref.setSummary(str);
        }
        catch (Throwable e1)
        {
            // A failed package lookup or string build only leaves the summary unchanged.
            e1.printStackTrace();
        }

        // Handle in-app billing
        final PreferenceCategory generalGroup = (PreferenceCategory)findPreference("sett_group_developer_support");
        final CheckBoxPreference show_ads = (CheckBoxPreference)findPreference("show_ads");
        final ListPreference sett_ad_type = (ListPreference)findPreference("sett_ad_type");
        // The flag resource is compared with the literal text "true"; any other value, including
        // "True", counts as off.
        final boolean settInAppPurchases = getString(R.string.in_app_purchases).equals("true");
        final PreferenceScreen screen_ad_removal = (PreferenceScreen)findPreference("ad_removal");
        // Nothing below runs when the ad_removal screen is absent.
        if (screen_ad_removal != null)
            if (settInAppPurchases)
            {
                // canShowAds yields a Boolean that can be null; null is handled like true, so the
                // purchase entry stays clickable.
                final Boolean advancedAdsIsSupported = InAppBillingHelper.canShowAds(activity);

                if (advancedAdsIsSupported == null || advancedAdsIsSupported)
                {
                    screen_ad_removal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            // The callback given to the purchase flow removes all three ad entries
                            // from the developer-support group.
                            InAppBillingHelper.launchNoAdsPurchaseFlow(activity, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    generalGroup.removePreference(show_ads);
                                    generalGroup.removePreference(sett_ad_type);
                                    generalGroup.removePreference(screen_ad_removal);
                                }
                            });
                            return true;
                        }
                    });
                }
                else
                {
                    // With ads ruled out, the ad toggle, the ad type and the removal entry are
                    // dropped at once.
                    generalGroup.removePreference(show_ads);
                    generalGroup.removePreference(sett_ad_type);
                    generalGroup.removePreference(screen_ad_removal);
                }
            }
            else if (generalGroup != null)
                generalGroup.removePreference(screen_ad_removal);
    }
    // ==============================================================================
    // Auxiliary methods
    // ==============================================================================

    class PreferenceParameters
    {
        /**
         * After pairing, this holds the instance from the localized inflation.
         */
        Preference pref;
        /**
         * String resource id for the title, or -1 when it was not looked up or no title matched.
         */
        int title_resource_id;

        PreferenceParameters(Preference pr, int tr_id)
        {
            pref = pr;
            title_resource_id = tr_id;
        }
    }

    /**
     * Pre-order walk: a category or screen is added before its children, so a group's index
     * precedes those of its descendants. With noId set, no lookup is done and every id stays -1.
     */
    private void iterate(Preference pref, ArrayList<PreferenceParameters> arr, boolean noId)
    {
        int id = -1;

        if (!noId)
            id = findStringId(pref);
        if ((pref instanceof PreferenceCategory) || (pref instanceof PreferenceScreen))
        {
            arr.add(new PreferenceParameters(pref, id));
            PreferenceGroup pGroup = (PreferenceGroup)pref;
            int pCount = pGroup.getPreferenceCount();
            for (int i = 0; i < pCount; i++)
                iterate(pGroup.getPreference(i), arr, noId);
        }
        else
            arr.add(new PreferenceParameters(pref, id));
    }

    /**
     * An entry with id -1 or an unknown id throws NotFoundException; it is caught so the loop
     * continues and that preference keeps its inflated title.
     */
    public void setTitles()
    {
        for (PreferenceParameters elem : prefArrEN)
            try
            {
                String newTitle = context.getResources().getString(elem.title_resource_id);
                elem.pref.setTitle(newTitle);
            }
            catch (Resources.NotFoundException e)
            {
                D.w("Not found exception");
            }
    }

    IdValuesMapper mapper;

    /**
     * Returns the number in column 0 of the first mapper row whose column 1 equals the title,
     * ignoring case. Returns -1 when the title is null, the table is null or nothing matches. The
     * mapper is created once, on the first call, and reused.
     */
    public int findStringId(Preference pref)
    {
        Languages.getCurrentLanguage(context);
        if (mapper == null)
            mapper = new IdValuesMapper(context);
        String title = (String)pref.getTitle();
        if (mapper.idValuesMapper != null)
            for (int i = 0; i < mapper.idValuesMapper.length; i++)
                if (title != null && title.equalsIgnoreCase(mapper.idValuesMapper[i][1]))
                    return Integer.valueOf(mapper.idValuesMapper[i][0]);
        return -1;
    }

    // ==============================================================================
    // Lifecycle callbacks
    // ==============================================================================

    @Override
    public void onResume()
    {
        // Registering here and unregistering in onPause keeps change callbacks off while the
        // fragment is in the background; the two calls must stay paired.
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(activity);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(activity);
    }
}
