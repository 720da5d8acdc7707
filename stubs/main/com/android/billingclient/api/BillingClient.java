// Stand-in for the Google Play Billing client (com.android.billingclient.api), only the members
// the purchase helper calls. There is no store here: it connects at once, answers product details
// from the catalogue asset billing_catalogue.json, holds no purchase and no history unless a
// test's own call to setTestPurchases sets them, and a billing flow never opens, so nothing is paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final String CATALOGUE = "billing_catalogue.json";
    private static List<Purchase> purchases = Collections.emptyList();

    private final Context context;
    private boolean ready;

    private BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only a test's own call gives the store purchases; each also stands in the purchase history.
     */
    public static void setTestPurchases(List<Purchase> testPurchases) {
        purchases = testPurchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Unlike Play Billing, which binds to the store service and reports setup later, this is
        // ready at once and calls back OK before returning.
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        // This answers on the calling thread before returning and never checks isReady, where Play
        // Billing answers a client that is not connected with SERVICE_DISCONNECTED.
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONArray catalogue = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.getJSONObject(i);
                if (params.type.equals(item.getString("type")) && params.skus.contains(item.getString("productId"))) {
                    found.add(new SkuDetails(item));
                }
            }
        } catch (Exception e) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, found.size() + " found"), found);
    }

    /**
     * No store to pay in: the flow does not open.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no store here");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (skuType.equals(purchase.skuType)) result.add(purchase);
        }
        return new Purchase.PurchasesResult(result);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (Purchase purchase : queryPurchases(skuType).getPurchasesList()) {
            history.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getPurchaseTime()));
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), history);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown token"));
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            // The listener is dropped, so onPurchasesUpdated is never called, unlike Play Billing.
            return this;
        }

        public BillingClient build() {
            // Builds even without setListener or enablePendingPurchases, both of which Play
            // Billing's build requires and throws without.
            return new BillingClient(context);
        }
    }
}
