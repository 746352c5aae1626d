/*
 * Stand-in for the in-app billing helper (the store's billing service cannot be reached here). It
 * always answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
 * in a failure result. It never reads, checks or decodes the key it is handed.
 */
package com.solvelin.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/** Sets up billing, queries the inventory and runs purchase flows; answers come on the main thread. */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /** The price the store lists for every product asked about. */
    static final String LISTED_PRICE = "1.99 EUR";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone, debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** @param base64PublicKey the store key of the app; not read here */
    public IabHelper(Context context, String base64PublicKey) {}

    public void enableDebugLogging(boolean enable) { debugLogging = enable; }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if(setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                log("setup finished");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Lists each of moreSkus at LISTED_PRICE; the user owns none of them. */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        if(querySkuDetails && moreSkus != null)
            for(String sku : moreSkus)
                inventory.skuDetails.put(sku, new SkuDetails(LISTED_PRICE));
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("inventory: " + inventory.skuDetails.keySet() + ", no purchases");
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** No purchase can be made here: the flow ends in an error result, without a purchase. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("purchase of " + sku + " refused");
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing is not available (stand-in)."), null);
            }
        });
    }

    /** No purchase screen is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    private void checkSetupDone(String operation) {
        if(!setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void log(String message) {
        if(debugLogging)
            Log.d("IabHelper", message);
    }
}
