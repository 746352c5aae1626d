/*
 * Stand-in for the in-app billing helper (the store's billing service cannot be reached here). It
 * always answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
 * in a failure result. It never reads, checks or decodes the key it is handed.
 */
package com.solvelin.payment.util;

/** A product as the store lists it. */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) { this.price = price; }

    public String getPrice() { return price; }
}
