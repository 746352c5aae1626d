package com.zalvotec.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Loads, preloads and shows an interstitial ad
 */
public class InterstitialAdLoader {

	private static final boolean DEBUG_PRELOADING = false;

	// ctx
	private Context context;
	// loaded Ad
	private InterstitialAd ad;
	// time when the last ad load request was started
	private long loadStartTimeMs = -1;
	/**
	 * State of the ad loader
	 */
	public static enum State {
		/** idle */
		PENDING, 
		/** the ad is loading now */
		LOADING, 
		/** the ad is loaded and ready to be shown */
		LOADED, 
		/** an error occurred */
		ERROR, 
		/** the ad is showing to the user at this moment */
		SHOWING, 
		/** the ad was closed */
		CLOSED, 
	};
	// state of the ad loader
	private volatile State state = State.PENDING;
	// listener which should be called once the show/prefetch operation will be done
	@Nullable
	private InterstitialAdEventsListener activeFinishListener;
	public String _lastErrorDesc;
	// consecutive fails to prefetch an ad
	private int consecutiveFailedLoads = 0;
	// number of total call attempts to preload an ad
	private int preloadAttempts = 0;

	// great success
	public static final int STATUS_CODE_SHOWN_AND_CLOSED = -1;
	// error
	public static final int STATUS_CODE_ERROR_TIMEOUT = -2;
	// error
	public static final int STATUS_CODE_ERROR_OVERWRITTEN = -3;
	// error
	public static final int STATUS_CODE_ERROR_TOO_SOON = -4;
	// error
	public static final int STATUS_CODE_ERROR_INSTALL_TIME_INTERSTITIAL_INAPPLICABLE = -5;
	// error
	public static final int STATUS_CODE_ERROR_INTERSTITIALS_DISABLED = -6;
	// error
	public static final int STATUS_CODE_ERROR_ALREADY_SHOWING = -7;

	/**
	 * Number of consecutive failed loads after which preloading gets throttled
	 */
	public static final int MAX_CONSECUTIVE_FAILED_LOADS = 4;

	/**
	 * Get the reference to the ad loaded by this {@link InterstitialAdLoader}
	 */
	public InterstitialAd getAd() {
		return ad;
	}

	/**
	 * Get the state of the Ad
	 */
	public State getState() {
		return state;
	}

	/**
	 * Create new at requested parameters
	 */
	InterstitialAdLoader(@NonNull Context context, @NonNull String adCode) {
		this.context = context;

		this.ad = new InterstitialAd(context);
		this.ad.setAdUnitId(adCode);

		_preload();
	}

	// Observers

	/**
	 * Listener which can be called for the prefetch and the ad show events
	 */
	public static interface InterstitialAdEventsListener {
		/**
		 * This is called once the ad is preloaded and right before it will be actually shown
		 * After onInterstitialAdBeforeOpened() returns false ad will not be shown
		 */
		boolean onInterstitialAdBeforeOpened();

		/**
		 * This is called once the ad is shown on screen. See AdListener.onAdOpened()
		 */
		void onInterstitialAdOpened();

		/**
		 * This is called once the ad is clicked and user leaves the activity.
		 */
		void onInterstitialAdLeftApplication();

		/**
		 * This is called once the ad is closed. See AdListener.onAdClosed()
		 * The <code>statusCode</code> is the status code of the finish reason.
		 * See {@link #STATUS_CODE_SHOWN_AND_CLOSED}, {@link #STATUS_CODE_ERROR_OVERWRITTEN}, etc
		 */
		void onInterstitialAdFinished(int statusCode);
	}

	/**
	 * Listener which forwards events to a wrapped listener and always allows the ad to be shown
	 */
	public static class InterstitialAdEventsWrapper implements InterstitialAdEventsListener {
		@Nullable
		InterstitialAdEventsListener wrappedListener;
		public InterstitialAdEventsWrapper(@Nullable InterstitialAdEventsListener listener) {
			this.wrappedListener = listener;
		}
		@Override
		public boolean onInterstitialAdBeforeOpened() {
			if (wrappedListener != null)
				wrappedListener.onInterstitialAdBeforeOpened();
			return true;
		}
		@Override
		public void onInterstitialAdOpened() {
			if (wrappedListener != null)
				wrappedListener.onInterstitialAdOpened();
		}
		@Override
		public void onInterstitialAdLeftApplication() {
			if (wrappedListener != null)
				wrappedListener.onInterstitialAdLeftApplication();
		}
		@Override
		public void onInterstitialAdFinished(int statusCode) {
			if (wrappedListener != null)
				wrappedListener.onInterstitialAdFinished(statusCode);
		}
	}

