/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be reached here). It serves no real
 * ads: it answers requests on this machine with plain views and dialogs marked as ads.
 */
package com.google.android.gms.ads;

/** A banner size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
