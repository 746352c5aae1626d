/*
 * Static facade that turns tracking on or off in contextStart, creates one AAnalytics backend on
 * demand and routes screen views, events and exceptions to it. contextStart must run first: until
 * then on is null, and canNotTrack makes each tracking method log an error and return early. A
 * screen name is built from a shared prefix, the last screen name and per-type suffixes, so prefix
 * and lifecycle updates re-send the last screen with the new decoration. Hit builders are kept per
 * thread, and on test devices screen and exception hits are dispatched at once.
 */
package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.zalvotec.debug.D;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class A {

	private static final boolean DEBUG = false;
	/**
	 * Single backend shared by all static methods; getAnalytics(Context) creates it and resets it
	 * to null when its init fails.
	 */
	private static AAnalytics analytics;

	public static enum Type {
		GOOGLE_ANALYTICS, FIREBASE_ANALYTICS
	}
	/**
	 * Read only when getAnalytics(Context) first creates the backend; only GOOGLE_ANALYTICS yields
	 * one, so any other type ends with tracking switched off.
	 */
	public static Type type = Type.GOOGLE_ANALYTICS;

	/**
	 * null=not activated, true=analytics is on, false=analytics is off
	 */
	private static Boolean on = null;
	/**
	 * Set together with on in contextStart; canNotTrack(true) refuses to track while it is false.
	 */
	private static boolean activityStarted = false;

	private static boolean isOnTestDevice = false;

	/**
	 * Gets the underlying implementation of the analytics.
	 * Allows to send custom data.
	 */
	public static AAnalytics getAnalytics() {
		// May be null, because the backend exists only after getAnalytics(Context) has succeeded.
		return analytics;
	}

	public static Boolean isOn() {
		return on;
	}

	public static void contextStart(Context context, boolean analyticsOn, boolean disableOnTestDevices) {
		contextStart(context, Type.GOOGLE_ANALYTICS, analyticsOn, disableOnTestDevices);
	}

	/**
	 * Initializes analytics for the given context; analytics can be disabled on test devices
	 * @param context
	 * @param type
	 * @param analyticsOn
	 * @param disableOnTestDevices
	 */
	public static void contextStart(Context context, Type type, boolean analyticsOn, boolean disableOnTestDevices) {
		A.type = type;
		A.isOnTestDevice = D.isTestDevice(context);
		// Test devices that still track get this prefix on every screen name.
		A.viewPrefix = isOnTestDevice ? "[TESTER] " : "";
		// Tracking is on only when requested and not suppressed for test devices, e.g.
		// analyticsOn=true with disableOnTestDevices=true on a test device gives false.
		A.on = (analyticsOn && ( ! disableOnTestDevices ||  ! isOnTestDevice) ) ;
		A.activityStarted = true;

		if (disableOnTestDevices && isOnTestDevice) {
			D.e("<<< This is a test device, analytics will be disabled >>>");
		} else if (canNotTrack(false)) {
			D.e("<<< Analytics will be disabled (probably disabled from settings, on=" + analyticsOn + ") >>>");
		} else {
			// A failed backend init sets on to false, which the message below then reports.
			getAnalytics(context);
			D.w( 
					on ? "<<< Analytics is turned on >>>" :
						"<<< Analytics is turned off >>>");
		}
		// The first call finds no stored value, so it stores the empty suffix and, if tracking,
		// re-sends lastScreenName, which shows as "?" when no screen was sent yet.
		updateScreenSuffix("state", "");
	}

	public static void activityStart(Activity activity) {
		if (canNotTrack())
			return;

		// on can only be true after getAnalytics(Context) succeeded in contextStart, so this
		// returns the existing backend.
		getAnalytics(activity).reportActivityStart(activity);
	}

	public static void activityStop(Activity activity) {
		if (canNotTrack())
			return;

		// The suffix update comes first, so the screen hit marked " (stopped)" goes out before the
		// stop is reported.
		updateScreenSuffix("state", " (stopped)");
		getAnalytics(activity).reportActivityStop(activity);
	}

	// called by onResume lifecycle activity method
	public static void activityResume() {
		updateScreenSuffix("state", "");
	}

	// called by onPause lifecycle activity method
	public static void activityPause() {
		updateScreenSuffix("state", " (paused)");
	}

	/**
	 * Each thread gets and reuses its own builder, so concurrent senders never share one instance.
	 */
	protected static ThreadLocal<HitBuilders.AppViewBuilder> appViewBuilders = new ThreadLocal<HitBuilders.AppViewBuilder>() {
		@Override
		protected HitBuilders.AppViewBuilder initialValue() {
			return new HitBuilders.AppViewBuilder();
		};
	};

	@Nullable
	private static String lastScreenName = null;
	@Nullable
	private static String viewPrefix = "";
	@NonNull
	private static SortedMap<String, String> viewSuffixes = Collections.synchronizedSortedMap(new TreeMap<String, String>());

	public static void sendScreen(@Nullable String screenName) {
		if (canNotTrack())
			return;

		// Kept so later prefix or suffix changes can re-send the same screen.
		lastScreenName = screenName;
		StringBuilder sbView = new StringBuilder();
		if (viewPrefix != null)
			sbView.append(viewPrefix);
		sbView.append(screenName == null ? "?" : screenName);
		// Suffixes follow the key order of the TreeMap, e.g. prefix "[TESTER] ", screen "Main" and
		// a state suffix " (paused)" give "[TESTER] Main (paused)".
		for (String suffix : viewSuffixes.values()) {
			if (suffix != null)
				sbView.append(suffix);
		}
		// The name is set on the backend before the hit is sent, so the app view hit carries it.
		analytics.setScreenName(sbView.toString());
		analytics.send(appViewBuilders.get().build());
		// Test devices flush hits right away instead of waiting for the next automatic dispatch.
		if (isOnTestDevice) {
			dispatch();
		}
	}

	public static void updateScreenPrefix(@Nullable String prefix) {
		// A null prefix is skipped by sendScreen, so it removes the prefix.
		viewPrefix = prefix;
		sendScreen(lastScreenName);
	}

	public static void updateScreenSuffix(@NonNull String type, @Nullable String suffix) {
		// Only a change causes a re-send; null removes the entry, while an empty string keeps it
		// but adds nothing to the name.
		if ( ! equals(suffix, viewSuffixes.get(type))) {
			if (suffix != null)
				viewSuffixes.put(type, suffix);
			else 
				viewSuffixes.remove(type);

			sendScreen(lastScreenName);
		}
	}

	/**
	 * Each sendEvent sets category, action, label and value, so no field of an earlier event on
	 * the same thread carries over.
	 */
	protected static ThreadLocal<HitBuilders.EventBuilder> eventBuilders = new ThreadLocal<HitBuilders.EventBuilder>() {
		@Override
		protected HitBuilders.EventBuilder initialValue() {
			return new HitBuilders.EventBuilder();
		};
	};
	/**
	 * Sends an event
	 */
	@Deprecated
	public static void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 0);
	}
	/**
	 * Sends an event with a value
	 */
	@Deprecated
	public static void sendEvent(String category, String action, String label, long value) {
		if (canNotTrack())
			return;

		D.w("category=" + category);
		D.w("action=" + action);
		D.w("label=" + label);
		D.w("value=" + value);

		// Only warns; the event is still sent with the full text.
		if (category != null && category.length() > 512) {
			D.w("Analytics category length limit is 512 and may be truncated: " + category);
		}
		if (action != null && action.length() > 512) {
			D.w("Analytics action length limit is 512 and may be truncated: " + action);
		}

		Map<String, String> map = eventBuilders.get()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build();
		analytics.send(map);
	}

	protected static void debugMap(Map<String, String> map) {
		D.w("---map.size()=" + map.size());
		D.printCallers(2);
		for (String key : map.keySet()) {
			D.w(key + "=" + map.get(key));
		}
		D.w("---");
	}

	/**
	 * Sends an event with a value and sampling frequency
	 * @param samplingFrequency Probability of sending this event. 1 means always, 0 means never
	 */
	@Deprecated
	public static void sendEvent(String category, String action, String label, long value, float samplingFrequency) {
		if (canNotTrack())
			return;

		// Drops the event with probability 1 - samplingFrequency; values of 1 or more always pass.
		if (samplingFrequency < 1 && Math.random() > samplingFrequency) {
			return;
		}

		// append the sampling frequency to the event action to make things very easy to read on Google Analytics
		double percent = Math.round(samplingFrequency * 10000.0) / 100d;

		// percent keeps two decimals: 0.25 gives action "x [sampling 25%]", 0.005 gives "x
		// [sampling 0.5%]", and a frequency of 1 or more leaves the action unchanged.
		sendEvent(category, percent < 100 ? action + " [sampling " + (percent >= 1 ? String.valueOf(Math.round(percent)) : Math.round(percent * 100) / 100d) + "%]" : action, label, value);
	}

	/**
	 * Sends a behavior event (category=behavior, value=0, sampling frequency=1)
	 * For user actions
	 */
	public static void sendBehaviorEvent(String action, String label) {
		sendBehaviorEvent(action, label, 0, 1);
	}

	/**
	 * Sends a behavior event (category=behavior)
	 * For user actions
	 */
	public static void sendBehaviorEvent(String action, String label, long value, float samplingFrequency) {
		sendEvent("behavior", action, label, value, samplingFrequency);
	}

	/**
	 * Sends a debug event (category=debug, value=0, sampling frequency=1)
	 */
	public static void sendDebugEvent(String action, String label) {
		sendDebugEvent(action, label, 0, 1);
	}

	/**
	 * Sends a debug event (category=debug)
	 */
	public static void sendDebugEvent(String action, String label, long value, float samplingFrequency) {
		sendEvent("debug", action, label, value, samplingFrequency);
	}

	/**
	 * Same as the other event helpers, with category "ad".
	 */
	public static void sendAdEvent(String action, String label, long value, float samplingFrequency) {
		sendEvent("ad", action, label, value, samplingFrequency);
	}

	protected static ThreadLocal<HitBuilders.ExceptionBuilder> exceptionBuilders = new ThreadLocal<HitBuilders.ExceptionBuilder>() {
		@Override
		protected HitBuilders.ExceptionBuilder initialValue() {
			return new HitBuilders.ExceptionBuilder();
		};
	};

	/**
	 * Sends an exception debug event
	 */
	public static void sendException(@NonNull String description, boolean isFatal) {
		if (canNotTrack())
			return;

		analytics.send(exceptionBuilders.get()
				.setDescription(description)
				.setFatal(isFatal)
				.build());
		if (isOnTestDevice) {
			dispatch();
		}
	}

	/**
	 * @return null if the analytics implementation could not be initialized
	 */
	protected static AAnalytics getAnalytics(Context context) {
		// Created once; later calls return the cached backend, whatever context they pass.
		if (analytics == null) {
			if (A.type == Type.GOOGLE_ANALYTICS) {
				analytics = new AGoogleAnalytics();
			}
			
			// A non-Google type leaves analytics null and counts as a failed init, so tracking
			// stays off until the next contextStart.
			if (analytics == null || !analytics.init(context)) {
				D.e("Analytics disabled: Play Services not installed on device");
				on = false;
				analytics = null;
				return null;
			}
			
			analytics.enableAdvertisingIdCollection(true);
		}
		return analytics;
	}

	public static void dispatch() {
		if (canNotTrack())
			return;

		if (analytics != null)
			analytics.dispatchLocalHits();
	}

	public static boolean canNotTrack() {
		return canNotTrack(true);
	}

	/**
	 * result starts true so both error branches report untrackable; only a non-null true on, with
	 * the start check passed, returns false.
	 */
	private static boolean canNotTrack(boolean checkIfStarted) {
		boolean result = true;
		if (on == null) {
			D.e("Analytics ERROR: activate() was not called!");
			D.printCallers(9999);
		} else if (checkIfStarted && ! activityStarted) {
			D.e("Analytics ERROR: activityStart() was not called!");
			D.printCallers(9999);
		} else if( ! on) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Buckets a positive value into a range whose width is 1, 2, 5 or 10 tenths of its power of
	 * ten, with base starting at 10: 347 gives base 100, interval 5, width 50 and "[300..350)"; 7
	 * gives "[7..8)"; zero or negative gives "[0..1)".
	 */
	public static String getHumanReadableRange(long value) {
		long min = 0;
		long max = 1;
		if (value > 0) {
			long base = 10;
			while (base * 10 <= value) {
				base *= 10;
			}
			// The leading digit picks the interval: 1234 / 1000 = 1 gives 2, so width 200 and
			// "[1200..1400)".
			int interval = value / base < 1 ? 1 : value / base < 2 ? 2 : value / base < 5 ? 5 : 10;
			int min_mmbers = (int) (value / (interval * base / 10));
			min = min_mmbers * (interval * base / 10);
			max = min + interval * base / 10;
		}
		return "[" + min + ".." + max + ")";
	}

	/**
	 * Null-safe equality, so a missing suffix and a null suffix count as equal.
	 */
	private static boolean equals(@Nullable Object obj1, @Nullable Object obj2) {
		return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
	}
}
