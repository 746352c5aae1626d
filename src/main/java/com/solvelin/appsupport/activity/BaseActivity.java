/*
 * Provides a generic activity base that wires shared services into the Android lifecycle. onCreate
 * prepares the theme, analytics, the crash handler, ads and a serializable state object, then
 * builds a toolbar-and-drawer layout. Later lifecycle callbacks keep ads, analytics and a delayed
 * session-end timer in step. The state object is restored from a saved bundle or from a reload
 * intent, and it keeps activity-result callbacks alive across recreation; onActivityResult runs
 * those callbacks before billing and subclass handling. Runtime permission requests are queued and
 * shown one at a time, and results are routed back by request id. The remaining methods cover
 * theme-tinted drawable lookup, toasts, info and error dialogs, and wrappers that turn thrown
 * exceptions into reports and toasts.
 */
package com.solvelin.appsupport.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.AnyRes;
import android.support.annotation.AnyThread;
import android.support.annotation.AttrRes;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.exceptions.BaseActivityUncaughtExceptionHandler;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.helper.WidgetMapper;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.solvelin.appsupport.dialogs.DialogBugReportFragment;
import com.solvelin.appsupport.dialogs.DialogConfirmBuilder;
import com.solvelin.appsupport.dialogs.DialogFeedbackFragment;
import com.solvelin.appsupport.dialogs.DialogInfo;
import com.solvelin.appsupport.dialogs.DialogLoading;
import com.solvelin.appsupport.dialogs.DialogWhatsNew;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.BaseResources;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.payment.AdManager;
import com.solvelin.appsupport.payment.AdManagerEventsListener;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable1;
import com.javax.genericclasses.GenericClasses;
import com.zalvotec.ads.AdHelper;
import com.zalvotec.ads.InterstitialAdLoader;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses must bind APP, DF and AS to concrete classes, because the state and drawer fragment
 * are built by resolving these type arguments reflectively at runtime.
 */
