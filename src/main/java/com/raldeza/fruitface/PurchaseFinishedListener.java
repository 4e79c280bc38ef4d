/*
 * Handles the end of the purchase flow. On success it unlocks the fruit whose SKU was bought and
 * reloads the current fruit so the change shows; on failure it only logs.
 */
package com.raldeza.fruitface;

import android.util.Log;

import com.raldeza.billing.util.BillingResult;
import com.raldeza.billing.util.OnPurchaseFinishedListener;
import com.raldeza.billing.util.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
        final Blend blend;

        PurchaseFinishedListener(Blend blend) {
                this.blend = blend;
        }
        
        @Override
        public void onPurchaseFinished(BillingResult pResult, Purchase pInfo) {
            Log.d("Blend", "Purchase listener returned");
            if (pResult.isFailure()) {

                // error!
                Log.e("Blend", "Purchase failed: ");
            } else {
                Log.d("Blend", "Item purchased: " + pInfo.getSku());
                blend.unlockFruit(pInfo.getSku());
                blend.loadCurrentFruit();
            }
    		// Cleared on success and failure alike, which ends the running state that
    		// InAppPurchaseListener set.
    		blend.purchaseInProgress = false;  
        }
}
