/*
 * Static numeric helpers for clamping, linear interpolation, angle conversion, decimal rounding,
 * tolerant float comparison and turning numbers into text. Each method works alone and no state is
 * shared between them. The deprecated methods at the end forward to or repeat the newer ones:
 * crop() calls clamp(), and getPercentValue() computes the same value as mix().
 */
package com.solvelin.appsupport.helper;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class MH {

    /**
     * A value below min returns min and a value above max returns max. Because min is checked
     * first, a call with min greater than max returns min for inputs below min and max for all
     * other inputs.
     */
    public static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Linear interpolation with a as the fraction: a = 0.25 between 10 and 20 gives 10 + 10 * 0.25
     * = 12.5. Values of a outside 0..1 extrapolate instead of being clamped.
     */
    public static float mix(float a, float rangeStart, float rangeEnd) {
        return rangeStart + (rangeEnd - rangeStart) * a;
    }

    public static double mix(double a, double rangeStart, double rangeEnd) {
        return rangeStart + (rangeEnd - rangeStart) * a;
    }

    public static float radFromDeg(float deg) {
        return (float) ((deg * Math.PI) / 180f);
    }

    public static double radFromDeg(double deg) {
        return (deg * Math.PI) / 180;
    }

    public static float degFromRad(float rad) {
        return (float) ((180 * rad) / Math.PI);
    }

    public static double degFromRad(double rad) {
        return (180 * rad) / Math.PI;
    }

    public static double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();
        // Scales by 10^places, rounds to the nearest long, then scales back: 3.14159 with 2 places
        // becomes 314.159, then 314, then 3.14. Ties round upward, so -2.5 with 0 places gives -2.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Compares two floating point values. gives 5 ULPs of tolerance
     */
    public static boolean almostEqual(float v1, float v2) {
        return almostEqual(v1, v2, 5);
    }

    public static boolean almostEqual(float v1, float v2, int maxUlps) {
        // Exact equality is checked first. Otherwise the gap must be below maxUlps units in the
        // last place of the larger-magnitude operand. Near 1.0f one ulp is about 1.19e-7, so the
        // default of 5 ulps allows a difference just under 6e-7.
        return v1 == v2 || Math.abs(v1 - v2) < (Math.max(Math.ulp(v1), Math.ulp(v2)) * maxUlps);
    }

    public static int getInt(Object ob) {
        // Any parse failure leaves the result at 0. This includes a null argument, which
        // String.valueOf turns into "null", and text such as "1.5".
        int ret = 0;
        try
            {ret = Integer.parseInt(String.valueOf(ob));}
        catch (Throwable e)
            {}
        return ret;
    }

    /**
     * Gets how many decimals a double has, useful for toString() or String.format()
     */
    public static int getDecimalsCount(double d) {
        // BigDecimal.valueOf uses the double's shortest decimal text, and stripTrailingZeros drops
        // trailing zero fraction digits. So 1.50 gives "1.5" and a count of 1, and 12.4351 gives
        // 4.
        String[] splitter = BigDecimal.valueOf(Math.abs(d)).stripTrailingZeros().toPlainString().split("\\.");
        // example number is 10e6 or really large numbers
        if (splitter.length == 1 || splitter[1].equals("0"))
            return 0;
        // example number is 12.4351
        return splitter[1].length();
    }

    public static String numberFormat(double no, int digits) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(digits);
        return nf.format(no);
    }

    public static String toString(float f) {
        // A value with no fractional part prints without ".0", so 3.0f becomes "3" while 2.5f
        // stays "2.5".
        if ((int) f - f == 0)
            return String.valueOf((int) f);
        else
            return String.valueOf(f);
    }

    public static String toString(double d) {
        if ((int) d - d == 0)
            return String.valueOf((int) d);
        else
            return String.valueOf(d);
    }

    /************* deprecated ************/

    @Deprecated
    public static double nanoSec(double seconds) {
        return 1_000_000_000 * seconds;
    }

    /**
     * @deprecated Please use mix()
     */
    @Deprecated
    public static double getPercentValue(double percent, double min, double max) {
        return min + (percent * (max - min));
    }

    @Deprecated
    public static double getValuePercent(double value, double min, double max) {
        // Inverse of mix(): 12.5 in the range 10..20 gives 0.25. When min equals max the double
        // division gives infinity or NaN instead of throwing.
        return (value - min) / (max - min);
    }

    /**
     * @deprecated Please use clamp()
     */
    @Deprecated
    public static double crop(double value, double min, double max) {
        return clamp(value, min, max);
    }
}
