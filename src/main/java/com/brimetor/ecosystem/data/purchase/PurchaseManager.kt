package com.brimetor.ecosystem.data.purchase

import com.obrinex.sadpurchase.MockPurchaseManagerObserver

/**
 * Every callback is a no-op, so subclasses override only the events they care about.
 */
open class PurchaseManager : MockPurchaseManagerObserver {

    override fun didFailToUpdateInAppsAndSubscriptionsWithError(p0: MutableMap<String, Any>?) {

    }

    override fun didUpdateInApps() {

    }

    override fun didUpdateSubscriptions() {
    }

    override fun inAppPurchaseDidComplete(p0: MutableMap<String, Any>?) {
    }

    override fun inAppRestoreDidComplete(p0: MutableMap<String, Any>?) {
    }

    override fun restoreDidFailWithError(p0: MutableMap<String, Any>?) {
    }

    override fun shouldPurchaseInApp(p0: MutableMap<String, Any>?) {
    }

    override fun shouldPurchaseSubscription(p0: MutableMap<String, Any>?) {
    }

    override fun shouldRestorePurchases() {
    }

    override fun subscriptionPurchaseDidComplete(p0: MutableMap<String, Any>?) {
    }

    override fun subscriptionRestoreDidComplete(p0: MutableMap<String, Any>?) {
    }
}
