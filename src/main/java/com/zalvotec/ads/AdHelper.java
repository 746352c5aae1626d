package com.zalvotec.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.HashMap;

/**
 * The ads of the app: one InterstitialAdLoader per ad code, banners, and the persisted counters
 * and reshow interval that decide when an interstitial may show again.
 * A show method that returns true, or returns nothing, is followed by exactly one finish call on
 * its listener; one that returns false makes none.
 */
public class AdHelper {
	/** Shows the progress dialog of an install-time interstitial; set by the activity. */
	@Nullable
	public static ProgressDialogController progressDialogController;

	public interface ProgressDialogController {
		Dialog show(@NonNull Context context, boolean withProgress);
	}

	/** Minimum time between two interstitials. */
	public static final int INTERSTITIAL_AD_RESHOW_INTERVAL_SECONDS = 120;
	/** How long an install-time interstitial may take to load while its progress dialog shows. */
	public static final int INTERSTITIAL_AD_PROGRESS_TIMEOUT_MS = 5000;

	private static final String SETTING_LAST_SHOW_TIME = "interstitial_ad_last_show_time";
	private static final String SETTING_SHOWN = "interstitial_ads_shown";
	private static final String SETTING_PROGRESS_DIALOG_SHOWN = "interstitial_ads_progress_dialog_shown";
	private static final String SETTING_LEFT_APP = "interstitial_ads_left_app";

	private static final HashMap<String, InterstitialAdLoader> interstitials = new HashMap<>();

	// Interstitials

	@NonNull
	public static synchronized InterstitialAdLoader getInterstitial(@NonNull Context context, @NonNull String adCode) {
		InterstitialAdLoader loader = interstitials.get(adCode);
		if (loader == null) {
			loader = new InterstitialAdLoader(context.getApplicationContext(), adCode);
			interstitials.put(adCode, loader);
		}
		return loader;
	}

	public static void preloadInterstitialAd(@NonNull Context context, @NonNull String adCode) {
		getInterstitial(context, adCode).preload();
	}

	/**
	 * Shows the interstitial if it is loaded, it is not showing and the reshow interval has passed;
	 * otherwise preloads it.
	 */
	public static boolean showInterstitialAdIfPreloaded(@NonNull Context context, @NonNull String adCode, @Nullable InterstitialAdLoader.InterstitialAdEventsListener listener) {
		InterstitialAdLoader loader = getInterstitial(context, adCode);
		if (loader.getState() == InterstitialAdLoader.State.SHOWING || !interstitialAdReshowIntervalPassed(context)) {
			loader.preload();
			return false;
		}
		return loader.showIfPreloaded(new CountingListener(context, listener, null));
	}

	/**
	 * Shows a progress dialog while the interstitial loads (at most
	 * INTERSTITIAL_AD_PROGRESS_TIMEOUT_MS), then the interstitial; the dialog closes when it ends.
	 * Finishes with STATUS_CODE_ERROR_ALREADY_SHOWING or STATUS_CODE_ERROR_TOO_SOON without showing.
	 */
	public static void showInterstitialAdWithProgress(@NonNull Context context, @NonNull String adCode, @Nullable InterstitialAdLoader.InterstitialAdEventsListener listener) {
		InterstitialAdLoader loader = getInterstitial(context, adCode);
		int refusal = loader.getState() == InterstitialAdLoader.State.SHOWING ? InterstitialAdLoader.STATUS_CODE_ERROR_ALREADY_SHOWING
				: !interstitialAdReshowIntervalPassed(context) ? InterstitialAdLoader.STATUS_CODE_ERROR_TOO_SOON : 0;
		if (refusal != 0) {
			if (listener != null)
				listener.onInterstitialAdFinished(refusal);
			return;
		}
		Dialog dialog = progressDialogController != null ? progressDialogController.show(context, true) : null;
		_increment(context, SETTING_PROGRESS_DIALOG_SHOWN);
		loader.tryToShow(INTERSTITIAL_AD_PROGRESS_TIMEOUT_MS, new CountingListener(context, listener, dialog));
	}

	/** Counts the ads opened and left, and closes the progress dialog when the ad opens or ends. */
	private static class CountingListener extends InterstitialAdLoader.InterstitialAdEventsWrapper {
		private final Context context;
		@Nullable
		private final Dialog dialog;
		private boolean finished;

		CountingListener(Context context, @Nullable InterstitialAdLoader.InterstitialAdEventsListener listener, @Nullable Dialog dialog) {
			super(listener);
			this.context = context;
			this.dialog = dialog;
		}

