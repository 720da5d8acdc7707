/*
 * Drives the subscription screens of the ecosystem module under Robolectric and checks what they
 * show, what they open and the purchase state that EcosystemRepository keeps. Before each test,
 * freshRepository clears the factory's cached repository by reflection and marks the network
 * online, so the repo getter builds a new repository on its next read. Billing results come from
 * the purchases set with BillingClient.setTestPurchases, and noPurchase empties that list after
 * every test. The offer screen is reached through the purchase manager restoring statuses and then
 * MainPresenter asking its view to open the offer.
 */
package com.brimetor.ecosystem

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.data.PurchasedCallback
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.brimetor.ecosystem.offer.OfferActivity
import com.brimetor.ecosystem.start_offer.StartOfferActivity
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainPresenter
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testhelper.TestHelper.idleUntil

/** The start offer, the offer and the purchase state the app reads from EcosystemRepository. */
@RunWith(RobolectricTestRunner::class)
class EcosystemTest {
    /**
     * Getters, not stored values: each read asks again, so after freshRepository the next read of
     * repo returns the new repository, not the one a test held before.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val repo get() = EcosystemDependencyFactory.provideEcosystemRepository(app)

    @Before
    fun freshRepository() {
        // Passing null as the receiver to Field.set works only for a static field, so this empties
        // the factory's cache and the next provideEcosystemRepository call must build a new
        // repository.
        EcosystemDependencyFactory::class.java.getDeclaredField("ecosystemRepository").apply { isAccessible = true }.set(null, null)
        // Tests that go offline rely on this to start online again.
        online(true)
    }

    /**
     * Purchases set by one test would otherwise be returned to the next test's purchase manager.
     */
    @After
    fun noPurchase() = BillingClient.setTestPurchases(emptyList())

    /**
     * With on false no transport is added, so the active network reports capabilities that have no
     * transport at all.
     */
    private fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * performClick returns true only when a click listener ran, so a button with no listener fails
     * the test here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    /**
     * Takes the next intent started from this activity, so a second call sees the one after it;
     * the !! fails when nothing was started.
     */
    private fun Activity.opened() = shadowOf(this).nextStartedActivity!!

    /**
     * setup runs create, start and resume; the terms text becomes visible only once prices have
     * loaded, so the test waits for it before reading any text.
     */
    private fun startOffer() = Robolectric.buildActivity(StartOfferActivity::class.java).setup().get()
        .also { a -> idleUntil { a.visible(R.id.terms_subscription_text) } }

    @Test
    fun startOffer_monthlyPriceAndSale_termsToggle_links() {
        val a = startOffer()
        assertEquals(app.getString(R.string.offer_terms_subs_month, "$9.99"), a.text(R.id.terms_subscription_text))
        assertEquals(app.getString(R.string.offer_terms_of_use_text_month, "$9.99"), a.text(R.id.terms_of_use))
        // 4 weeks at $2.99 cost $11.96, so $9.99 a month saves 16%.
        assertEquals(app.getString(R.string.sale, "16%"), a.text(R.id.sale))
        // The terms toggle must be usable before prices are shown, and the sale label must be
        // visible.
        assertTrue(a.visible(R.id.sale) && a.findViewById<View>(R.id.terms_toggle_button).isEnabled)
        // Neither the buy spinner nor the expanded terms may be shown before any click.
        assertFalse(a.visible(R.id.progress_buy) || a.visible(R.id.terms_layout))

        // Each click flips the terms block, so two clicks must bring it back to hidden.
        a.click(R.id.terms_toggle_button)
        assertTrue(a.visible(R.id.terms_layout))
        a.click(R.id.terms_toggle_button)
        assertFalse(a.visible(R.id.terms_layout))

        a.click(R.id.policy_btn)
        // The action and the URL are compared as one pair, so a link that opens the right address
        // with another action still fails.
        assertEquals(Intent.ACTION_VIEW to app.getString(R.string.gdpr_privacy_url), a.opened().let { it.action to it.dataString })
        a.click(R.id.terms_of_use_btn)
        assertEquals(app.getString(R.string.gdpr_tos_url), a.opened().dataString)
    }

    @Test
    fun startOffer_payOnlineStaysUnpaid_payOfflineShowsDialog_close() {
        val a = startOffer()
        a.click(R.id.go_to_pay_button)
        // The spinner must appear at once, before any billing answer.
        assertTrue(a.visible(R.id.progress))
        // The billing stand-in has no store: the purchase fails and the spinner goes.
        idleUntil { !a.visible(R.id.progress) }
        // No purchase was set, so after the failed attempt the repository must still report
        // nothing bought.
        assertFalse(repo.isProductPurchased())

        online(false)
        a.click(R.id.go_to_pay_button)
        // Runs the pending main-looper tasks so the fragment transaction that adds the dialog has
        // been applied before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.visible(R.id.progress))
        // single() fails if there is no fragment or more than one, so exactly one dialog must be
        // open and the spinner must stay hidden offline.
        assertTrue((a as StartOfferActivity).supportFragmentManager.fragments.single() is InternetAlertDialogFragment)

        a.click(R.id.close)
        assertTrue(a.isFinishing)
    }

