/*
 * Stand-in for Google Analytics (its servers cannot be reached here). It builds the hits as the
 * code asks, and instead of sending them it writes each hit to the log (tag "Analytics"), where a
 * run can read them; dispatchLocalHits writes how many hits were waiting.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hits, each a map of hit parameters. */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new HashMap<>();

        HitBuilder(String hitType) { map.put("&t", hitType); }

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if(value != null)
                map.put(key, value);
            else
                map.remove(key);
            return (T)this;
        }

        public Map<String, String> build() { return new HashMap<>(map); }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }

        public EventBuilder setCategory(String category) { return set("&ec", category); }

        public EventBuilder setAction(String action) { return set("&ea", action); }

        public EventBuilder setLabel(String label) { return set("&el", label); }

        public EventBuilder setValue(long value) { return set("&ev", Long.toString(value)); }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() { super("exception"); }

        public ExceptionBuilder setDescription(String description) { return set("&exd", description); }

        public ExceptionBuilder setFatal(boolean fatal) { return set("&exf", fatal ? "1" : "0"); }
    }
}
