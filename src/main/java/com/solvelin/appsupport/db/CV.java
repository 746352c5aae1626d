/*
 * Wraps a ContentValues for chained building: each p(key, value) converts the key with
 * String.valueOf, so enum constants can serve as column names, and returns the same CV. g() hands
 * back the wrapped instance itself, and concat merges another set into it, with later values
 * overwriting equal keys; BeSOH uses this to combine key and value sets before inserts.
 */
package com.solvelin.appsupport.db;

import android.content.ContentValues;

import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.AR;
import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.Map;

/**
 * Convenience class to create {@link android.content.ContentValues}
 */
public class CV {

    ContentValues values;

    public CV() {
        values = new ContentValues();
    }

    @SuppressWarnings("WeakerAccess")
    public CV(ContentValues cv) {
        // The given instance is wrapped directly, so puts through this CV change the caller's
        // ContentValues.
        values = cv;
    }

    public CV p(Object key, boolean value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, byte value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, byte[] value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, double value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, float value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, int value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, long value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, short value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, String value) {
        values.put(String.valueOf(key), value);
        return this;
    }

    public CV p(Object key, Object value) {
        // Stores String.valueOf(value), so null becomes the text "null" and other objects their
        // toString.
        values.put(String.valueOf(key), String.valueOf(value));
        return this;
    }

    public ContentValues g() {
        // Throws only when the CV was constructed around a null ContentValues.
        if (values == null)
            throw new Error("invalid state: cv=" + values);
        return values;
    }

    /**
     * Returns read string as String (convenience)
     */
    public String g(Object key) {
        return AR.getString(values.get(key.toString()));
    }

    public int gi(Object key) {
        // getAsInteger returns an Integer; unboxing a missing or unconvertible value throws
        // NullPointerException.
        return values.getAsInteger(key.toString());
    }

    public void c() {
        values.clear();
    }

    public CV concat(ContentValues cv2) {
        values.putAll(cv2); // keeps each value's type, and null as null
        return this;
    }

    public ArrayList<String> keySet() {
        // Key order follows the ContentValues iteration order, not insertion or sorting.
        ArrayList<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : values.valueSet())
            keys.add(entry.getKey());
        return keys;
    }

    public CV concat(CV cv2) {
        return concat(cv2.g());
    }

    @Override
    public String toString() {
        String s = null;
        try {
            // Any failure is logged and null is returned instead of the joined text.
            s = AH.join(g(), ",");
        } catch (Throwable e) {
            D.e("### e=" + e);
            e.printStackTrace();
            D.w();
        }
        return s;
    }

    public boolean containsKey(Object nick) {
        return values.containsKey(nick.toString());
    }

}
