/*
 * When an inventory query finishes without failure, starts an asynchronous consume for every owned
 * SKU, each reporting to Blend's consumeFinishedListener. On failure it does nothing.
 */
package com.raldeza.fruitface;

import com.raldeza.billing.util.BillingResult;
import com.raldeza.billing.util.Inventory;
import com.raldeza.billing.util.OnInventoryFinishedListener;

class InventoryQueryListener implements OnInventoryFinishedListener {
        final Blend blend;

        InventoryQueryListener(Blend blend) {
                this.blend = blend;
        }     

        @Override
        public void onQueryInventoryFinished(BillingResult pResult, Inventory pInventory) {
            if (!pResult.isFailure()) {
                // Each consume runs in the background, and this loop does not wait for any of them
                // to finish.
                for (String sku : pInventory.getAllOwnedSkus()) {
                    // consume every owned item
                    blend.billingHelper.consumeAsync(pInventory.getPurchase(sku), blend.consumeFinishedListener);
                }
            }
        }
}