	// Methods
	/**
	 * Shows the interstitial Ad if it is already loaded,
	 * otherwise prefetches/preloads it
	 */
	public synchronized boolean showIfPreloaded(@Nullable InterstitialAdEventsListener listener) {
		if (state == State.LOADED) {
			// already loaded
			activeFinishListener = listener;
			_showAd();
			return true;
		} else {
			// prefetch
			_preload();
		}
		return false;
	}

	/**
	 * Prefetch/preload the interstitial Ad
	 */
	public void preload() {
		_preload();
	}

	/**
	 * Shows the ad, loading it first if necessary within the given timeout.
	 * A previously active listener is finished with {@link #STATUS_CODE_ERROR_OVERWRITTEN}.
	 */
	public synchronized void tryToShow(int loadTimeout, @Nullable final InterstitialAdEventsListener listener) {
		// interrupt previous session - if ad was loaded and was not shown, trigger the listener
		_triggerOnFinish(STATUS_CODE_ERROR_OVERWRITTEN);
		// forget any previous ad
		state = State.PENDING;
		activeFinishListener = listener;
		_load(true, loadTimeout);
	}

	/**
	 * @return Number of calls/attempts to prefetch/preload an ad 
	 */
	public int getPreloadAttempts() {
		return preloadAttempts;
	}

	// internal
	/**
	 * Does the preloading
	 */
	private synchronized void _preload() {
		if (state == State.LOADING || state == State.LOADED)
			return;

		preloadAttempts++;

		if (consecutiveFailedLoads < InterstitialAdLoader.MAX_CONSECUTIVE_FAILED_LOADS)
			_load(false, -1);
		else {
			// after too many failures, only retry once enough preload attempts have accumulated
			if (preloadAttempts >= Math.pow(consecutiveFailedLoads, 1.5)) {
				_load(false, -1);
			}
		}
	}

