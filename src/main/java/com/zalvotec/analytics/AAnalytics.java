/*
 * Backend contract used by A: init must succeed first, then screen names, hit maps, dispatches and
 * activity start and stop reports are forwarded to the analytics library.
 */
package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Analytics abstraction
 */
public interface AAnalytics {
	boolean init(@NonNull Context context);

	void enableAdvertisingIdCollection(boolean collect);

	void setScreenName(@NonNull String screenName);

	void send(@NonNull Map<String, String> map);

	void dispatchLocalHits();

	void reportActivityStart(@NonNull Activity activity);

	void reportActivityStop(@NonNull Activity activity);
}
