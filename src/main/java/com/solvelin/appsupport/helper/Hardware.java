/*
 * Reports free and total RAM through ActivityManager.MemoryInfo. Below Jelly Bean, where
 * MemoryInfo has no total, the total comes from parsing the first line of /proc/meminfo.
 */
package com.solvelin.appsupport.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Hardware-related helper methods
 */
public class Hardware {

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    public static long getFreeMemoryBytes(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static long getTotalMemoryBytes(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getMemoryInfo(context).totalMem : getTotalMemoryBytes();
    }

    @Deprecated
    public static long getTotalMemoryBytes() {
        RandomAccessFile reader;
        String load = "";
        long no = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, which holds the kernel's total memory.
            load = reader.readLine();
            reader.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        // Tokens are split on single spaces, so runs of spaces leave empty tokens, which are
        // skipped. The first positive integer is taken as kB. For example, "MemTotal:   2048000
        // kB" gives 2048000 × 1024 = 2097152000. If reading fails, the line stays empty and the
        // result is 0.
        String[] toks = load.split(" ");
        for (int i = 0; i < toks.length; i++) {
            try {
                if (toks[i].length() > 0) {
                    no = Integer.parseInt(toks[i]);
                }
            }
            catch (NumberFormatException e) {
                // not a number, try the next token
            }
            if (no > 0) break;
        }
        return no * 1024;
    }
}
