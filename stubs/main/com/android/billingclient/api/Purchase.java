// Stand-in for the Google Play Billing client (com.android.billingclient.api): see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * A paid, not yet acknowledged purchase; only a test's own call makes one.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    final String skuType;
    private final long purchaseTime;
    boolean acknowledged;

    public Purchase(String sku, String skuType, long purchaseTime) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        // Always PURCHASED, where Play Billing also reports PENDING and UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        // Built as sku:time, not issued by Play Billing.
        return sku + ":" + purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
