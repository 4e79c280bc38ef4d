/*
 * Stand-in for a billing service listener interface.
 */
package com.raldeza.billing.util;

public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
