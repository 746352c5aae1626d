/*
 * Provides a base navigation drawer fragment that connects clickable drawer entries, language and
 * theme spinners and an ActionBarDrawerToggle to the host activity's DrawerLayout. onCreateView
 * inflates the layout, attaches click listeners and fills the spinners. onViewCreated then calls
 * init, which finds the drawer layout in the activity, builds the toggle, and on a fresh start
 * opens the drawer until the user has opened it once. That "learned" flag is kept in the default
 * shared preferences and read in onCreate. Item clicks are logged to analytics, close the drawer,
 * and pass the clicked view's id on to the activity.
 */
package com.solvelin.appsupport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.LanguagesAdapter;
import com.solvelin.appsupport.adapter.ThemesAdapter;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.analytics.A;

public class BaseDrawerFragment<ACT extends BaseActivity<?, ?, ?>> extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores whether the drawer is open.
	 */
	public static String DRAWER_IS_OPENED = "DRAWER_IS_OPENED";

	protected ACT activity;
	@Deprecated
	protected Context ct;

	protected ViewGroup fragRootLayout;

	protected Spinner languageSpinner;

	/**
	 * Preference key remembering that the user has opened the drawer.
	 */
	protected static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * Whether the user has already opened the drawer manually.
	 */
	protected boolean mUserLearnedDrawer;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	protected ActionBarDrawerToggle mDrawerToggle;

	protected DrawerLayout mDrawerLayout;
	protected View mFragmentContainerView;

	/**
	 * Set in onCreate when state is being restored, so init does not open the drawer again after a
	 * recreation.
	 */
	protected boolean initialised;

	/**
	 * Fills a spinner with themes and selects the current one. Picking a different theme asks the
	 * activity for permission to restart; if granted, the theme is saved under sett_theme and the
	 * activity reloads, and if refused the spinner is reverted.
	 */
	public static void initThemeSpinner(final BaseActivity activity,  Spinner themesSpinner)
	{
		final ThemesAdapter themesAdapter = new ThemesAdapter(activity, activity.app.settTheme);
		// Stays -1 when the current theme is not among the adapter's items.
		int _themeItemPosition = -1;
		for (int i = 0; i < themesAdapter.getCount(); i++)
			if (themesAdapter.getItem(i).resourceId.equals(activity.app.settTheme)) {
				_themeItemPosition = i;
				break;
			}
		final int themeItemPosition = _themeItemPosition;

		themesSpinner.setAdapter(themesAdapter);
		themesSpinner.setSelection(themeItemPosition);

		final Spinner finalThemesSpinner = themesSpinner;
		themesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first callback comes from the initial selection rather than from the user, and
			// this flag skips it.
			boolean fisrtTimeSpinnerCalling = true;

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (fisrtTimeSpinnerCalling) {
					fisrtTimeSpinnerCalling = false;
					return;
				}

				if (!activity.isInitialised())
					return;

				final ThemeInfo newTheme = themesAdapter.getItem(position);
				// Selecting the theme that is already in use does nothing.
				if (newTheme == null || newTheme.resourceId.equals(activity.currentTheme))
					return;

				activity.requestRestartActivityPermission(new Runnable1<Boolean>() {
					@Override
					public void run(Boolean ok) {
						// On refusal the spinner is moved back to the position found at setup,
						// unless it is already there.
						if (ok) {
							activity.getSettings().edit().putString("sett_theme", newTheme.resourceId).apply();
							activity.reload();
						}
						else if (finalThemesSpinner.getSelectedItemPosition() != themeItemPosition)
							finalThemesSpinner.setSelection(themeItemPosition);
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}

	/**
	 * Needs the fragment's view, so it runs from onViewCreated, and the activity's drawer_layout;
	 * it throws an Error if either is missing.
	 */
	public void init() {
		mFragmentContainerView = getView();
		if (mFragmentContainerView == null)
			throw new Error("mFragmentContainerView is null");

		mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		if (mDrawerLayout == null)
			throw new Error("mDrawerLayout is null (maybe activity_basic_tab.xml was overridden?)");

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(),                    /* host Activity */
				mDrawerLayout,                    /* DrawerLayout object */
				R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) {
					return;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (!isAdded()) {
					return;
				}

				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}

				// The subclass hook runs on every open, after the learned flag has been saved.
				BaseDrawerFragment.this.onDrawerOpened();
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!initialised && canOpenDrawerOnAppStart())
			mDrawerLayout.openDrawer(mFragmentContainerView);

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		// The toggle is also registered as the drawer listener, so its open and close callbacks
		// above run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	///////// Android life cycle

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		//noinspection unchecked
		this.activity = (ACT) activity;
		ct = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null)
			initialised = true;

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragRootLayout = (ViewGroup) inflater.inflate(getFragmentLayoutId(), container, false);

		// These two items may be missing from a layout, and the exception from listening to a
		// missing view is swallowed; the three ids below are required.
		try {
			listenItem(R.id.actionNewTab);
		} catch (Throwable e) {
		}
		try {
			listenItem(R.id.actionOpen);
		} catch (Throwable e) {
		}
		listenItem(R.id.actionSettings);
		listenItem(R.id.more_apps);
		listenItem(R.id.rating_stars_container);

		// The activity field is already set by onAttach at this point; both helpers skip layouts
		// that have no such spinner.
		_initLanguageSpinner(fragRootLayout);
		_initThemeSpinner(fragRootLayout);

		return fragRootLayout;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init relies on getView, which returns the new view by the time onViewCreated is called.
		init();
		super.onViewCreated(view, savedInstanceState);
	}




	///////// Util Methods

	public int getFragmentLayoutId() {
		return R.layout.fragment_basic_drawer;
	}

	///////// Events

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(DRAWER_IS_OPENED, isDrawerOpen());
	}

	@Override
	public void onDetach() {
		super.onDetach();

		activity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first, which opens and closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public boolean isDrawerOpen() {
		// Returns false until init has found the drawer layout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		// Unlike closeDrawer, this has no null check, so init must have run first.
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	protected void onDrawerOpened() {
	}

	/**
	 * Subclasses can override this to change when the drawer opens by itself; by default it opens
	 * only until the user has opened it once.
	 */
	protected boolean canOpenDrawerOnAppStart() {
		return !mUserLearnedDrawer;
	}

	/////////////// item click events

	// override this in activities
	protected void listenItem(int id) {
		listenItem(fragRootLayout.findViewById(id));
	}

	/**
	 * The click listener reports the view's id name to analytics and passes the id itself, not a
	 * list position, to selectItem.
	 */
	protected void listenItem(final View v) {
		final int id = v.getId();
		v.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logDrawerSelected(AH.getIdName(v));
				selectItem(id);
			}
		});
	}

	/**
	 * Called when an item in the navigation drawer is selected.
	 */
	protected void onItemSelected(int position) {
		// Closes the drawer first, then forwards the id only if an activity is still attached.
		closeDrawer();

		if (activity != null)
			activity.onDrawerItemSelected(position);
	}

	@Deprecated
	protected void selectItem(int position) {
		onItemSelected(position);
	}

	///// spinners

	void _initLanguageSpinner(View rootView) {
		// A missing spinner id is allowed; languageSpinner then stays null.
		View v = rootView.findViewById(R.id.language_spinner);
		if (v == null)
			return;

		languageSpinner = (Spinner) v;

		LanguagesAdapter.initLanguageSpinner(activity, languageSpinner);
	}

	void _initThemeSpinner(View rootView) {
		View v = rootView.findViewById(R.id.theme_spinner);
		if (v == null)
			return;

		initThemeSpinner(activity, (Spinner) v);
	}

	public void logDrawerSelected(String actionName) {
		// The event category is the activity's simple class name followed by " drawer", for
		// example "MainActivity drawer" for a class named MainActivity; this needs an attached
		// activity.
		final String activityName = activity.getClass().getSimpleName();
		A.sendBehaviorEvent(activityName + " drawer", actionName);
	}

}