    /**
     * The caller passes the condition that marks the restored state it expects, such as the trial
     * being active or a product being bought.
     */
    private fun offerFromBanner(restored: () -> Boolean): OfferActivity {
        // An empty activity hosts the purchase manager and the presenter; every screen it starts
        // is read from it with opened().
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As the splash does at start: the store's statuses are restored before any offer opens.
        repo.initPurchaseManager(host)
        idleUntil(restored)
        val view = object : MainView {
            override fun initView() {}
            override fun showBitsScreen() = 0
            override fun showTracksScreen() = 0
            override fun setSelectedItemIdBits() {}
            override fun setSelectedItemIdTracks() {}
            override fun goToStudioScreen() {}
            override fun toggleVisibilityEcosystemBanner(productPurchased: Boolean) {}
            override fun goToOffer() = host.startActivity(Intent(host, OfferActivity::class.java))
        }
        MainPresenter(view, repo, null).onResume(LinearLayout(host))
        // Set after the presenter runs and before the offer activity is built, so the offer reads
        // this place when it starts.
        repo.setOfferPlace("mini_banner")
        return Robolectric.buildActivity(OfferActivity::class.java, host.opened()).setup().get()
            .also { a -> idleUntil { a.visible(R.id.terms_subscription_text) } }
    }

    @Test
    fun offer_weeklyPrice_trialTextsUntilTrialUsed() {
        // With no purchase set, the repository must report the trial as active.
        var a = offerFromBanner { repo.isTrialActive() }
        assertEquals(app.getString(R.string.offer_with_trial_title), a.text(R.id.limited_offer_text))
        assertEquals(app.getString(R.string.continue_with_trial), a.text(R.id.go_to_pay_button))
        assertEquals(app.getString(R.string.offer_terms_subs_week, "$2.99"), a.text(R.id.terms_subscription_text))
        assertEquals(app.getString(R.string.offer_terms_of_use_7_days_trial_text_week, "$2.99"), a.text(R.id.terms_of_use))
        assertTrue(a.visible(R.id.premium_text))
        assertFalse(repo.isProductPurchased())

        // A weekly subscription bought before: its trial is used, so the offer shows the no-trial texts.
        BillingClient.setTestPurchases(listOf(Purchase("1wsub", BillingClient.SkuType.SUBS, System.currentTimeMillis() - 86400000L)))
        // This time the offer opens only after the bought subscription has been restored.
        a = offerFromBanner { repo.isProductPurchased() }
        assertEquals(app.getString(R.string.offer_without_trial_title), a.text(R.id.limited_offer_text))
        assertEquals(app.getString(R.string.continue_without_trial), a.text(R.id.go_to_pay_button))
        assertEquals(app.getString(R.string.offer_terms_of_use_text_week, "$2.99"), a.text(R.id.terms_of_use))
        assertFalse(a.visible(R.id.premium_text))
    }

    @Test
    fun purchaseState_unpaidAtStart_storedAndTold() {
        // A new repository with no purchases reports neither a product nor a trial.
        assertFalse(repo.isProductPurchased() || repo.isTrialActive())
        val told = mutableListOf<Boolean>()
        val callback = object : PurchasedCallback {
            override fun subscriptionPurchased(productPurchased: Boolean) { told += productPurchased }
            override fun isTrialActive(trialActive: Boolean) {}
        }
        // Registered before the purchase manager starts, so the callback also hears the first
        // status that the restore reports.
        repo.registerPurchaseListener(callback)
        // The billing stand-in answers with the purchase that this test sets.
        BillingClient.setTestPurchases(listOf(Purchase("1msubso", BillingClient.SkuType.SUBS, System.currentTimeMillis())))
        repo.initPurchaseManager(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { repo.isProductPurchased() }
        // last() reads the newest value the callback received, so earlier false values from the
        // restore do not matter.
        assertEquals(true, told.last())

        // Stored: a new repository reads it; a later "not purchased" is stored and told too.
        freshRepository()
        // The repo getter now builds a new repository, so the true value below can only come from
        // stored state.
        val r: EcosystemRepository = repo
        assertTrue(r.isProductPurchased())
        // The new repository has no listeners until the callback is registered again, so without
        // this the false value would not reach told.
        r.registerPurchaseListener(callback)
        r.onSubscriptionNotPurchased()
        assertFalse(r.isProductPurchased())
        assertEquals(false, told.last())
    }
}
