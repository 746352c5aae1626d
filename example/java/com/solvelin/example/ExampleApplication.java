package com.solvelin.example;

import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseApplicationState;

/** The example app: its state keeps the open tabs. */
public class ExampleApplication extends BaseApplication<TabbedBaseApplicationState<ExampleTab>> {
}
