/*
 * Stand-in for the in-app billing helper (the store's billing service cannot be reached here). It
 * always answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
 * in a failure result. It never reads, checks or decodes the key it is handed.
 */
package com.solvelin.payment.util;

import java.util.HashMap;
import java.util.Map;

/** The products the store lists and the purchases the user owns. */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }
}
