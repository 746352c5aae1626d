/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be reached here). It serves no real
 * ads: it answers requests on this machine with plain views and dialogs marked as ads.
 */
package com.google.android.gms.ads;

/** Told about one ad's loading and showing; each call does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
