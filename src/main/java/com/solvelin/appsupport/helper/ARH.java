/*
 * Names the device's screen size class and density bucket as resource qualifier strings, read from
 * the context's resources.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Android resource helpers: which resource buckets the device picks. */
public class ARH {

    public static String getConfigurationScreenSizeName(Context ct) {
        // Only the size bits of screenLayout are kept. An unset size gives "undefined".
        switch(ct.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE: return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: return "xlarge";
            default: return "undefined";
        }
    }

    /** @return the density bucket the resources are taken from, e.g. "xhdpi" */
    public static String getApkResolutionVersion(Context ct) {
        // The first bucket whose density is at least dpi wins. For example, 280 dpi lies between
        // HIGH (240) and XHIGH (320) and gives "xhdpi". Anything above XXHIGH gives "xxxhdpi".
        int dpi = ct.getResources().getDisplayMetrics().densityDpi;
        if(dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if(dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if(dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if(dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if(dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }
}
