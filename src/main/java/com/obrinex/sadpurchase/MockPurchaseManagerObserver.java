/*
 * Purchase callbacks whose payloads are string-keyed maps rather than typed structs, with separate
 * calls for in-app products and subscriptions.
 */
package com.obrinex.sadpurchase;

import java.util.Map;

public interface MockPurchaseManagerObserver {
    void didFailToUpdateInAppsAndSubscriptionsWithError(Map<String, Object> error);

    void didUpdateInApps();

    void didUpdateSubscriptions();

    void inAppPurchaseDidComplete(Map<String, Object> purchase);

    void inAppRestoreDidComplete(Map<String, Object> restore);

    void restoreDidFailWithError(Map<String, Object> error);

    /**
     * One of three should calls, each carrying a product map or nothing, alongside the completion
     * and error calls.
     */
    void shouldPurchaseInApp(Map<String, Object> product);

    void shouldPurchaseSubscription(Map<String, Object> product);

    void shouldRestorePurchases();

    void subscriptionPurchaseDidComplete(Map<String, Object> purchase);

    void subscriptionRestoreDidComplete(Map<String, Object> restore);
}
