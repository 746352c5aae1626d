/*
 * Stand-in for the in-app billing helper (the store's billing service cannot be reached here). It
 * always answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
 * in a failure result. It never reads, checks or decodes the key it is handed.
 */
package com.solvelin.payment.util;

/** Standard Base64, as the billing helper encodes data. */
public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
