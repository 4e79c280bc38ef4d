/*
 * Receives the result of billing setup and logs whether it succeeded. It then starts an
 * asynchronous inventory query whose answer goes to the Blend's unlockOwnedListener.
 */
package com.raldeza.fruitface;

import android.util.Log;

import com.raldeza.billing.util.BillingResult;
import com.raldeza.billing.util.OnBillingSetupFinishedListener;

class BillingSetupListener implements OnBillingSetupFinishedListener {
        final Blend blend;

        BillingSetupListener(Blend blend) {
                this.blend = blend;
        }

        @Override
        public void onBillingSetupFinished(BillingResult pResult) {
            if (!pResult.isSuccess()) {
                Log.d("Blend", "In-app Billing setup failed: " + pResult);
            } else {
                Log.d("Blend", "In-app Billing is set up OK");
            }
            // This runs on failure too, so the inventory query is attempted even when setup
            // reported an error.
            blend.billingHelper.queryInventoryAsync(blend.unlockOwnedListener);
        }   
}
