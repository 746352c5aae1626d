/*
 * Adapts Google Analytics to AAnalytics: init obtains the GoogleAnalytics singleton and a Tracker
 * configured from an XML resource, and the other methods forward to one of those two objects. Both
 * fields are set only by a successful init, so every other method needs init to have returned true
 * first.
 */
package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalvotec.debug.D;

import java.util.Map;

/**
 * Google Analytics implementation of the analytics
 */
class AGoogleAnalytics implements AAnalytics {
	private GoogleAnalytics analytics;
	private Tracker appTracker;

	public AGoogleAnalytics() {
		D.w();
	}

	@Override
	public void setScreenName(@NonNull String screenName) {
		appTracker.setScreenName(screenName);
	}

	@Override
	public void send(@NonNull Map<String, String> map) {
		appTracker.send(map);
	}

	@Override
	public boolean init(@NonNull Context context) {
		// A second call after success reuses the existing instances and reports success.
		if (analytics != null) {
			return true;
		}
		analytics = GoogleAnalytics.getInstance(context);
		Log.e(D.TAG, "analytics=" + analytics);

		try {
			// On any failure here analytics is reset to null, so this call returns false and a
			// later init tries again from scratch.
			appTracker = analytics.newTracker(R.xml.analytics);
			Log.e(D.TAG, "appTracker=" + appTracker);
		} catch (Throwable ex) {
			// crashed here
			if (ex instanceof NoClassDefFoundError) {
				D.e("Analytics disabled: Play Services not installed on device");
			} else {
				ex.printStackTrace();
			}
			analytics = null;
			return false;
		}
		appTracker.enableAdvertisingIdCollection(true);
		return true;
	}

	@Override
	public void enableAdvertisingIdCollection(boolean collect) {
		appTracker.enableAdvertisingIdCollection(collect);
	}

	@Override
	public void dispatchLocalHits() {
		analytics.dispatchLocalHits();
	}

	@Override
	public void reportActivityStart(@NonNull Activity activity) {
		analytics.reportActivityStart(activity);
	}

	@Override
	public void reportActivityStop(@NonNull Activity activity) {
		analytics.reportActivityStop(activity);
	}
}
