/*
 * Turns byte arrays, or any object, into strings, and finds a string in an array ignoring case.
 * The byte overloads decode with the named encoding, or with the platform default charset when no
 * encoding is given. The Object overload sends byte arrays to them and uses String.valueOf for
 * everything else.
 */
package com.solvelin.appsupport.helper;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class AR {

    public static String getString(@Nullable byte[] bytes) {
        String res = null;
        if (bytes != null) {
            res = getString(bytes, null);
        }
        return res;
    }

    public static String getString(byte[] bytes, String encoding) {
        String res;
        try {
            res = bytes == null ? null : encoding != null ? new String(bytes, encoding) : new String(bytes, Charset.defaultCharset());
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This runs only for non-null bytes with an unknown encoding name, and decodes with
            // the default charset instead.
            res = new String(bytes);
        }
        return res;
    }

    public static String getString(Object obj) {
        String res;
        if (obj instanceof byte[]) {
            res = getString((byte[]) obj);
        } else {
            res = String.valueOf(obj);
        }
        return res;
    }

    public static int indexOf(String[] strings, String needle) {
        int res = -1;
        // The first case-insensitive match wins. A null needle never matches, so the result is -1.
        for (int i = 0; i < strings.length; i++) {
            String value = strings[i];
            if (value.equalsIgnoreCase(needle)) {
                res = i;
                break;
            }
        }
        return res;
    }
}
