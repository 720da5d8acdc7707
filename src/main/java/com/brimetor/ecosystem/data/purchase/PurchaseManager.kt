/*
 * Provides an open MockPurchaseManagerObserver in which every callback has an empty body. A
 * subclass overrides only the events it needs, and all other events are ignored. It is a different
 * type from the library PurchaseManager that PurchaseManagerHelper drives.
 */
package com.brimetor.ecosystem.data.purchase

import com.obrinex.sadpurchase.MockPurchaseManagerObserver

open class PurchaseManager : MockPurchaseManagerObserver {

    override fun didFailToUpdateInAppsAndSubscriptionsWithError(error: MutableMap<String, Any>?) {

    }

    override fun didUpdateInApps() {

    }

    override fun didUpdateSubscriptions() {
    }

    override fun inAppPurchaseDidComplete(purchase: MutableMap<String, Any>?) {
    }

    override fun inAppRestoreDidComplete(restore: MutableMap<String, Any>?) {
    }

    override fun restoreDidFailWithError(error: MutableMap<String, Any>?) {
    }

    override fun shouldPurchaseInApp(product: MutableMap<String, Any>?) {
    }

    override fun shouldPurchaseSubscription(product: MutableMap<String, Any>?) {
    }

    override fun shouldRestorePurchases() {
    }

    override fun subscriptionPurchaseDidComplete(purchase: MutableMap<String, Any>?) {
    }

    override fun subscriptionRestoreDidComplete(restore: MutableMap<String, Any>?) {
    }
}
