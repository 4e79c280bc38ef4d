/*
 * Stand-in for the in-app billing service. Setup succeeds; the account owns nothing, so the
 * inventory is empty and every purchase flow ends unpaid. Only a test's own call to
 * grantForTest makes the store hold a paid sku: then the inventory lists it and its purchase
 * flow succeeds. Every answer goes straight to the listener that the caller hands in.
 */
package com.raldeza.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingHelper {
    private static final Set<String> paidSkus = new LinkedHashSet<String>();

    public BillingHelper(Context context, String base64PublicKey) {
        Log.d("BillingHelper", "billing stand-in for " + context.getPackageName());
    }

    /** Test-only: the store now holds this sku as paid for by the account. */
    public static void grantForTest(String sku) {
        paidSkus.add(sku);
    }

    /** Test-only: the store forgets every paid sku. */
    public static void clearForTest() {
        paidSkus.clear();
    }

    public void startSetup(OnBillingSetupFinishedListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(OnInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed."), new Inventory(paidSkus));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String developerPayload) {
        if (paidSkus.contains(sku)) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful."), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Not paid: " + sku), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        paidSkus.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Consumed " + purchase.getSku()));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
