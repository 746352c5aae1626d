package com.solvelin.payment.util;

import android.content.Context;

import java.util.List;

/** Test-only: the billing stand-in set to paid, its inventory holding a purchase of each product asked about. */
public class PaidBilling extends IabHelper {
    public PaidBilling(Context context) {
        super(context, null);
    }

    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        super.queryInventoryAsync(querySkuDetails, moreSkus, (result, inventory) -> {
            for (String sku : moreSkus)
                inventory.purchases.put(sku, new Purchase());
            listener.onQueryInventoryFinished(result, inventory);
        });
    }
}
