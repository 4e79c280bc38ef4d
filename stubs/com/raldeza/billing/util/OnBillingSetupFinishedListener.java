/*
 * Stand-in for a billing service listener interface.
 */
package com.raldeza.billing.util;

public interface OnBillingSetupFinishedListener {
    void onBillingSetupFinished(BillingResult result);
}
