/*
 * Stand-in for one purchase the billing service reports: the bought item's sku.
 */
package com.raldeza.billing.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
