package com.solvelin.appsupport.activity;

/** What a content activity asks of its content fragment. */
public interface BaseFragmentInterface {
    void onDrawerItemSelected(int itemId);

    boolean isInitialised();
}