		@Override
		public boolean onInterstitialAdBeforeOpened() {
			boolean allowed = wrappedListener == null || wrappedListener.onInterstitialAdBeforeOpened();
			if (!allowed)
				onInterstitialAdFinished(InterstitialAdLoader.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED);
			return allowed;
		}

		@Override
		public void onInterstitialAdOpened() {
			_increment(context, SETTING_SHOWN);
			_getSettings(context).edit().putString(SETTING_LAST_SHOW_TIME, String.valueOf(System.currentTimeMillis())).apply();
			dismissDialog();
			super.onInterstitialAdOpened();
		}

		@Override
		public void onInterstitialAdLeftApplication() {
			_increment(context, SETTING_LEFT_APP);
			super.onInterstitialAdLeftApplication();
		}

		/** Passed on once: a refused ad is finished here, and the loader may finish it again later. */
		@Override
		public synchronized void onInterstitialAdFinished(int statusCode) {
			dismissDialog();
			if (!finished) {
				finished = true;
				super.onInterstitialAdFinished(statusCode);
			}
		}

		private void dismissDialog() {
			if (dialog != null)
				_runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
		}
	}

	// Counters and interval

	public static int getInterstitialAdsShown(@NonNull Context context) {
		return _getSettings(context).getInt(SETTING_SHOWN, 0);
	}

	public static int getInterstitialAdsProgressDialogShown(@NonNull Context context) {
		return _getSettings(context).getInt(SETTING_PROGRESS_DIALOG_SHOWN, 0);
	}

	public static int getInterstitialAdsLeftApp(@NonNull Context context) {
		return _getSettings(context).getInt(SETTING_LEFT_APP, 0);
	}

	public static String getInterstitialAdStats(@NonNull Context context) {
		return "shown=" + getInterstitialAdsShown(context) + ", progress=" + getInterstitialAdsProgressDialogShown(context)
				+ ", leftApp=" + getInterstitialAdsLeftApp(context);
	}

	/** @return seconds */
	public static int getInterstitialAdReshowInterval(@NonNull Context context) {
		return INTERSTITIAL_AD_RESHOW_INTERVAL_SECONDS;
	}

	public static boolean interstitialAdReshowIntervalPassed(@NonNull Context context) {
		Long lastShown = _getLastShowTime(context);
		return lastShown == null || System.currentTimeMillis() - lastShown >= getInterstitialAdReshowInterval(context) * 1000L;
	}

	/**
	 * @return whether the hours since the last interstitial was shown lie between minHours and
	 * maxHours; null when none was shown
	 */
	@Nullable
	public static Boolean isTimeSinceLastInterstitialShown(@NonNull Context context, int minHours, int maxHours) {
		Long lastShown = _getLastShowTime(context);
		if (lastShown == null)
			return null;
		double hours = (System.currentTimeMillis() - lastShown) / 3600000d;
		return hours >= minHours && hours <= maxHours;
	}

	// Banners

	/** @return a banner that loads at once, or null when there is no ad code */
	@Nullable
	public static AdView buildAd(@NonNull Context context, @NonNull AdSize adSize, @Nullable String adCode) {
		if (adCode == null || adCode.isEmpty())
			return null;
		AdView adView = new AdView(context);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adCode);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				_sendAdEvent("banner", "loaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				_sendAdEvent("banner", "failed code " + errorCode);
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
		setRequestTestDevices(context, builder);
		adView.loadAd(builder.build());
		return adView;
	}

	public static void resumeAd(@NonNull AdView adView) {
		adView.resume();
	}

	public static void pauseAd(@NonNull AdView adView) {
		adView.pause();
	}

	public static void destroyAd(@NonNull AdView adView) {
		adView.destroy();
	}

	// Internal

	/** Test devices (debuggable builds) ask for test ads. */
	public static void setRequestTestDevices(@NonNull Context context, @NonNull AdRequest.Builder builder) {
		if (D.isTestDevice(context))
			builder.addTestDevice(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static void _runOnMainThread(@NonNull Runnable runnable) {
		AH.runOnUiThread(runnable);
	}

	public static void _sendAdEvent(String action, String label) {
		A.sendAdEvent(action, label, 0, 1);
	}

	public static SharedPreferences _getSettings(@NonNull Context context) {
		return context.getSharedPreferences("ads", Context.MODE_PRIVATE);
	}

	@Nullable
	private static Long _getLastShowTime(@NonNull Context context) {
		String value = _getSettings(context).getString(SETTING_LAST_SHOW_TIME, null);
		return value != null ? Long.valueOf(value) : null;
	}

	private static void _increment(@NonNull Context context, String key) {
		SharedPreferences prefs = _getSettings(context);
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}
