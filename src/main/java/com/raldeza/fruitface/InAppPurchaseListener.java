/*
 * On the in-app choice in the purchase dialog, logs the choice and marks a purchase as running. It
 * then launches the billing purchase flow with the selected fruit's name as the SKU and closes the
 * dialog.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class InAppPurchaseListener implements DialogInterface.OnClickListener {
        final Blend blend;

        InAppPurchaseListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(DialogInterface dialog, int which) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Survey or In-App", "In-App");
                FlurryAgent.logEvent("Pressed_Purchase", articleParams);
                // Set before the flow starts; PurchaseFinishedListener clears it whatever the
                // outcome.
                blend.purchaseInProgress = true;
                blend.billingHelper.launchPurchaseFlow(blend, blend.fruits.get(blend.selectedFruit).name, 99998, blend.purchaseHandler, "mypurchasetoken");
                dialog.cancel();
        }
}
