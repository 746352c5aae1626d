/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be reached here). It serves no real
 * ads: it answers requests on this machine with plain views and dialogs marked as ads.
 */
package com.google.android.gms.ads;

/** One ad request; the stand-in serves the same plain ads to test devices and others. */
public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {}

    public static final class Builder {
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