	/**
	 * Does the loading
	 * @param timeoutMs the timeout duration within which the ad must be loaded. 
	 * Use <code>-1</code> for no timeout
	 */
	private synchronized void _load(final boolean show, final int timeoutMs) {
		// already loaded
		if (state == State.LOADED) {
			if (show)
				_showAd();
			return;
		} else if (state == State.SHOWING) {
			// maybe it is already shown?
			return;
		} else if (state == State.LOADING) {
			A.sendDebugEvent("interstitial load call while loading", "trace=" + D.getTrace());
		}
		state = State.LOADING;

		// monitor for timeout
		final Thread timeoutMonitor = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(timeoutMs);
				} catch (InterruptedException e) {
					return;
				}
				// not interrupted means the load did not finish in time
				synchronized (InterstitialAdLoader.this) {
					if (state == State.LOADING) {
						// this means it did not load OK and in time
						state = State.ERROR;
						_lastErrorDesc = "timeout@" + timeoutMs;
						_triggerOnFinish(STATUS_CODE_ERROR_TIMEOUT);
					}
				}
			} 
		});
		if (timeoutMs >= 0) {
			// monitor only if there is timeout
			timeoutMonitor.start();
		}

		// init and load the ad
		AdHelper._runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ad.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						synchronized (InterstitialAdLoader.this) {
							consecutiveFailedLoads = 0;

							if (state == State.LOADING) {
								state = State.LOADED;
								// happy ending
								timeoutMonitor.interrupt();

								// inform the caller right now and ask him right now if they really want that
								if (activeFinishListener != null) {
									boolean allowShowAd = activeFinishListener.onInterstitialAdBeforeOpened();
									if (!allowShowAd) {
										// well, don't do it!
										return;
									}
								}
								// don't show it if it was just prefetched
								if (show)
									_showAd();
							} else if (state == State.ERROR) {
								// something arrived after the timeout
								state = State.LOADED;
							}
						}

						_sendLoadTimeEvent("success");
						_debugPreloading("[interstitial preload SUCCESS for {SO}: {AC}]");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						boolean shouldRetry;
						synchronized (InterstitialAdLoader.this) {
							boolean retryShow = show && state == State.LOADING; // the caller still waits for the ad
							consecutiveFailedLoads++;
							shouldRetry = consecutiveFailedLoads < InterstitialAdLoader.MAX_CONSECUTIVE_FAILED_LOADS;
							shouldRetry = shouldRetry && errorCode != AdRequest.ERROR_CODE_INVALID_REQUEST;

							if (state == State.LOADING) {
								state = State.ERROR;
								_lastErrorDesc = "fail@" + errorCode;
								if (!shouldRetry) {
									timeoutMonitor.interrupt();
									_triggerOnFinish(errorCode);
								}
							}

							if (shouldRetry) {
								if (retryShow)
									_load(true, -1); // the first load's timeout still runs
								else
									_preload();
							}
						}

						_sendLoadTimeEvent("fail");
						_sendLoadTimeEvent("fail code " + errorCode);
						_debugPreloading("[interstitial preload FAILED for {SO}: {AC}, cons-fails=" + consecutiveFailedLoads + "]");
					};

					@Override
					public void onAdOpened() {
						// optional
						if (activeFinishListener != null)
							activeFinishListener.onInterstitialAdOpened();

						AdHelper._sendAdEvent("interstitial", "opened");
					}

					@Override 
					public void onAdLeftApplication() {
						if (activeFinishListener != null)
							activeFinishListener.onInterstitialAdLeftApplication();

						AdHelper._sendAdEvent("interstitial", "left app");
					}

					@Override
					public void onAdClosed() {
						_triggerOnFinish(STATUS_CODE_SHOWN_AND_CLOSED);

						// done
						state = State.CLOSED;
						// preload next one
						_preload();

						AdHelper._sendAdEvent("interstitial", "closed");
					}
				});

				AdRequest.Builder builder = new AdRequest.Builder();
				AdHelper.setRequestTestDevices(context, builder);

				loadStartTimeMs = System.currentTimeMillis();
				try {
					ad.loadAd(builder.build());

					_debugPreloading("[interstitial preload STARTED for {SO}: {AC}]");
				} catch (Throwable e) {
					synchronized (InterstitialAdLoader.this) {
						if (timeoutMs < 0) // else the timeout ends the load
							state = State.ERROR;
					}
					Toast.makeText(context, "Google Play Services is outdated. Please update it from the Play Store.", Toast.LENGTH_LONG).show();
					_debugPreloading("[interstitial load error: " + e.getMessage() + "]");
				}
			}
		});
	}

	private void _triggerOnFinish(int statusCode) {
		if (activeFinishListener != null) {
			activeFinishListener.onInterstitialAdFinished(statusCode);
			activeFinishListener = null;
		}
	}

	private void _showAd() {
		if (D.on) {
			SharedPreferences prefs = AdHelper._getSettings(context);
			String tsName = "__ad_show_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
			boolean ad = false;
			String value = 
					"s=" + this.state
					+ ", o=" + context.getResources().getConfiguration().orientation
					+ ", ls=" + prefs.getString("interstitial_ad_last_show_time", "?")
					+ ", ad=" + ad
					+ ", ap=" + AdHelper.getInterstitialAdsProgressDialogShown(context)
					+ ", as=" + AdHelper.getInterstitialAdsShown(context)
					+ ", al=" + AdHelper.getInterstitialAdsLeftApp(context)
					+ ", fl=" + (activeFinishListener != null);
			prefs.edit().putString(tsName, value).apply();
			// print
			Map<String, ?> all = prefs.getAll();
			for (String key : all.keySet()) {
				if (key.startsWith("__ad_show_")) {
					D.v("    [ADS DEBUG] " + key + ": " + prefs.getString(key, null));
				}
			}
		}
		this.state = State.SHOWING;
		this.ad.show();
	}

	private void _debugPreloading(String text) {
		if (D.on != null && D.on && DEBUG_PRELOADING) {
			// preloading diagnostics are switched off
		}
	}

	private void _sendLoadTimeEvent(String suffix) {
		AdHelper._sendAdEvent("interstitial load " + suffix + " time", A.getHumanReadableRange(System.currentTimeMillis() - this.loadStartTimeMs) + "ms");
	}
}
