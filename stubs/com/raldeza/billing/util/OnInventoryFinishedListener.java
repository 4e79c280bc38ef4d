/*
 * Stand-in for a billing service listener interface.
 */
package com.raldeza.billing.util;

public interface OnInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
