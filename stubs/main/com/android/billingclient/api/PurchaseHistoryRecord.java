// Stand-in for the Google Play Billing client (com.android.billingclient.api): see BillingClient.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;
    private final long purchaseTime;

    PurchaseHistoryRecord(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord " + sku + " at " + purchaseTime;
    }
}
