/*
 * Decides which kind of ad an activity may show, and manages a banner ad view inside a holder
 * layout, while interstitial loading and display go to AdHelper. The ad type comes from the app
 * settings and the billing state. _getKnownAdTypeQuick answers at once when it can, and
 * _getAdTypeAsync waits on InAppBillingHelper with a small retry budget. A banner request runs
 * updateBannerAdWithIAPCheck, then _updateBannerAd, then _toggleAdBanner, which builds the AdView
 * once and lets _updateAdLayout resume the visible ad and pause the rest. adVisible is the shared
 * pointer to the ad meant to be on screen, and the host should forward onResume, onPause and
 * onDestroyView to keep it consistent.
 */
package com.solvelin.appsupport.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.runnables.Runnable1;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvotec.ads.AdHelper;
import com.zalvotec.ads.InterstitialAdLoader;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class AdManager {
	private static final boolean DEBUG = false;

	private BaseActivity<?, ?, ?> activity;
	private AdManagerEventsListener eventsListener;

	private LinearLayout adHolder;
	/**
	 * Null whenever no banner should be shown; _updateBannerAd sets it to adBanner or back to
	 * null, and the deferred setup re-reads it.
	 */
	private AdInfo adVisible;
	private AdInfo adBanner = new AdInfo();
	private AdInfo adInterstitial = new AdInfo();
	/**
	 * Holds the same objects as adInterstitial and adBanner, so the layout and destroy loops reach
	 * both entries.
	 */
	private AdInfo[] ads = new AdInfo[] {
		adInterstitial, adBanner
	};

	private static class AdInfo {
		AdView adView;
		/**
		 * Set true as soon as the build is scheduled, before an adView exists, so repeated show
		 * requests do not schedule a second build.
		 */
		boolean initialised = false;
	}

	// Static

	private enum AdType {
		NONE, BANNER, INTERSTITIAL
	}

	/**
	 * Returns the stored flag, and if it is off asks AdHelper whether enough time has passed since
	 * the last interstitial; once true, the flag is persisted and is never cleared by this method.
	 */
	public static boolean initialiseShowAds(Context context) {
		_debug("initialiseShowAds()");

		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean showAds = sPrefs.getBoolean("show_ads", false);
		if(!showAds) {
			Boolean timePassed = AdHelper.isTimeSinceLastInterstitialShown(context, 10, 168);
			_debug("timePassed=" + timePassed);
			// A null answer counts as "not passed", so the flag stays off until AdHelper can
			// decide.
			if(timePassed != null && timePassed) {
				showAds = true;
				sPrefs.edit().putBoolean("show_ads", true).apply();
			}
		}
		return showAds;
	}

	private static void _debug(@NonNull String msg) {
		if(DEBUG) {
			D.w(msg);
		}
	}

	// Public

	public AdManager(BaseActivity<?, ?, ?> activity, AdManagerEventsListener eventsListener) {
		this.activity = activity;
		this.eventsListener = eventsListener;
	}

	public void preloadInterstitialAdIfAppropriate() {
		try {
			// Preloading is skipped only when interstitials are off and no install-time
			// interstitial applies; any failure is reported as a debug event instead of reaching
			// the caller.
			if(!areInterstitialsPotentiallyEnabled() && !canShowInstallTimeInterstitial())
				return;

			AdHelper.preloadInterstitialAd(activity, getInterstitialAdCode());
		} catch(Throwable e) {
			e.printStackTrace();
			A.sendDebugEvent("AdManager.preloadInterstitialAd() error", "e=" + D.getExceptionInfo(e));
		}
	}

	public void showInstallTimeInterstitialAdIfAppropriate(@Nullable InterstitialAdLoader.InterstitialAdEventsListener finishListener) {

		int aps = AdHelper.getInterstitialAdsProgressDialogShown(activity);

		// The install-time ad is shown only while AdHelper reports zero for the progress-dialog
		// counter.
		if(canShowInstallTimeInterstitial() && aps == 0) {
			InterstitialAdLoader.InterstitialAdEventsWrapper finishWrapper = new InterstitialAdLoader.InterstitialAdEventsWrapper(finishListener) {
				@Override
				public boolean onInterstitialAdBeforeOpened() {
					// Lets the ad open unless in-app purchases are enabled and billing definitely
					// says no ads; an undetermined (null) billing answer still lets it open.
					boolean res = true;
					if(activity.app.settInAppPurchases) {
						Boolean canShowAds = InAppBillingHelper.canShowAds(activity);
						if(canShowAds != null && !canShowAds) {
							res = false;
						}
					}
					return res;
				}
			};
			AdHelper.showInterstitialAdWithProgress(activity, getInterstitialAdCode(), finishWrapper);
		} else {
			if(finishListener != null) {
				// Callers waiting on the listener still get a finished callback, carrying an
				// "inapplicable" status code.
				finishListener.onInterstitialAdFinished(InterstitialAdLoader.STATUS_CODE_ERROR_INSTALL_TIME_INTERSTITIAL_INAPPLICABLE);
			}
		}
	}

	public boolean showInterstitialAdIfPreloaded(@Nullable InterstitialAdLoader.InterstitialAdEventsListener listener) {

		boolean ok;
		// Same gate as preloading, so an ad preloaded under that gate can also be shown.
		if(areInterstitialsPotentiallyEnabled() || canShowInstallTimeInterstitial())
			ok = AdHelper.showInterstitialAdIfPreloaded(activity, getInterstitialAdCode(), listener);
		else {
                    /* Interstitials can't be shown - compensate for missing interstitial callback. */
			if(listener != null) {
				listener.onInterstitialAdFinished(InterstitialAdLoader.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED);
			}
			ok = false;
		}
		return ok;
	}

	public boolean canShowInstallTimeInterstitial() {
		AdType adType = _getKnownAdTypeQuick();
		int adsShown = AdHelper.getInterstitialAdsShown(activity);
		// An unknown (null) type counts as "not banner", so the install-time interstitial is
		// allowed while billing is undetermined, provided no interstitial has been shown yet.
		return adType != AdType.BANNER && adsShown == 0;
	}

	public String getInterstitialAdCode() {
		// true selects the interstitial ad code; the banner build asks for false.
		return activity.getAdCodeString(true);
	}

	public boolean areInterstitialsPotentiallyEnabled() {
		AdType adType = _getKnownAdTypeQuick();
		// An undetermined type counts as enabled, so interstitial work can start before billing
		// answers.
		return adType == null || adType == AdType.INTERSTITIAL;
	}

	public void setBannerAdHolder(LinearLayout adHolder) {
		_debug("setBannerAdHolder(adHolder:" + adHolder + ")");
		this.adHolder = adHolder;
		// The holder stays hidden until a banner decision makes it visible.
		if(adHolder != null)
			adHolder.setVisibility(View.GONE);
	}

	public void updateBannerAdWithIAPCheck() {
		updateBannerAdWithIAPCheck(false);
	}

	public void updateBannerAdWithIAPCheck(final boolean forceHideAds) {
		_debug("updateBannerAdWithIAPCheck(forceHideAds=" + forceHideAds + ")");

		_getAdTypeAsync(new Runnable1<AdType>() {
			@Override
			public void run(AdType adType) {
				// Only a BANNER type without forceHideAds shows the banner; NONE and INTERSTITIAL
				// both take the hide path.
				_updateBannerAd(adType == AdType.BANNER && !forceHideAds);
			}
		});
	}

	private void _updateBannerAd(boolean show) {
		_debug("_updateBannerAd(show:" + show + ")");
		if(show) {
			adVisible = adBanner;
			_toggleAdBanner(true);
		} else {
			adVisible = null;
			// Hiding also destroys an already built banner, so the next show builds a fresh view.
			if(adHolder != null)
				adHolder.setVisibility(View.GONE);
			if(adBanner.initialised)
				resetAdBanner();
		}
	}

	private void _toggleAdBanner(final boolean visible) {
		_debug("_toggleAdBanner(visible:" + visible + "), adHolder=" + adHolder + ", adVisible=" + adVisible + ", adVisible.initialised=" + (adVisible != null ? adVisible.initialised : "?"));

		if(visible) {
			// Relies on adVisible having been set just before; _updateBannerAd assigns it before
			// calling with true.
			if(!adVisible.initialised) {
				adVisible.initialised = true;
				// The background step is empty, so the task only defers the view build to a later
				// onPostExecute on the UI thread.
				final AsyncTask<Void, Void, Void> setupTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					// can use UI thread here
					@Override
					protected synchronized void onPostExecute(Void voids) {
						if(activity.isFinishingOrDestroyed())
							return;
						_debug("[SETUP] adVisible=" + adVisible);
						// adVisible may have been cleared by a hide request between scheduling and
						// this callback.
						if(adVisible == null)
							return; // AD disabled w/ IAP or server
						// false selects the banner ad code, the counterpart of
						// getInterstitialAdCode.
						adVisible.adView = AdHelper.buildAd(activity, AdSize.BANNER, activity.getAdCodeString(false));
						_debug("[SETUP] adVisible.adView*=" + adVisible.adView + ", adCode=\"" + activity.getAdCodeString(false) + "\"");
						if(adVisible.adView != null) {
							_debug("[SETUP] adHolder=" + adHolder);
							if(adHolder != null)
								adHolder.addView(adVisible.adView, 0);
						}

						_updateAdLayout();
						if(eventsListener != null) {
							eventsListener.onAdShown();
						}
					}
				};
				setupTask.execute();
			}
			// Runs at once as well; on the first show the adView is still null and is skipped, so
			// the listener is notified now and again after the build.
			_updateAdLayout();
			if(eventsListener != null) {
				eventsListener.onAdShown();
			}
		}
		if(adHolder != null)
			adHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void _updateAdLayout() {
		_debug("_updateAdLayout()");
		for(AdInfo ad : ads) {
			if(ad == null || ad.adView == null)
				continue;

			// Only the visible ad is resumed; every other built ad is hidden and paused.
			if(ad == adVisible) {
				ad.adView.setVisibility(View.VISIBLE);
				AdHelper.resumeAd(ad.adView);
			} else {
				ad.adView.setVisibility(View.GONE);
				AdHelper.pauseAd(ad.adView);
			}
		}
	}

	public void onResume() {
		if(adVisible != null && adVisible.adView != null)
			AdHelper.resumeAd(adVisible.adView);
	}

	public void onPause() {
		if(adVisible != null && adVisible.adView != null)
			AdHelper.pauseAd(adVisible.adView);
	}

	public void onDestroyView() {
		try {
			// Every ad view is destroyed and marked uninitialised, so a later show builds a new
			// one for the new view hierarchy.
			for(AdInfo ad : ads) {
				if(ad.adView != null) {
					AdHelper.destroyAd(ad.adView);
					ad.adView = null;
				}
				ad.initialised = false; // a new view sets its ad up again
			}
			adVisible = null;
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	private void _getAdTypeAsync(final Runnable1<AdType> callback) {
		// A budget of 2 allows up to three billing lookups before giving up.
		_getAdTypeAsync(callback, 2);
	}

	private void _getAdTypeAsync(final Runnable1<AdType> callback, final int retriesLeft) {
		AdType adType = _getKnownAdTypeQuick();
		if(adType != null)
			callback.run(adType);
		else {
			InAppBillingHelper.canShowAdsAsync(activity, new Runnable() {
				@Override
				public void run() {
					Boolean canShowAds = InAppBillingHelper.canShowAds(activity);
					// Null means billing is still undetermined. Example: retriesLeft goes 2, 1, 0,
					// and at 0 the callback receives the quick type or NONE.
					if(canShowAds == null && retriesLeft != 0) {
						_getAdTypeAsync(callback, retriesLeft - 1);
					} else {
						AdType adType = _getKnownAdTypeQuick();
						// An answer still unknown after the retries is reported as NONE, so no
						// banner is shown.
						callback.run(adType != null ? adType : AdType.NONE);
					}
				}
			});
		}
	}

	/**
	 * If currently unknown, it may return null.
	 */
	@Nullable
	private AdType _getKnownAdTypeQuick() {
		// Example: showing ads is on and in-app purchases are off, so canShowAds is true; a
		// settAdType of "banner" gives BANNER and any other value gives INTERSTITIAL.
		if(activity.app.settShowAds == true) {
			Boolean canShowAds;
			if(activity.app.settInAppPurchases) {
				canShowAds = InAppBillingHelper.canShowAds(activity);
			} else {
				canShowAds = true;
			}

			if(canShowAds == null)
				return null;
			if(canShowAds) {
				return "banner".equals(activity.app.settAdType) ? AdType.BANNER : AdType.INTERSTITIAL;
			}
		}
		// Reached when ads are off in settings or billing says no ads.
		return AdType.NONE;
	}

	public void reset() {
		D.w("");
		// A banner that was never set up has nothing to tear down.
		if(adBanner.initialised) {
			resetAdBanner();
		}
	}

	private void resetAdBanner() {
		D.w("");
		if(adBanner.adView != null) {
			// Detaches the view from its parent before destroying it, so the holder no longer
			// contains it.
			ViewParent prt = adBanner.adView.getParent();
			if(prt != null) {
				((ViewGroup) prt).removeView(adBanner.adView);
			}

			AdHelper.destroyAd(adBanner.adView);
		}
		// Cleared even when no view was built, so the next show schedules a new build.
		adBanner.adView = null;
		adBanner.initialised = false;
	}
}
