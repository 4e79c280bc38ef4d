/*
 * Stand-in for a billing service listener interface.
 */
package com.raldeza.billing.util;

public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
