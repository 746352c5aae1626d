/*
 * Stand-in for Google Analytics (its servers cannot be reached here). It builds the hits as the
 * code asks, and instead of sending them it writes each hit to the log (tag "Analytics"), where a
 * run can read them; dispatchLocalHits writes how many hits were waiting.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** The analytics instance of the app: makes trackers from an XML configuration. */
public class GoogleAnalytics {
    static final String TAG = "Analytics";
    private static GoogleAnalytics instance;

    private final Context context;
    int hitsWaiting;

    private GoogleAnalytics(Context context) { this.context = context; }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if(instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /** @param configResId an XML resource of string, bool and integer entries (ga_trackingId, ...) */
    public Tracker newTracker(int configResId) {
        Map<String, String> settings = new HashMap<>();
        try(XmlResourceParser parser = context.getResources().getXml(configResId)) {
            String name = null;
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if(event == XmlPullParser.START_TAG)
                    name = parser.getAttributeValue(null, "name");
                else if(event == XmlPullParser.TEXT && name != null)
                    settings.put(name, parser.getText().trim());
                else if(event == XmlPullParser.END_TAG)
                    name = null;
            }
        } catch(Exception e) {
            throw new IllegalArgumentException("invalid tracker configuration " + configResId, e);
        }
        Log.i(TAG, "tracker " + settings);
        return new Tracker(this, settings);
    }

    public void dispatchLocalHits() {
        Log.i(TAG, "dispatch " + hitsWaiting + " hits");
        hitsWaiting = 0;
    }

    public void reportActivityStart(Activity activity) { Log.i(TAG, "activity start " + activity.getClass().getSimpleName()); }

    public void reportActivityStop(Activity activity) { Log.i(TAG, "activity stop " + activity.getClass().getSimpleName()); }
}
