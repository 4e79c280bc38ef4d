/*
 * Completion callback for consuming a purchase. It reads the result's success flag and changes no
 * state in Blend.
 */
package com.raldeza.fruitface;

import com.raldeza.billing.util.BillingResult;
import com.raldeza.billing.util.OnConsumeFinishedListener;
import com.raldeza.billing.util.Purchase;

class ConsumeFinishedListener implements OnConsumeFinishedListener {
        final Blend blend;

        ConsumeFinishedListener(Blend blend) {
                this.blend = blend;
        }
        
        @Override
        public void onConsumeFinished(Purchase pInfo, BillingResult pResult) {
            pResult.isSuccess();
        }
}
