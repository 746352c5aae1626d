/*
 * Stand-in for Google Analytics (its servers cannot be reached here). It builds the hits as the
 * code asks, and instead of sending them it writes each hit to the log (tag "Analytics"), where a
 * run can read them; dispatchLocalHits writes how many hits were waiting.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Sends hits for one tracking id, with the current screen name. */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> settings;
    private String screenName;

    Tracker(GoogleAnalytics analytics, Map<String, String> settings) {
        this.analytics = analytics;
        this.settings = settings;
    }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void enableAdvertisingIdCollection(boolean enabled) { settings.put("advertisingIdCollection", String.valueOf(enabled)); }

    public void send(Map<String, String> params) {
        TreeMap<String, String> hit = new TreeMap<>(params);
        hit.put("&tid", settings.get("ga_trackingId"));
        if(screenName != null)
            hit.put("&cd", screenName);
        analytics.hitsWaiting++;
        Log.i(GoogleAnalytics.TAG, "hit " + hit);
    }
}
