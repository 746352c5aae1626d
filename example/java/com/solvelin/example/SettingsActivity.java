/*
 * Uses the library's preference screen unchanged: the empty onCreatePrefereces adds no preferences
 * of its own to the fragment.
 */
package com.solvelin.example;

import android.content.SharedPreferences;
import android.support.v4.preference.PreferenceFragment;

import com.solvelin.appsupport.activity.PreferenceBaseActivity;

/** The library's settings screen, as it comes. */
public class SettingsActivity extends PreferenceBaseActivity {
    @Override
    public void onCreatePrefereces(PreferenceFragment frag, SharedPreferences sPrefs) {
    }
}
