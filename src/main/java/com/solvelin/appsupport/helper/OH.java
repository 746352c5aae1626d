/*
 * Helpers for writing hashCode() and toString() methods. The hash overloads combine fields with
 * the multiplier-31 scheme that Arrays.hashCode uses. format() and identity() render an object as
 * a brace-wrapped class name, an identity suffix and optional details. equals() compares with null
 * handling, and export() quotes a string for display.
 */
package com.solvelin.appsupport.helper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvotec.helpers.Str;

public class OH {

    /**
     * When an object's hashCode() returns this value, identity() returns an empty string, so
     * format() shows only the class name and the details.
     */
    public static final int HIDDEN_IDENTITY = -511491503;

    public static int hash(@Nullable String value) {
        return value != null ? value.hashCode() : 0;
    }

    public static int hash(float value) {
        return Float.floatToIntBits(value);
    }

    public static int hash(boolean value) {
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.valueOf(value).hashCode();
    }

    public static int hash(@Nullable Rect rect) {
        return rect == null ? 0 : (((31 + rect.left) * 31 + rect.top) * 31 + rect.right) * 31 + rect.bottom;
    }

    public static int hash(@Nullable RectF rect) {
        return rect == null ? 0 : (((31 + Float.floatToIntBits(rect.left)) * 31 + Float.floatToIntBits(rect.top)) * 31 + Float.floatToIntBits(rect.right)) * 31 + Float.floatToIntBits(rect.bottom);
    }

    public static int hash(int value1) {
        // Returns the value unchanged, whereas the varargs form called with one value gives 31 +
        // value.
        return value1;
    }

    public static int hash(int value1, int value2) {
        // Gives the same result as the varargs form, which starts from 1: hash(2, 3) = (31 + 2) *
        // 31 + 3 = 1026. Overflow wraps as usual for int arithmetic.
        return (31 + value1) * 31 + value2;
    }

    public static int hash(int value1, int value2, int value3) {
        return ((31 + value1) * 31 + value2) * 31 + value3;
    }

    public static int hash(@NonNull int... values) {
        int result = 1;
        for (int value : values) {
            result = 31 * result + value;
        }
        return result;
    }

    /** @deprecated Please use multiple fields hash(), which is more efficient as there is no need to create a new array
     */
    @Deprecated
    public static int hash(@Nullable Object[] objects) {
        if(objects == null)
            return 0;

        int result = 1;
        for (Object element : objects) {
            final int elementHash = (element == null ? 0 : element.hashCode());
            // Null elements count as 0, which matches Arrays.hashCode on the same array.
            result = result * 31 + elementHash;
        }
        return result;
    }

    public static String format(@Nullable Object o, @Nullable String format, @NonNull Object... parameters) {
        return format(o, false, format, parameters);
    }

    public static String format(@Nullable Object o, boolean full, @Nullable String format, @NonNull Object... parameters) {
        final String crn = _getClassRepresentativeName(o);
        // Details are appended after a single space, and only when Str.isEmpty reports the format
        // as non-empty.
        final String f = !Str.isEmpty(format) ? " " + Str.format(format, parameters) : "";

        return "{" + crn + identity(o, full) + f + "}";
    }

    public static String identity(@Nullable Object o) {
        return identity(o, false);
    }

    public static String identity(@Nullable Object o, boolean full) {
        // System.identityHashCode(null) is 0, so a null object makes both codes 0. It renders as
        // "@00000000", and format(null, ...) yields "{??@00000000}".
        final int idt1 = o != null ? o.hashCode() : 0;
        final int idt2 = System.identityHashCode(o);

        if (idt1 == HIDDEN_IDENTITY)
            return "";
        // Equal codes usually mean hashCode() is not overridden, so only the identity hash is
        // shown, in hex.
        if (idt1 == idt2)
            return "@" + OH.intHex(idt2);

        String full_hash = full ? "@" + OH.intHex(idt2) : "";
        // Non-negative hash codes up to 65535 print in decimal and all others in hex. For example,
        // hashCode 42 with identity hash 0x1A2B gives "#42", or "@00001A2B#42" when full is true.
        String idt_hstr = idt1 >= 0 && idt1 <= 65535 ? "#" + idt1 : "#0x" + OH.intHex(idt1);

        return full_hash + idt_hstr;
    }

    public static boolean equals(@Nullable Object objectA, @Nullable Object objectB) {
        // using ternary as shortcut
        return objectA == null ? objectB == null : objectA.equals(objectB);
    }

    public static String export(@Nullable String string) {
        // Wraps the text in double quotes and replaces carriage returns and line feeds with the
        // two-character escapes \r and \n. A null string becomes the unquoted word null.
        return string == null ? "null" : "\"" + string.replace("\r", "\\r").replace("\n", "\\n") + "\"";
    }

    public static String intHex(int n) {
        // The %08x pattern pads to eight hex digits, which are then upper-cased, so 42 becomes
        // "0000002A" and -1 becomes "FFFFFFFF".
        return Str.format("%08x", n).toUpperCase();
    }

    protected static String _getClassRepresentativeName(@Nullable Object o) {
        if (o == null) return "??";

        Class c = o.getClass();

        // if nested or anonymous class, keep the outer class names too
        if (c.getName().indexOf('$') != -1) {
            // Finds the last dot before the first '$', so "com.example.Outer$Inner$1" becomes
            // "Outer$Inner$1". getSimpleName would return an empty name for an anonymous class.
            int di = c.getName().lastIndexOf('.', c.getName().indexOf('$'));
            return c.getName().substring(di + 1);
        }

        return c.getSimpleName();
    }

}
