// Stand-in for the Google Play Billing client (com.android.billingclient.api): see BillingClient.
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * One product of the catalogue.
 */
public class SkuDetails {
    private final JSONObject item;

    SkuDetails(JSONObject item) {
        this.item = item;
    }

    public String getSku() {
        return item.optString("productId");
    }

    public String getType() {
        return item.optString("type");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    public String getPrice() {
        return item.optString("price");
    }

    public String getOriginalPrice() {
        // Gives an empty string when original_price is absent, where Play Billing falls back to
        // the price.
        return item.optString("original_price");
    }

    public String getSubscriptionPeriod() {
        return item.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return item.optString("freeTrialPeriod");
    }
}