public abstract class BaseActivity<APP extends BaseApplication, DF extends BaseDrawerFragment<?>, AS extends BaseActivityState> extends
        AppCompatActivity implements AdManagerEventsListener, InterstitialAdLoader.InterstitialAdEventsListener {
    /**
     * The same key is used for the saved-instance bundle and for the intent extra, so a state
     * written by reload() is found by initState in the new instance.
     */
    public static final String STATE_KEY = "ACTIVITY_STATE";

    public Resources resources;
    public APP app;
    public AdManager adManager;
    public DF fragDrawer;
    public Menu menu;
    public Toolbar menuToolbar;
    /**
     * Set from R.id.container in initContentLayout; it stays null when the layout has no such
     * view, and getContainerView then falls back to the platform content view.
     */
    public ViewGroup rootLayout; // container
    /**
     * Stays null until initState runs in onCreate. onActivityResult, startActivityForResult and
     * onSaveInstanceState all dereference it, so none of them may run before onCreate.
     */
    public AS state = null;

    /**
     * Snapshots taken by loadSettings; loadAndApplySettings compares fresh values against them to
     * decide between applying settings in place and restarting the activity.
     */
    public String currentTheme, currentLanguage;
    public int currentUserTranslationVersion;

    /**
     * False until the first onStart and never reset afterwards; loadSettings applies the theme and
     * locale only while it is still false.
     */
    public boolean initialised = false;
    /**
     * Counter for auto-assigned request codes. It starts well above fixed codes such as
     * RequestCode.SETTINGS and is only incremented while holding the callbacks lock.
     */
    protected int nextAutoRequestId = 20480;
    /**
     * A soft reference, so the last toast can be reclaimed; toast(s, true) reuses it only while
     * the referent is still reachable.
     */
    protected SoftReference<Toast> lastToastRef;
    /**
     * True when the saved orientation differs from the current one. It suppresses the start-up and
     * onStart interstitials after a rotation.
     */
    protected boolean recreatedByScreenOrientationChange = false;
    /**
     * True only in the first onCreate after the "fresh_start" preference is missing; every later
     * onCreate reads false.
     */
    protected boolean isFreshStart = false;
    public static final String ACTION_RELOAD = "com.solvelin.general.action.RELOAD";
    protected long appStartMs;
    protected SharedPreferences _prefs;

    /**
     * Ensures at most one exception dialog at a time; it is set once the dialog is shown and
     * cleared when the user ignores the error or the dialog fails to build.
     */
    private boolean isErrorDialogShown;

    /**
     * Volatile because the main thread and the timer thread both write it: onStop creates the
     * timer, onStart and onDestroy interrupt it, and the timer clears it when it ends.
     */
    protected volatile Thread sessionEndTimer;

    /**
     * Hook whose result is handed to AH.prepareActivity at the very start of onCreate; subclasses
     * override it to supply their own theme list.
     */
    protected Function1<String, Context> getThemesInitialiser() { return ThemeInfo.themesListInitialiser; }

    /**
     * Returns 0 when the attribute id is 0 or the current theme defines no color for it, because
     * getColor falls back to the given default of 0. The TypedArray is recycled, since these
     * arrays are pooled by the platform.
     */
    protected static int _resolveAttrColor(Context context, @AttrRes int tintAttrResId) {
        int color = 0;
        if(tintAttrResId != 0) {
            TypedArray ta = context.obtainStyledAttributes(new int[]{tintAttrResId});
            color = ta.getColor(0, 0);
            ta.recycle();
        }
        return color;
    }

    /**
     * Fixed request codes; SETTINGS is started by openSettings and consumed in
     * processActivityResult.
     */
    public static class RequestCode {
        public static final int SETTINGS = 1000;
    }

    public static class permission {
        /**
         * READ_EXTERNAL_STORAGE exists only from API 16 onward, so older devices request write
         * access alone.
         */
        public static final String[] READ_WRITE_EXTERNAL_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        } : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Deprecated
    public int getAdCode(boolean fs) { return fs ? R.string.ad_fs_code : R.string.ad_code; }



    /**
     * Resolves the string chosen by the deprecated getAdCode and logs it before returning it.
     */
    public String getAdCodeString(boolean fs) {
        String adCode = getString(getAdCode(fs));
        D.d("Ad code: " + adCode);
        return adCode;
    }

    /**
     * True while finish is in progress or once AH reports the activity destroyed; use it to skip
     * UI work that would fail on a dead window.
     */
    public boolean isFinishingOrDestroyed() { return isFinishing() || AH.isKnownDestroyed(this); }




    // Overrides

    @Override @NonNull
    public MenuInflater getMenuInflater() {
        // Builds a new inflater on every call and attaches an icon factory, so menu icons always
        // follow the current theme's tint attributes.
        BaseMenuInflater inflater = new BaseMenuInflater(this);
        inflater.setIconCreator(new BaseMenuInflater.MenuIconFactory() {
            @Nullable @Override
            public Drawable getMenuIcon(@NonNull MenuItem item, boolean isTopMenuItem, @DrawableRes int iconRes) {
                Drawable icon;
                // A resource id of 0 means the item declares no icon, so the factory returns null
                // instead of looking anything up.
                if(iconRes == 0)
                    icon = null;
                else {
                    // Items shown directly on the toolbar take the action tint, while items inside
                    // the overflow dropdown take the dropdown tint.
                    @AttrRes int drawableTintMenuAction = isTopMenuItem? R.attr.drawableTintMenuAction : R.attr.drawableTintMenuDropdown;
                    icon = getDrawable(iconRes, drawableTintMenuAction);
                    // Items that open a submenu get a submenu-decorated icon, except when the icon
                    // is ic_more_vert_black_24dp itself.
                    if(item.hasSubMenu() && iconRes != R.drawable.ic_more_vert_black_24dp)
                        icon = DH.getSubmenuDrawable(BaseActivity.this, icon, drawableTintMenuAction);
                }
                return icon;
            }
        });

        return inflater;
    }

    /**
     * labelRes is 0 when the manifest gives this activity no label of its own. That case, a
     * missing component and a missing string all fall back to R.string.app_title.
     */
    public String getActionbarTitle() {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            int labelRes = activityInfo.labelRes;
            if(labelRes > 0)
                return getResources().getString(labelRes);
        }
        catch(PackageManager.NameNotFoundException | Resources.NotFoundException e){}

        return getString(R.string.app_title);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any resources are touched, because it prepares
        // the activity using the theme initialiser.
        AH.prepareActivity(this, getThemesInitialiser());

        appStartMs = System.currentTimeMillis();
        // Unchecked cast; a ClassCastException is thrown here if the manifest's application class
        // is not an APP.
        app = (APP)getApplication();
        D.activate(this);

        boolean sett_enableanalytics = app.settEnableAnalytics;
        A.contextStart(this, getAnalyticsType(), sett_enableanalytics, false);

        Thread.currentThread().setName("BaseActivityThread");
        // The default handler applies process-wide to every thread that has no handler of its own,
        // so the most recently created activity becomes the one it reports to.
        Thread.UncaughtExceptionHandler defaultExceptionHandler = new BaseActivityUncaughtExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        initAdManager();

        // Must come before the orientation check below, which reads and updates
        // state.screenOrientation.
        initState(savedInstanceState, getIntent());

        // A new state has screenOrientation 0, so the result is false. With a restored value of 1
        // (portrait) and a current value of 2 (landscape) it is true, and the value is then
        // overwritten with 2 for the next recreation.
        recreatedByScreenOrientationChange = state.screenOrientation != 0 && getResources().getConfiguration().orientation != state.screenOrientation;
        state.screenOrientation = getResources().getConfiguration().orientation;

        // The preference defaults to true and is immediately written false. Only the very first
        // onCreate after the preference is cleared therefore sees true.
        isFreshStart = getSettings().getBoolean("fresh_start", true);
        getSettings().edit().putBoolean("fresh_start", false).apply();
        if(isFreshStart)
            A.sendBehaviorEvent("fresh starts", "", 0, 0.01f);

        // Runs before super.onCreate so that setTheme inside loadSettings takes effect before any
        // view is inflated.
        loadSettings();

        super.onCreate(savedInstanceState);

        WidgetMapper.mapViewsGlobally(getLayoutInflater());

	    // Builds the content view, toolbar, tabs and drawer; this needs the theme already applied
	    // and the state already available.
	    initContentLayout();

        // In app purchases
        if(app.settInAppPurchases)
            InAppBillingHelper.startSetup(this);

        // Subclass hook run after layout and billing setup; the default shows the what's-new
        // dialog.
        onCreateFinished();

        // Not shown after a rotation, so turning the device does not trigger another start-up ad.
        if(canShowInstallTimeInterstitialOnStart() && !recreatedByScreenOrientationChange)
            adManager.showInstallTimeInterstitialAdIfAppropriate(this);
    }

    protected A.Type getAnalyticsType() { return A.Type.GOOGLE_ANALYTICS; }

    /**
     * Overriding subclasses must call super to keep the what's-new check.
     */
    protected void onCreateFinished() {
        showWhatsNew();
    }

    protected boolean isFullScreen() { return false; }



    /**
     * Sources are tried in priority order: a saved bundle from system recreation, then a state
     * passed by reload() in the intent, and otherwise a fresh instance of AS.
     */
    protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // retrieve state
        if(savedInstanceState != null)
            state = BaseActivityState.readStateFromBundle(savedInstanceState, STATE_KEY);
        else if(intent != null && intent.hasExtra(STATE_KEY))
            state = BaseActivityState.readStateFromIntent(intent, STATE_KEY);
        else
            try {
                // Index 2 is the AS type argument. newInstance requires an accessible no-argument
                // constructor; reflection failures are rethrown unchecked and abort onCreate.
                state = (AS)_getBaseActivityGenericType(2).newInstance();
            } catch(InstantiationException e) {
                throw new RuntimeException(e);
            } catch(IllegalAccessException e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * setContentView must precede every findViewById. The toolbar is set up before the tabs, and
     * the drawer comes last because it is attached to the layout's drawer container.
     */
    protected void initContentLayout() {
        setContentView(getLayoutId());
        rootLayout = (ViewGroup)findViewById(R.id.container);

        initToolbar();
        initTabLayout();

        if(hasDrawer())
            initDrawerFragment();
    }

    protected void initTabLayout() {}

    /**
     * Fallback for layouts without R.id.container. It uses the first child of the platform content
     * view when that child is a ViewGroup but not a ScrollView, and otherwise the content view
     * itself.
     */
    protected ViewGroup getContainerView() {
        ViewGroup cont = rootLayout;
        if(cont == null) {
            ViewGroup androidContainer = (ViewGroup)findViewById(android.R.id.content); // android.R.id.content is the id of the root container in content layout (without themes wrappers)
            if(androidContainer != null)
            {
                View c0 = androidContainer.getChildAt(0);
                // A missing child makes getChildAt return null, which fails both instanceof tests,
                // so the content view is used.
                if(!(c0 instanceof ScrollView) && c0 instanceof ViewGroup)  // skip over a ScrollView
                    cont = (ViewGroup) c0;
            }
            if(cont == null)
                cont = androidContainer;
        }
        return cont;
    }

    protected void showActionbarIcon() {}

    @Override
    protected void onStart() {
        // Setting this before the first onResume means loadSettings no longer reapplies the theme
        // and locale, and the drawer reopen check in onResume can pass.
        initialised = true;

        A.activityStart(this);

        super.onStart();
        // Returning to the activity within the 30-second window cancels the pending onSessionEnd
        // started by onStop.
        _interruptSessionEndTimer();

        // Runs on every start so the banner is attached to the current ad holder view and
        // refreshed.
        setupAdManager();
    }

    protected LinearLayout getAdHolderView() { return (LinearLayout)findViewById(R.id.adHolder); }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps the low 16 bits, so codes passed down with extra high bits compare equal to the
        // plain codes used by billing and processActivityResult.
        int baseRequestCode = requestCode & 0xffff;

        // check callbacks result first
        StaticRequestCallback reqc;
        // Locks the same object that startActivityForResult locks when it registers callbacks.
        synchronized(state.requestCallbacks) {
            // The callback lookup uses the unmasked code, exactly as it was registered.
            reqc = state.requestCallbacks.get(requestCode);
            if(reqc != null) {
                reqc.onComplete(this, resultCode, data);
                // Removed after it runs, so each callback fires at most once; a matched result
                // goes nowhere else.
                state.requestCallbacks.delete(requestCode);
                return;
            }
        }
        // The result moves along a chain: billing first (only when in-app purchases are enabled),
        // then processActivityResult, and the framework sees it only if neither handles it.
        if(
                (!app.settInAppPurchases || !InAppBillingHelper.handleActivityResult(baseRequestCode, resultCode, data))
                        && !processActivityResult(baseRequestCode, resultCode, data)
                )
            super.onActivityResult(requestCode, resultCode, data);
    }

    /** @return true if the result was handled, false to pass it on */
    public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the settings result as handled so it never reaches the framework; subclasses that
        // override this should return super's result for codes they do not own.
        return requestCode == RequestCode.SETTINGS;
    }

    @Override
    protected void onResume() {
        A.activityResume();
        // The null check on fragDrawer lives inside _canReopenDrawerOnStart, so the drawer is
        // reopened only when it exists and agrees to open.
        if(initialised && _canReopenDrawerOnStart())
            fragDrawer.openDrawer();

        super.onResume();

        adManager.onResume();
        // Runs on every resume, which picks up changes made in the settings screen and may restart
        // the activity when the theme, language or translation changed.
        loadAndApplySettings();
    }

    public void addTopToolbar(@NonNull Toolbar toolbarView) {
        // Height comes from the theme's actionBarSize attribute, so added toolbars match the
        // standard action bar height.
        int toolbarHeight = AH.getCurrentThemeAttrDimensionPixelSize(this, R.attr.actionBarSize);

        ViewGroup parent = getTopToolbarsContainer();
        // In a LinearLayout the toolbar is put first so it sits above existing content; other
        // containers receive it without prepending.
        boolean prepend = parent instanceof LinearLayout;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
        AH.addViewToParent(toolbarView, parent, prepend, lp);
    }

    public void removeTopToolbar(@NonNull Toolbar toolbarView) {
        getTopToolbarsContainer().removeView(toolbarView);
    }

    /**
     * Fails hard when no toolbar can be found or created, because title, navigation and menu setup
     * below all depend on it.
     */
    protected void initToolbar() {
        menuToolbar = getMenuToolbar();
        if(menuToolbar == null)
            throw new Error("invalid menuToolbar=" + menuToolbar);

        // On test devices an untranslated placeholder app title stops start-up, so the title can't
        // reach a release unset.
        if("[App Title]".equals(getString(R.string.app_title)) && D.isTestDevice(this))
            throw new RuntimeException("App title has not been set");

        menuToolbar.setTitle(getActionbarTitle());

        // In full-screen mode the toolbar is pushed down by the status bar height so it is not
        // drawn beneath the status bar.
        if(isFullScreen()) {
            int statusbar = AH.getStatusBarHeight(this);
            Toolbar.MarginLayoutParams lp = (Toolbar.MarginLayoutParams)menuToolbar.getLayoutParams();
            lp.setMargins(0, statusbar, 0, 0);
            menuToolbar.setLayoutParams(lp);
        }

        // Captured once so the click listener keeps the same drawer decision that chose the icon.
        final boolean hasDrawer = hasDrawer();

        if(hasDrawer)
            menuToolbar.setNavigationIcon(DH.getDrawableTintedMenuAction(this, R.drawable.ic_menu_black_24dp));
        else
            menuToolbar.setNavigationIcon(DH.getDrawableTintedMenuAction(this, R.drawable.ic_arrow_back_black_24dp));
        menuToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasDrawer) {
                    // With a drawer the navigation icon toggles it; without one it acts as the
                    // back button, which may show a back interstitial.
                    if(!fragDrawer.isDrawerOpen())
                        fragDrawer.openDrawer();
                    else
                        fragDrawer.closeDrawer();
                }
                else
                    onBackPressed();

            }
        });

        showActionbarIcon();
        // Feeds the toolbar's own menu through onCreateOptionsMenu, so subclasses fill it the same
        // way as an options menu and menu points to it.
        onCreateOptionsMenu(menuToolbar.getMenu());
    }

    /**
     * Prefers a dedicated top toolbar container and otherwise uses the general content container.
     */
    public ViewGroup getTopToolbarsContainer() {
        ViewGroup cont = (ViewGroup)findViewById(R.id.top_toolbar_container);
        if(cont == null)
            cont = getContainerView();
        return cont;
    }

    /**
     * Layouts without R.id.compatToolbar get an inflated toolbar that is added to the top toolbar
     * container.
     */
    protected Toolbar getMenuToolbar() {
        Toolbar toolbarView = (Toolbar)findViewById(R.id.compatToolbar);
        if(toolbarView == null) {
            toolbarView = createToolbar();
            addTopToolbar(toolbarView);
        }
        return toolbarView;
    }

    protected Toolbar createToolbar() {
        Toolbar toolbarView = (Toolbar)getLayoutInflater().inflate(R.layout.toolbar, null);
        // Only a MenuToolbar knows about dark styling; plain toolbars are returned as they are.
        if(toolbarView instanceof MenuToolbar)
            ((MenuToolbar)toolbarView).setIsDarkToolbar(true);
        return toolbarView;
    }

    public boolean canShowSingleTabTitleInActionbar() { return true; }

    /**
     * After recreation the FragmentManager has already restored the drawer fragment into
     * R.id.drawer_layout, so it is reused rather than added a second time.
     */
    protected void initDrawerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existingFrag = fm.findFragmentById(R.id.drawer_layout);
        if(existingFrag != null)
            fragDrawer = (DF)existingFrag;
        else {
            fragDrawer = getNewDrawerFragment();
            // A null from getNewDrawerFragment means nothing is added and fragDrawer stays null.
            if(fragDrawer != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.drawer_layout, fragDrawer, "navigation_drawer");
                ft.commit();
            }
        }
    }

    protected boolean hasDrawer() { return true; }

    @LayoutRes
    protected int getLayoutId() { return hasDrawer() ? R.layout.activity_basic_tab : R.layout.activity_basic; }

    /** Override this to enable custom behaviour. */
    protected boolean _canReopenDrawerOnStart() { return fragDrawer != null && fragDrawer.canOpenDrawerOnAppStart(); }

    protected void initAdManager() {
        // A static field, so this controller is shared by every activity and the last one to run
        // initAdManager sets it.
        AdHelper.progressDialogController = new AdHelper.ProgressDialogController() {
            @Override
            public Dialog show(@NonNull Context context, boolean withProgress){
                return DialogLoading.show(context, withProgress);
            }
        };

        adManager = new AdManager(this, this);
        // Preloads early so an interstitial may be ready by the time onStart or onBackPressed
        // wants to show it.
        adManager.preloadInterstitialAdIfAppropriate();
    }

    public boolean canShowInstallTimeInterstitialOnStart() { return true; }

    protected void setupAdManager() {
        adManager.setBannerAdHolder(getAdHolderView());
        adManager.updateBannerAdWithIAPCheck();
        // The interstitial is shown only if it has already been preloaded, and never after a
        // rotation.
        if(!recreatedByScreenOrientationChange)
            adManager.showInterstitialAdIfPreloaded(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the most recent menu passed in, either the toolbar menu from initToolbar or a
        // framework options menu; it is cleared in onDestroy.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        // Settings is handled here so subclasses only need to add their own items and call super
        // for the rest.
        if(id == R.id.actionSettings) {
            openSettings();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, the real back navigation is deferred until the ad
        // finishes.
        if(!showInterstitialOnBackPressed())
            super.onBackPressed();
    }

    /**
     * @return true if showed and normal activity finish should be skipped, false otherwise
     */
    protected boolean showInterstitialOnBackPressed() {
        // Only activities launched with ACTION_MAIN show a back interstitial; all others go
        // straight back.
        if(Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // This block only collects diagnostics. Any throwable, including one from the ad
            // lookup, is reported as a debug event so the attempt to show the ad still goes ahead.
            try {
                InterstitialAdLoader interstitial = AdHelper.getInterstitial(this, adManager.getInterstitialAdCode());
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null without an active network, and the report
                    // then shows "?".
                    NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                    A.sendAdEvent("interstitial show on back",
                            "stats=" + AdHelper.getInterstitialAdStats(this) + ", interval=" + AdHelper.getInterstitialAdReshowInterval(this)
                                    + ", passed=" + AdHelper.interstitialAdReshowIntervalPassed(this)
                                    + ", state=" + interstitial.getState() + ", errorDesc=" + interstitial._lastErrorDesc + ", preloads=" + interstitial.getPreloadAttempts()
                                    + ", enabled=" + adManager.areInterstitialsPotentiallyEnabled() + ", install=" + adManager.canShowInstallTimeInterstitial()
                                    + ", fresh=" + isFreshStart + ", net=" + (ni != null? ni.getTypeName() + "/" + ni.getDetailedState() : "?")
                            ,
                            0, 1f);
                }
            } catch(Throwable e) {
                A.sendDebugEvent("BaseActivity.showInterstitialOnBackPressed() log error", "e=" + D.getExceptionInfo(e));
            }

            // Returns what showInterstitialAdIfPreloaded returns: true skips super.onBackPressed,
            // and the wrapper below later calls propagateOnBackPressed.
            if(adManager.areInterstitialsPotentiallyEnabled() || adManager.canShowInstallTimeInterstitial())
                return adManager.showInterstitialAdIfPreloaded(new InterstitialAdLoader.InterstitialAdEventsWrapper(this) {
                    @Override
                    public void onInterstitialAdOpened() {
                        super.onInterstitialAdOpened();

                        // Waits 100 ms on a background thread, then posts to the UI thread, where
                        // the dialog must be created.
                        AH.runOnNonUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogLoading.show(BaseActivity.this, false);
                                    }
                                });
                            }
                        }, 100);
                    }

                    @Override
                    public void onInterstitialAdFinished(int statusCode) {
                        super.onInterstitialAdFinished(statusCode);

                        // A shown and closed ad adds a 1000 ms delay before going back; every
                        // other status goes back at once.
                        if(statusCode == InterstitialAdLoader.STATUS_CODE_SHOWN_AND_CLOSED)
                            // delay before going back
                            AH.runOnNonUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    propagateOnBackPressed();
                                }
                            }, 1000);
                        else
                            propagateOnBackPressed();
                    }
                });
        }

        return false;
    }

    /**
     * BaseActivity.super skips this class's onBackPressed so the ad logic does not run again. The
     * call is posted to the UI thread because it can come from the delayed background runnable,
     * and any throwable is only reported.
     */
    private void propagateOnBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseActivity.super.onBackPressed();
                } catch(Throwable e) {
                    A.sendDebugEvent("BaseActivity.propagateOnBackPressed()", "e=" + D.getExceptionInfo(e));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        A.activityPause();

        // The ad manager is paused before the framework's onPause, mirroring onResume, which
        // resumes it after super.
        adManager.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        // State is persisted before super.onStop, while the activity is still fully
        // stopped-but-valid.
        onPersistState();

        super.onStop();

        A.activityStop(this);

        // Only one timer exists at a time. A second onStop while it runs does not restart the
        // 30-second countdown.
        if(sessionEndTimer == null) {
            sessionEndTimer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If not interrupted within 30 seconds, onSessionEnd runs on this timer
                        // thread, not the UI thread.
                        Thread.sleep(30 * 1000);
                        onSessionEnd();
                    } catch(InterruptedException e) {}
                    // Cleared after either outcome so the next onStop can start a new timer; a
                    // newer timer that replaced this one keeps its reference.
                    if(sessionEndTimer == Thread.currentThread())
                        sessionEndTimer = null;
                }
            }, "SessionEndTimerThread");
            sessionEndTimer.start();
        }
    }



    @Override
    protected void onDestroy() {
        A.dispatch();

        // Billing is disposed only when it was set up in onCreate.
        if(app.settInAppPurchases)
            InAppBillingHelper.dispose();
        menu = null;

        if(adManager != null)
            adManager.onDestroyView();

        // The pending timer is cancelled and onSessionEnd runs immediately, because the activity
        // will not live for the full countdown.
        _interruptSessionEndTimer();
        onSessionEnd();

        super.onDestroy();
    }

    /**
     * May run on the timer thread or on the UI thread from onDestroy, so overrides must not assume
     * the UI thread.
     */
    protected void onSessionEnd() {
        // Only fresh-start sessions report how many interstitials were shown, grouped into a
        // readable range.
        if(isFreshStart) {
            A.sendAdEvent("fresh start activity destroy ads shown count",
                    A.getHumanReadableRange(AdHelper.getInterstitialAdsShown(this)),
                    0, 0.01f);
        }
    }

    /**
     * Interrupting wakes the sleeping timer, which then skips onSessionEnd.
     */
    protected void _interruptSessionEndTimer() {
        if(sessionEndTimer != null) {
            sessionEndTimer.interrupt();
            sessionEndTimer = null;
        }
    }

    // Drawer

    protected DF getNewDrawerFragment() {
        try {
            // Index 1 is the DF type argument; it needs an accessible no-argument constructor,
            // otherwise the failure is rethrown unchecked.
            return (DF)_getBaseActivityGenericType(1).newInstance();
        } catch(InstantiationException e) {
            throw new RuntimeException(e);
        } catch(IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * index==0 APP, 1 DF, 2 AS
     */
    private <T> Class<T> _getBaseActivityGenericType(int pos) {
        // Resolves BaseActivity's type arguments against the runtime subclass of this, in
        // declaration order APP, DF, AS; the cast to Class<T> is unchecked.
        return (Class<T>)GenericClasses.resolveRawArguments(BaseActivity.class, this)[pos];
    }

    @Deprecated
    /** use {@link #startActivityForResult(Intent, StaticRequestCallback)} */
    public void startActivityForResult(@NonNull Intent intent, @Nullable final RequestCallback callback) {
        D.w("###### DEPRECATED startActivityForResult() call");
        // RequestCallback extends StaticRequestCallback, so the cast always succeeds and the call
        // goes to the overload below.
        startActivityForResult(intent, (StaticRequestCallback)callback);
    }

    /**
     * Assigns each call its own request code and stores the callback in the state, so the callback
     * survives recreation and onActivityResult can find it.
     */
    public void startActivityForResult(@NonNull Intent intent, @Nullable final StaticRequestCallback callback) {
        int requestCode;
        synchronized(state.requestCallbacks) {
            // The first call uses 20480 and the next 20481; a code is used up even when callback
            // is null.
            requestCode = nextAutoRequestId++;
            if(callback != null)
                state.requestCallbacks.append(requestCode, callback);
        }
        startActivityForResult(intent, requestCode);
    }

    public abstract Class<?> getPreferenceClass();

    public void openSettings() {
        // The result comes back with RequestCode.SETTINGS, which processActivityResult marks as
        // handled; loadAndApplySettings in onResume then picks up the changes.
        startActivityForResult(new Intent(this, getPreferenceClass()), RequestCode.SETTINGS);
    }

    /**
     * Caches the default shared preferences on first use.
     */
    public SharedPreferences getSettings() {
        if(_prefs == null)
            _prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return _prefs;
    }

    // LOAD / APPLY SETTINGS

    public void loadSettings() {
        // The application reloads its settings first, so the snapshots below read current values.
        app.loadSettings();

        currentTheme = app.settTheme;
        currentLanguage = app.settLanguage;
        currentUserTranslationVersion = AH.getSettings(this).getInt("user_translation_version", 0);

        // The theme is applied only before the first onStart, because later setTheme calls would
        // not restyle views already created; later changes go through a restart instead.
        if(!initialised) {
            setTheme(app.settThemeResid); // only at start
            app.updateConfigurationLanguage();
            updateConfigurationLanguage();
        }

        // loadSettings runs in onCreate and again from every onResume, so a fresh-start instance
        // sends this event more than once.
        if(isFreshStart)
            A.sendBehaviorEvent("install", "first run");
    }

    public void updateConfigurationLanguage() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Replaces the configuration's locale with the language setting and pushes it back through
        // updateConfiguration so later string lookups use it.
        conf.locale = new Locale(app.settLanguage);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public void applySettings(boolean adSettingsChanged) {
        // The ad manager is reset only when ad settings changed, but the banner is always
        // refreshed against purchase status.
        if(adSettingsChanged)
            adManager.reset();
        adManager.updateBannerAdWithIAPCheck();
    }

    public void loadAndApplySettings() {
        final String oldTheme = currentTheme;
        final String oldLanguage = currentLanguage;
        final int oldUserTranslationVersion = currentUserTranslationVersion;
        final boolean oldShowAds = app.settShowAds;
        final String oldAdType = app.settAdType;

        loadSettings();

        // The old values are snapshotted before loadSettings so changes can be detected. Example:
        // settShowAds going from true to false marks ads as changed.
        final boolean adChanged = !oldAdType.equals(app.settAdType) || oldShowAds != app.settShowAds;
        // Only theme, language and translation version force a restart. For instance, switching
        // language from "en" to "de" goes through requestRestartActivityPermission, while a change
        // to ad settings alone is applied in place.
        if(oldTheme.equals(currentTheme) && oldLanguage.equals(currentLanguage) && oldUserTranslationVersion == currentUserTranslationVersion)
            applySettings(adChanged);
        else
            requestRestartActivityPermission(new Runnable1<Boolean>() {
                @Override
                public void run(Boolean allowed) {
                    if(allowed)
                        reload();
                    else
                        applySettings(adChanged);
                }
            });
    }

    /**
     * The default persists state and grants at once, so any change that needs a restart reloads
     * immediately; subclasses can override this to ask the user first.
     */
    public void requestRestartActivityPermission(@NonNull Runnable1<Boolean> onConfirmListener) {
        onPersistState();
        onConfirmListener.run(true);
    }

    public void reload() {
        Intent intent = new Intent(this, getClass());
        intent.setAction(ACTION_RELOAD);
        // Puts the current state into the intent so initState in the new instance restores it,
        // since that instance has no saved bundle.
        BaseActivityState.writeStateToIntent(state, intent, STATE_KEY);
        overridePendingTransition(0, 0); // no animation
        // finish comes before startActivity, and together with overridePendingTransition(0, 0) and
        // FLAG_ACTIVITY_NO_ANIMATION the swap happens without a visible transition.
        finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    // Permissions

    static int _onAcceptedPermissionNewId = 1;
    /**
     * Pending requests are keyed by ids from the static counter, which is shared by all instances
     * and only grows. Only one system dialog is outstanding at a time, tracked by
     * _waitingForUserPermission.
     */
    protected SparseArray<PermissionsRequest> _pendingPermissionRequests = new SparseArray<>();
    protected boolean _waitingForUserPermission = false;

    /**
     * grantResults is null when no system dialog was needed and the permissions were treated as
     * granted.
     */
    public interface OnPermissionsGrantedListener {
        void onPermissionsGranted(boolean grantedAll, int[] grantResults);
    }

    /**
     * Non-static inner class, so each pending request holds a reference to its activity.
     */
    public class PermissionsRequest {
        String[] permissions;
        OnPermissionsGrantedListener onPermissionsGrantedListener;

        public PermissionsRequest(String[] permissions, OnPermissionsGrantedListener onPermissionsGrantedListener) {
            this.permissions = permissions;
            this.onPermissionsGrantedListener = onPermissionsGrantedListener;
        }
    }

    public void runWithPermission(String permission, @NonNull OnPermissionsGrantedListener onPermissionsGrantedListener) {
        runWithPermissions(new String[]{permission}, onPermissionsGrantedListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void runWithPermissions(@NonNull String[] permissions, @NonNull OnPermissionsGrantedListener onPermissionsGrantedListener) {
        boolean hasPermissions = true;
        // Before API 23 (M) permissions are granted at install, so the listener is called at once
        // with null results.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = _hasAllPermissions(permissions);
            if(!hasPermissions) {
                // The request is always queued. It is shown right away only if no other dialog is
                // pending; otherwise it waits until the current result arrives.
                int id = _onAcceptedPermissionNewId++;
                _pendingPermissionRequests.put(id, new PermissionsRequest(permissions, onPermissionsGrantedListener));
                if(!_waitingForUserPermission)
                    _requestNextUserPermissions();
                else
                    D.w("waiting for another user permission, request will wait");
                return;
            }
        }

        onPermissionsGrantedListener.onPermissionsGranted(true, null);
    }

    /**
     * Checks every permission without stopping early; a single missing grant makes the result
     * false.
     */
    protected boolean _hasAllPermissions(String[] permissions) {
        boolean hasPermissions = true;

        for(String perm : permissions)
            if(ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                hasPermissions = false;
        return hasPermissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void _requestNextUserPermissions() {
        // SparseArray keeps keys sorted, so keyAt(0) is the smallest id, which is the oldest
        // queued request.
        if(_pendingPermissionRequests.size() > 0) {
            int id = _pendingPermissionRequests.keyAt(0);
            PermissionsRequest permissionRequest = _pendingPermissionRequests.get(id);

            boolean hasPermissions = _hasAllPermissions(permissionRequest.permissions);
            // The permissions may have been granted while the request waited in the queue, in
            // which case it completes without showing a dialog.
            if(!hasPermissions) {
                _waitingForUserPermission = true;
                requestPermissions(permissionRequest.permissions, id);
            }
            else {
                _pendingPermissionRequests.remove(id);
                permissionRequest.onPermissionsGrantedListener.onPermissionsGranted(true, null);
            }
        }
    }

    @Override
    public void finish() {
        // Diagnostics only: the activity still finishes even while a permission dialog is pending.
        if(_waitingForUserPermission) {
            toast("Invalid state: Finish called while waiting for user permission");
            A.sendDebugEvent("BaseActivity.finish() Finish called while waiting for user permission",
                    "trace==" + D.getTrace());
            D.printCallers();
        }

        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        D.w("requestCode=" + requestCode);
        boolean foundPermissionRequested = false;

        // Matches the result to the queued request whose id was passed as the request code.
        for(int i = 0, arraySize = _pendingPermissionRequests.size(); i < arraySize; i++) {
            int id = _pendingPermissionRequests.keyAt(i);
            if(requestCode == id) {
                foundPermissionRequested = true;

                _waitingForUserPermission = false;
                boolean grantedAll = true;
                // An empty results array counts as denied, as does any single non-granted entry;
                // for example, results {granted, denied} give grantedAll false.
                if(grantResults.length > 0) {
                    for(int grantResult : grantResults)
                        if(grantResult != PackageManager.PERMISSION_GRANTED)
                            grantedAll = false;
                }
                else
                    grantedAll = false;

                // The request is removed before its listener runs, and then the next queued
                // request is started.
                PermissionsRequest permissionRequest = _pendingPermissionRequests.get(id);
                _pendingPermissionRequests.remove(id);
                permissionRequest.onPermissionsGrantedListener.onPermissionsGranted(grantedAll, grantResults);

                _requestNextUserPermissions();
                break; // ids are unique, and the queue has changed under the loop
            }
        }

        // A result with no matching queued request is only logged; no listener is called.
        if(!foundPermissionRequested)
            D.w("User permission was requested but not found! requestCode=" + requestCode);
    }

    // Backward compatibility shortcuts

    public Context getActionbarContext() {
        // Valid only after initToolbar; before that menuToolbar is null.
        return menuToolbar.getContext();
    }

    // Drawer

    public void onDrawerItemSelected(int id) {
        // Drawer items share the same settings, more-apps and rating actions; unknown ids are
        // ignored.
        if(id == R.id.actionSettings)
            openSettings();
        else if(id == R.id.more_apps)
            openMoreApps();
        else if(id == R.id.rating_stars_container)
            DialogFeedbackFragment.show(this);
    }

    public boolean isInitialised() { return initialised; }

    public void openMoreApps() {
        try {
            // Any failure to open the store page is shown to the user as an immediate toast
            // instead of being thrown.
            AH.launchDeveloperMarketUrl(this, getString(R.string.market_developers_name_escaped));
        } catch(Throwable e) {
            toast(e.getMessage(), true);
        }
    }

    // Resources

    @Override
    public Resources getResources() {
        // Created lazily on first use, which can happen during framework setup before onCreate.
        // Every lookup in this class then goes through the BaseResources wrapper.
        if(resources == null)
            resources = new BaseResources(super.getAssets(), super.getResources(), getApplicationContext());
        return resources;
    }

    // EXTRAS

    @Deprecated
    public Drawable getDrawableToggled(String name, boolean on, @AttrRes int tintAttrResId) {
        // Builds a suffixed name; for example "flash" with on true looks up "flash_on".
        return _getDrawable(0, name + (on ? "_on" : "_off"), tintAttrResId);
    }

    @Deprecated
    public Drawable getDrawable(String name, @AttrRes int tintAttrResId) { return _getDrawable(0, name, tintAttrResId); }

    /**
     * Picks onResId or offResId and then follows the normal id-based path.
     */
    public Drawable getDrawable(@DrawableRes int onResId, @DrawableRes int offResId, boolean on, @AttrRes int tintAttrResId) {
        return _getDrawable(on ? onResId : offResId, null, tintAttrResId);
    }

    public Drawable getDrawable(@AnyRes int resId, @AttrRes int tintAttrResId) { return _getDrawable(resId, null, tintAttrResId); }

    public Drawable getDrawableTinted(@AnyRes int resId) { return _getDrawable(resId, null, R.attr.drawableTint); }

    public Drawable getDrawableTintedMenuAction(@AnyRes int resId) { return _getDrawable(resId, null, R.attr.drawableTintMenuAction); }

    public Drawable getDrawableTintedMenuDropdown(@AnyRes int resId) { return _getDrawable(resId, null, R.attr.drawableTintMenuDropdown); }

    /**
     * Works either by id, which is resolved through theme attributes to a drawable and its entry
     * name, or by a raw name. Names that DH reports as tintable are loaded and tinted with the
     * color from tintAttrResId; others are loaded by id, or through the name fallback hook.
     */
    protected Drawable _getDrawable(@AnyRes int resId, String drawableName, @AttrRes int tintAttrResId) {
        int drawableResId = 0;
        if(drawableName == null) {
            drawableResId = resolveDrawableResId(resId); // drawable resource id, with themes recursion resolved
            // An id that resolves to no drawable, such as a theme attribute that is not set,
            // yields null with no lookup by name.
            if(drawableResId <= 0)
                return null;
            // else
            drawableName = getResources().getResourceEntryName(drawableResId);
        }

        Drawable result;

        if(DH.isDrawableNameTintable(drawableName)) {
            Drawable source;
            // The id is preferred when known; the name lookup is used only on the name-based path.
            if(drawableResId > 0)
                source = getResourceDrawable(drawableResId);
            else
                source = getResourceDrawable(drawableName);

            // A missing source is reported with a trace and is still passed on to tintDrawable.
            if(source == null)
                A.sendDebugEvent("ContentBaseActivity._getDrawable() null drawable",
                        "trace=" + D.getTrace(0, "com.solvelin.appsupport.") + ", drawableResId=0x" + Integer.toHexString(drawableResId) + ", drawableName=" + drawableName
                );

            // The tint is 0 when tintAttrResId is 0 or the theme defines no such color.
            int tint = _resolveAttrColor(this, tintAttrResId);
            result = DH.tintDrawable(source, tint);
        }
        else
            result = resId > 0 ? getResourceDrawable(resolveDrawableResId(resId)) : _loadDrawableFallback(drawableName, tintAttrResId);

        return result;
    }

    /**
     * Resolve <code>@AnyRes</code> (drawable or attribute(to drawables)) to drawable resource id, appropriately resolving possible themes recursion.
     * @return drawable resource id or <code>0</code>
     */
    public int resolveDrawableResId(@AnyRes int resId) {
        // Follows attribute references until it reaches a drawable. Example: an attr pointing to
        // another attr that points to a drawable takes three passes and returns the drawable's id.
        int drawableResId = 0;
        outerloop:
        do {
            String attrTypeName = getResources().getResourceTypeName(resId);
            switch(attrTypeName) {
                case "drawable":
                    drawableResId = resId;
                    break outerloop;
                case "attr":
                    // The attribute is resolved in the activity's current theme, so the same attr
                    // can give different drawables under different themes.
                    TypedArray attrs = getTheme().obtainStyledAttributes(new int[]{ resId });
                    // An attribute the theme does not set gives 0, which ends the loop and returns
                    // 0.
                    resId = attrs.getResourceId(0, 0);
                    attrs.recycle();
                    break;
                default:
                    // Any other resource type, such as a string or color, is rejected instead of
                    // being returned as a drawable.
                    throw new IllegalArgumentException("Resouce-id given must be of type drawable or attribute");
            }

        } while(resId != 0);

        return drawableResId;
    }

    /**
     * Hook for name-based drawables that are not tintable; by default it is a plain lookup by
     * name.
     */
    protected Drawable _loadDrawableFallback(String drawableName, @AttrRes int tintAttrResId) { return getResourceDrawable(drawableName); }

    public Drawable getResourceDrawable(String name) {
        if(name == null)
            throw new RuntimeException("invalid drawableName=" + name);
        else {
            int resId;
            try {
                // getIdentifier returns 0 for an unknown name, and getResourceDrawable then
                // returns null instead of throwing.
                resId = getResources().getIdentifier(name, "drawable", getPackageName());
            } catch(Throwable e) {
                throw new RuntimeException("Drawable not found: " + name, e);
            }
            return getResourceDrawable(resId);
        }
    }

    /**
     * From API 21 the themed overload is called with a null theme; older devices use the
     * single-argument form. Ids of 0 or below return null.
     */
    public Drawable getResourceDrawable(int resId) {
        if(resId > 0)
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    getResources().getDrawable(resId, null)
                    :
                    getResources().getDrawable(resId);
        else
            return null;
    }


    @SuppressWarnings("deprecation")
    @AnyThread
    public void dialogInfo(@StringRes int titleRID, @StringRes int messageRID) {
        dialogInfo(getString(titleRID), getString(messageRID));
    }

    @AnyThread
    @SuppressWarnings("deprecation")
    public void dialogInfo(@NonNull final CharSequence title, @NonNull final CharSequence message) {
        final Activity c = this;
        // Shows an info dialog with the given title and message and an Ok button; the button text
        // is looked up here.
        DialogInfo.showWithInvertedParams(c, title, message, getString(R.string.Ok));
    }

    @AnyThread
    public void toast(@StringRes int sid) { toast(sid, false); }
    @AnyThread
    public void toast(@NonNull CharSequence s) { toast(s, false); }

    @AnyThread
    public void toastNow(@StringRes int sid) { toast(sid, true); }
    @AnyThread
    public void toastNow(@NonNull CharSequence s) { toast(s, true); }

    @AnyThread
    public void toast(@StringRes int sid, boolean now) { toast(getString(sid), now); }
    @AnyThread
    public void toast(final @NonNull CharSequence s, final boolean now) {
        // The whole body is posted to the UI thread, so toasts can be requested from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast toast = null;
                // With now set, a toast still held by the soft reference has its text replaced so
                // it updates right away instead of queuing behind the old one.
                if(now && lastToastRef != null)
                    if((toast = lastToastRef.get()) != null)
                        toast.setText(s);
                if(toast == null) {
                    // Uses the application context so the toast does not hold on to this activity;
                    // each new toast becomes the one later calls reuse.
                    toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG);
                    lastToastRef = new SoftReference<>(toast);
                }

                toast.show();
            }
        });
    }

    /**
     * Cancels only the most recent toast, and only while the soft reference still holds it.
     */
    public void cancelLastToast() {
        Toast toast = getLastToast();
        if(toast != null)
            toast.cancel();
    }

    @AnyThread @Nullable
    public Toast getLastToast() { return lastToastRef != null ? lastToastRef.get() : null; }

    @AnyThread
    public int px(float dips) {
        // Rounds to the nearest pixel; at density 2.0, 10.3 dips gives 20.6, which rounds to 21.
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dips * scale);
    }

    @AnyThread
    public float dpFromPx(int px) {
        final float scale = getResources().getDisplayMetrics().density;
        // No rounding; at density 2.0, 21 px gives 10.5 dp.
        return px / scale;
    }

    /**
     * Whether this activity is the main entry point of the application.
     */
    public boolean isMainAppActivity() { return false; }

    /**
     * Marks the state as recreated and saves it to the bundle.
     */
    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marked recreated before it is written, so a state restored from this bundle reports
        // recreated true.
        state.recreated = true;
        BaseActivityState.writeStateToBundle(state, outState, STATE_KEY);
    }

    /**
     * Called when the state should be persisted.
     */
    @CallSuper
    public void onPersistState() {
        // Only the activity that reports itself as the main one persists application state; it
        // runs from onStop and before restarts.
        if(isMainAppActivity())
            app.persistState();
    }

    protected void showWhatsNew() {
        try {
            // The installed versionCode is compared with the stored version in app.settWhatsNewOn.
            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            // Example: a stored value of 5 and versionCode 7 shows the dialog; equal values do
            // not.
            if(app.settWhatsNewOn < pi.versionCode)
                DialogWhatsNew.show(this, getWhatsNewInfo());
        } catch(PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so a lookup failure is rethrown as a fatal
            // error.
            throw new RuntimeException(e);
        }
    }

    protected Runnable1<LinearLayout> getWhatsNewInfo() {
        return new Runnable1<LinearLayout>() {
            @Override
            public void run(LinearLayout dlgView) {
                ArrayList<String> infoList = new ArrayList<>();
                setWhatsNewBasicInfo(infoList);

                // Each line becomes its own TextView with 4 dp top padding, added in list order to
                // the dialog's layout.
                for(int i = 0; i < infoList.size(); i++) {
                    String str = infoList.get(i);
                    TextView txt = new TextView(BaseActivity.this);
                    txt.setText(str);
                    txt.setPadding(0, AH.px(BaseActivity.this, 4), 0, 0);
                    dlgView.addView(txt);
                }
            }
        };
    }

    @CallSuper
    protected void setWhatsNewBasicInfo(ArrayList<String> list) {
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            // Overrides must call super so this version line stays first, then add their own
            // lines.
            list.add(getString(R.string.app_title) + ' ' + getString(R.string.has_been_updated_to_version) + ' ' + pi.versionName);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            list.add(getString(R.string.app_title));
        }
    }

    @Override
    public boolean onInterstitialAdBeforeOpened() { return true; }
    @Override
    public void onInterstitialAdOpened() {
        // The one-time setting makes sure only the very first interstitial opened is reported.
        if(AH.setOneTimeSetting(this, "first_ad_opened"))
            A.sendAdEvent("first ad opened", "opened, fresh=" + isFreshStart, 0, 1);
    }
    @Override
    public void onInterstitialAdLeftApplication() {
        A.sendAdEvent("interstitial left app",
                "fresh=" + isFreshStart
                        + ", stats=" + AdHelper.getInterstitialAdStats(this)
        , 0, 1);
    }
    @Override
    public void onInterstitialAdFinished(int statusCode) {
    }
    @Override
    public void onAdShown() {
    }









    // Handling exceptions

    public void runOnNewThreadHandled(@NonNull String name, @NonNull final Runnable runnable) {
        // The work runs on a new thread with the given name; any throwable is turned into a
        // non-critical report and a toast instead of reaching the crash handler.
        Thread pumpThread = new Thread(null,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch(Throwable e) {
                            handleException(e, false);
                        }
                    }
                }, name);
        pumpThread.start();
    }

    /**
     * Posts the work to the UI thread with the same exception handling as runOnNewThreadHandled.
     */
    public void runOnUiThreadHandled(@NonNull final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch(Throwable e) {
                    handleException(e, false);
                }
            }
        });
    }

    /**
     * Runs the work synchronously on the calling thread and catches anything it throws.
     */
    public void runHandled(@NonNull Runnable runnable) {
        try {
            runnable.run();
        } catch(Throwable e) {
            handleException(e, false);
        }
    }

    /**
     * Reports the exception and prints its stack trace, then shows a toast; since toast posts to
     * the UI thread, this can be called from any thread.
     */
    public void handleException(@NonNull Throwable exception, boolean critical) {
        A.sendException(exception.getMessage(), critical);
        exception.printStackTrace();
        String errMsg = exception.getMessage();
        // Messages that are null, empty or the text "null" are replaced by the class name; a bare
        // NullPointerException shows "Error: NullPointerException".
        if(errMsg == null || errMsg.length() == 0 || errMsg.equals("null"))
            errMsg = exception.getClass().getSimpleName();
        toast("Error: " + errMsg);
    }

    public void showExceptionDialog(@NonNull final Throwable exception) {
        // A first check avoids posting work for an activity that is finishing or already showing
        // the dialog.
        if(isFinishing() || isErrorDialogShown)
            return;


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because another error may have shown a dialog
                // while this runnable was queued.
                if(isFinishing() || isErrorDialogShown)
                    return;


                try {
                    View exceptionLayout = getLayoutInflater().inflate(R.layout.dialog_exception, null);
                    TextView errorView = (TextView)exceptionLayout.findViewById(R.id.error);
                    // Builds "ClassName: message" from the exception.
                    String exceptionName = exception != null ? exception.getClass().getSimpleName() : "[null]";
                    errorView.setText(exceptionName + ": " + (exception != null ? exception.getMessage() : ""));

                    Button reportBugButton = (Button)exceptionLayout.findViewById(R.id.report_bug);
                    reportBugButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogBugReportFragment.show(BaseActivity.this);
                        }
                    });

                    new DialogConfirmBuilder(BaseActivity.this,
                            "An error has occurred",
                            exceptionLayout) {
                        private final String RESTART_TEXT = "Restart (lose\u00a0work)";
                        private final String RELOAD_TEXT = "Reload work";
                        private final String IGNORE_TEXT = "Ignore";

                        {
                            // The instance initializer registers the three buttons, so
                            // onButtonClick gets their labels as buttonText.
                            buttons(RESTART_TEXT, RELOAD_TEXT, IGNORE_TEXT);
                        }

                        @Override
                        public boolean onButtonClick(@Nullable final CharSequence buttonText) {
                            boolean handled = false;
                            // Both restart and reload go through requestRestartActivityPermission.
                            // Only restart on the main activity also resets the application state;
                            // reload keeps it.
                            if(RESTART_TEXT.equals(buttonText) || RELOAD_TEXT.equals(buttonText)) {
                                requestRestartActivityPermission(new Runnable1<Boolean>() {
                                    @Override
                                    public void run(Boolean granted) {
                                        if(granted) {
                                            if(isMainAppActivity() && !RELOAD_TEXT.equals(buttonText))
                                                app.resetState();
                                            reload();
                                        }
                                    }
                                });
                                handled = true;
                            }
                            else
                                isErrorDialogShown = false;
                            return handled;
                        }
                    }.show();

                    // Set after show. After restart or reload it stays set until the activity is
                    // replaced.
                    isErrorDialogShown = true;
                } catch(Throwable e) {
                    boolean expectedException = false;

                    // Missing resources, inflation failures of unknown classes and bad window
                    // tokens while finishing are treated as expected and not reported.
                    if(!expectedException && (
                            e instanceof Resources.NotFoundException
                                    || (e instanceof InflateException && e.getMessage().contains("Error inflating class <unknown>"))
                                    || e instanceof WindowManager.BadTokenException && isFinishing()
                    ))
                        expectedException = true;

                    if(!expectedException)
                        A.sendDebugEvent("BaseActivity.showExceptionDialog() error", "e=" + D.getExceptionInfo(e));

                    // If the dialog could not be built, the error is still shown as an immediate
                    // toast and the flag is cleared.
                    toastNow("Error: " + exception.getMessage());
                    isErrorDialogShown = false;
                }
            }
        });
    }

    /**
     * Stored in the activity state and serialized with it, so a callback can outlive the activity
     * that registered it; the activity to use is passed into onComplete.
     */
    public abstract static class StaticRequestCallback<BA extends BaseActivity> implements Serializable {
        private static final long serialVersionUID = -3860388064123781964L;

        public void onComplete(@NonNull BA activity, int resultCode, @Nullable Intent result) {
            // Only RESULT_OK reaches onSuccess; any other result code is silently dropped unless
            // onComplete is overridden.
            if(resultCode == Activity.RESULT_OK)
                onSuccess(activity, result);
        }

        public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent result) {}

        /**
         * The empty hooks write and read nothing for this class level, which declares no fields of
         * its own.
         */
        private void writeObject(ObjectOutputStream oos) throws IOException {}

        private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {}
    }

    @Deprecated
    public abstract static class RequestCallback extends StaticRequestCallback {
        private static final long serialVersionUID = -4905214328192665726L;
    }
}
