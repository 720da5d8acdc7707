/*
 * Tests the purchase helper and the billing helper under Robolectric against purchases set on the
 * billing client, with the @After clearing them for the next test. The listener writes each
 * callback into calls as text, and Recorder keeps observer results, so tests compare call order
 * and states. Analytics events are read back from log lines under the Ecosystem tag. Private
 * methods and fields are reached by reflection through call, so renaming them breaks these tests.
 */
package com.obrinex.sadpurchase

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.brimetor.ecosystem.data.purchase.PurchaseManagerHelper
import com.obrinex.sadpurchase.structs.Error
import com.obrinex.sadpurchase.structs.ProductRequest
import com.obrinex.sadpurchase.structs.PurchaseProduct
import com.obrinex.sadpurchase.structs.PurchaseStatus
import com.obrinex.sadpurchase.structs.PurchaseStatus.State.FAILED
import com.obrinex.sadpurchase.structs.PurchaseStatus.State.PURCHASED
import com.obrinex.sadpurchase.structs.PurchaseStatus.State.UNPURCHASED
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testhelper.TestHelper.idleUntil

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own activity, calls and
     * listener.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val listener = object : PurchaseManagerHelper.OnSubscriptionListener {
        override fun isTrialActive(hasTrialPeriod: Boolean) { calls += "trial $hasTrialPeriod" }
        override fun onProductPurchased() { calls += "product purchased" }
        override fun onPurchaseCanceled() { calls += "canceled" }
        override fun onSubscriptionNotPurchased() { calls += "not purchased" }
        override fun onSubscriptionPurchased(purchaseManager: PurchaseManager) { calls += "purchased" }
    }

    /**
     * Status updates are ignored; statuses holds only restore results.
     */
    private class Recorder : PurchaseManagerObserver {
        val products = mutableListOf<List<PurchaseProduct>>()
        val statuses = mutableListOf<List<PurchaseStatus>>()
        val completed = mutableListOf<PurchaseStatus>()
        override fun purchaseDidComplete(status: PurchaseStatus) { completed += status }
        override fun updatePurchaseProduct(list: MutableList<PurchaseProduct>) { products += list }
        override fun updateStatusDidComplete(list: MutableList<PurchaseStatus>) {}
        override fun restoreDidComplete(list: MutableList<PurchaseStatus>) { statuses += list }
    }

    @After
    fun noPurchase() = BillingClient.setTestPurchases(emptyList())

    /**
     * Every Ecosystem log line must hold event_name=, or the !! fails; the name runs up to a comma
     * or brace.
     */
    private fun events() = ShadowLog.getLogsForTag("Ecosystem").map { Regex("event_name=([^,}]+)").find(it.msg)!!.groupValues[1] }

    private fun status(name: String, state: PurchaseStatus.State, trial: Boolean = false, error: Error? = null) =
        PurchaseStatus(PurchaseProduct().apply { setName(name) }).apply { setState(state); setTrialPeriod(trial); setError(error) }

    /**
     * Takes the first declared method of that name, not inherited ones, and makes it callable.
     */
    private fun call(target: Any, name: String, vararg args: Any) =
        target.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)

    @Test
    fun productsRestorePurchaseAndPaidSubscription() {
        val helper = PurchaseManagerHelper().apply { setOnPaymentListener(listener) }
        helper.initPurchaseManager(activity)
        val recorder = Recorder()
        // Added before idling, so it receives the results queued on the main looper.
        PurchaseManager.getInstance(activity).addObserver(recorder)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("1msubso" to "$9.99", "1wsub" to "$2.99"), helper.productsObserver.value!!.map { it.name to it.price })
        // Statuses follow product order: 1msubso first, 1wsub second.
        assertEquals(listOf("1msubso" to UNPURCHASED, "1wsub" to UNPURCHASED), recorder.statuses.last().map { it.purchaseProduct.name to it.state })
        assertTrue(recorder.statuses.last().all { it.isTrialPeriod })
        // Two products give two trial calls, then two not-purchased calls.
        assertEquals(listOf("trial true", "trial true", "not purchased", "not purchased"), calls.takeLast(4))

        calls.clear()
        // With no purchase set the buy fails with BILLING_UNAVAILABLE, which the listener hears as
        // a cancel.
        helper.purchase("1wsub")
        idleUntil { recorder.completed.isNotEmpty() }
        assertEquals(FAILED, recorder.completed.single().state)
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, recorder.completed.single().error.errorId)
        assertEquals(listOf("canceled"), calls)
        assertEquals(listOf("IAP.buy", "IAP.buy.error"), events())

        // 86400000 ms is one day, so this is ten days ago.
        val bought = System.currentTimeMillis() - 10 * 86400000L
        BillingClient.setTestPurchases(listOf(Purchase("1wsub", BillingClient.SkuType.SUBS, bought)))
        calls.clear()
        helper.restorePurchaseManager()
        shadowOf(Looper.getMainLooper()).idle()
        // Index 1 is 1wsub, the bought one; 1msubso stays unpurchased.
        val weekly = recorder.statuses.last()[1]
        assertEquals(PURCHASED to UNPURCHASED, weekly.state to recorder.statuses.last()[0].state)
        // Ten days into a weekly subscription: it runs to the end of its second week.
        assertEquals(bought + 14 * 86400000L, weekly.expirationDate.time)
        // Restore reports not purchased before purchased.
        assertEquals(listOf("not purchased", "purchased"), calls.takeLast(2))
    }

    @Test
    fun periodsInMilliseconds() {
        val helper = GoogleHelper(activity, Recorder())
        // A year counts 365 days, a month 30, so P1Y2M3W4D is 31536000000 + 2 × 2592000000 + 3 ×
        // 604800000 + 4 × 86400000 ms.
        assertEquals(31536000000L + 2 * 2592000000L + 3 * 604800000L + 4 * 86400000L, call(helper, "getSubscriptionPeriod", "P1Y2M3W4D"))
        // After T, M counts minutes.
        assertEquals(2 * 3600000L + 4 * 60000L + 6000L, call(helper, "getSubscriptionPeriod", "PT2H4M6S"))
    }

    @Test
    fun productRequestsKeyedByName() {
        val recorder = Recorder()
        val helper = GoogleHelper(activity, recorder)
        // Both requests name 1wsub; the later one wins, so one product with key weekly.
        helper.setProductRequest(listOf(ProductRequest("1wsub", "old", "subs"), ProductRequest("1wsub", "weekly", "subs")))
        val product = recorder.products.single().single()
        assertEquals("1wsub", product.name)
        // key has no getter here, so it is read by reflection.
        assertEquals("weekly", PurchaseProduct::class.java.getDeclaredField("key").apply { isAccessible = true }.get(product))
        helper.setProductRequest(emptyList())
        // An empty request list sends no product update.
        assertEquals(1, recorder.products.size)
    }

    @Test
    fun statusListRules() {
        val helper = PurchaseManagerHelper().apply { setOnPaymentListener(listener) }
        // Sets the manager directly instead of running initPurchaseManager.
        PurchaseManagerHelper::class.java.getDeclaredField("purchaseManager").apply { isAccessible = true }
            .set(helper, PurchaseManager.getInstance(activity))
        // An empty list gives only not purchased, with no trial call.
        call(helper, "purchaseStatusListReady", emptyList<PurchaseStatus>())
        assertEquals(listOf("not purchased"), calls)
        calls.clear()
        // For a (trial), b (purchased) and c (trial) the listener hears trial true, trial false,
        // not purchased, purchased.
        call(helper, "purchaseStatusListReady", listOf(status("a", UNPURCHASED, true), status("b", PURCHASED), status("c", UNPURCHASED, true)))
        assertEquals(listOf("trial true", "trial false", "not purchased", "purchased"), calls)
    }

    @Test
    fun analyticsEventChoice() {
        val helper = PurchaseManagerHelper()
        call(helper, "handleAnalyticsEvent", status("1wsub", PURCHASED))
        call(helper, "handleAnalyticsEvent", status("1wsub", FAILED, error = Error(1, "Payment is Cancelled.")))
        call(helper, "handleAnalyticsEvent", status("1wsub", FAILED))
        // Each status logs IAP.buy, then success for PURCHASED, cancel for a FAILED status with
        // the cancel message, and error for FAILED without an error.
        assertEquals(listOf("IAP.buy", "IAP.buy.success", "IAP.buy", "IAP.buy.cancel", "IAP.buy", "IAP.buy.error"), events())
        // Once an offer place is set, the purchase log carries source=shop_offer and that place.
        helper.valueOfferPlace = "premium_banner"
        call(helper, "handleAnalyticsEvent", status("1wsub", PURCHASED))
        assertTrue(ShadowLog.getLogsForTag("Ecosystem").last().msg.contains("source=shop_offer"))
        assertTrue(ShadowLog.getLogsForTag("Ecosystem").last().msg.contains("offer_place=premium_banner"))
    }
}
