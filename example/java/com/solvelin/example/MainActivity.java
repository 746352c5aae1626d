package com.solvelin.example;

import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityState;

/** The main screen: tabs of notes, with the navigation drawer. */
public class MainActivity extends TabbedBaseActivity<ExampleApplication, BaseDrawerFragment<MainActivity>, ExampleTab, TabbedBaseActivityState> {
    @Override
    public Class<?> getPreferenceClass() {
        return SettingsActivity.class;
    }
}
