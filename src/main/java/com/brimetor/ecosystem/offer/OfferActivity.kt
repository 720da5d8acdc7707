/*
 * Shows a full-screen subscription offer and runs the purchase of a weekly product through the
 * shared EcosystemRepository. On creation it logs the show event and starts the purchase manager.
 * It registers a callback that lets the repository close the screen or hide the spinner when a
 * purchase is cancelled. It then starts a repeating 3000 ms job that retries loading products
 * while none has arrived. Prices come in through productsObserver; once "1wsub" appears, its name
 * becomes the product the pay button buys and the texts switch between trial and no-trial wording.
 * The screen is left only by the cross button or the repository's closeOffer callback.
 */
package com.brimetor.ecosystem.offer

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.brimetor.ecosystem.InternetAlertDialogFragment
import com.brimetor.ecosystem.R
import com.brimetor.ecosystem.ShowOfferCallback
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.databinding.ActivityOfferBinding
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.brimetor.ecosystem.utils.delay

import kotlinx.coroutines.Job

class OfferActivity : AppCompatActivity() {

    private val binding: ActivityOfferBinding by lazy {
        ActivityOfferBinding.inflate(layoutInflater)
    }
    /**
     * Shared process-wide instance from the factory; the application context is passed so the
     * cached repository does not hold this activity.
     */
    internal val ecosystem: EcosystemRepository by lazy {
        EcosystemDependencyFactory.provideEcosystemRepository(applicationContext)
    }
    /**
     * Handle to the repeating retry loop, kept so the loop can cancel itself and be stopped in
     * onDestroy.
     */
    private var requestPriceJob: Job? = null


    /**
     * Stays empty until "1wsub" is received, so an empty value means no price has loaded yet; it
     * is also the id passed to invokePurchase.
     */
    private var product: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        ecosystem.logEvent("offer_Show")
        ecosystem.initPurchaseManager(this)
        ecosystem.setShowOfferCallback(object : ShowOfferCallback {
            override fun closeOffer() {
                onCloseClicked()
            }

            override fun purchaseCancel() {
                binding.progress.visibility = View.GONE
            }
        })
        initView()
        subscribeObservers()
        initAnimation()
        // Retry loading the products while no price has arrived yet
        requestPriceJob = delay(lifecycleScope, 3000, repeat = true) {
            if (ecosystem.isInternetConnect(applicationContext) && product.isEmpty()) {
                // Cancelling before re-initializing means only one extra initPurchaseManager call
                // is made once the device is online with no product; while offline or after a
                // product is set, ticks do nothing.
                requestPriceJob?.cancel()
                ecosystem.initPurchaseManager(this)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the retry loop so it cannot touch this activity after it is destroyed.
        requestPriceJob?.cancel()
    }

    private fun initView() = binding.run {
        cross.setOnClickListener {
            onCloseClicked()
        }
        termsToggleButton.setOnClickListener {
            onShowTerms()
        }
        // A touch landing anywhere on the main layout while the terms are shown collapses them and
        // consumes the down event; otherwise false lets the children handle it.
        mainLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && termsLayout.isVisible) {
                onShowTerms()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        termsOfUseBtn.setOnClickListener {
            goToUrl(ecosystem.tosUrl)
        }
        policyBtn.setOnClickListener {
            goToUrl(ecosystem.privacyUrl)
        }
        goToPayButton.setOnClickListener {
            val isInternetEnabled = ecosystem.isInternetConnect(applicationContext)
            // The product may still be empty here if prices have not loaded; the spinner stays
            // visible until onResume or the purchaseCancel callback hides it.
            if (isInternetEnabled) {
                progress.visibility = View.VISIBLE
                ecosystem.invokePurchase(this@OfferActivity, product)
            } else if (!isInternetEnabled) {
                showInternetDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        // Clears a spinner left showing after returning from the purchase flow.
        binding.progress.visibility = View.GONE
    }

    /**
     * The empty body blocks back navigation.
     */
    override fun onBackPressed() {

    }

    private fun subscribeObservers() {
        ecosystem.productsObserver.observe(this) { list ->
            list.forEach {
                // Only "1wsub" is handled; any other product name is ignored. It hides the loading
                // spinners and enables the terms toggle.
                when (it.name) {
                    "1wsub" -> {
                        binding.progressBuy.visibility = View.GONE
                        binding.progressTermsSubscription.visibility = View.GONE
                        binding.termsSubscriptionText.visibility = View.VISIBLE
                        binding.termsToggleButton.isEnabled = true
                        product = it.name
                        // The trial flag picks the title, button and terms text; in both branches
                        // the price is inserted into the format string's placeholder.
                        if (ecosystem.isTrialActive()) {
                            binding.limitedOfferText.text = getString(R.string.offer_with_trial_title)
                            val payBtnTextString =
                                getString(R.string.continue_with_trial)
                            binding.goToPayButton.text = String.format(payBtnTextString)
                            binding.premiumText.visibility = View.INVISIBLE
                            val subTermsText =
                                getString(R.string.offer_terms_subs_week)
                            binding.termsSubscriptionText.text =
                                String.format(subTermsText, it.price)
                            val termsOfUseText =
                                getString(R.string.offer_terms_of_use_7_days_trial_text_week)
                            binding.termsOfUse.text = String.format(termsOfUseText, it.price)
                            // Final state in the trial branch: premiumText is visible.
                            binding.premiumText.visibility = View.VISIBLE
                        } else {
                            binding.limitedOfferText.text =
                                getString(R.string.offer_without_trial_title)
                            val payBtnTextString =
                                getString(R.string.continue_without_trial)
                            binding.goToPayButton.text = String.format(payBtnTextString)
                            binding.premiumText.visibility = View.VISIBLE
                            val subTermsText =
                                getString(R.string.offer_terms_subs_week)
                            binding.termsSubscriptionText.text =
                                String.format(subTermsText, it.price)
                            val termsOfUseText =
                                getString(R.string.offer_terms_of_use_text_week)
                            binding.termsOfUse.text =
                                String.format(termsOfUseText, it.price)
                            // Final state without trial: premiumText is removed from layout.
                            binding.premiumText.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    private fun onCloseClicked() {
        // The advertising loop is started only when the product is purchased, before the close is
        // logged and the activity finishes.
        if (ecosystem.isProductPurchased()) ecosystem.advertisingLoop()
        ecosystem.logEvent("offer_Close")
        finish()
    }

    internal fun onShowTerms() {
        // Reads visibility before it is toggled below: when the terms are hidden the main layout
        // slides up by their height, else back to 0. For example, with a 400 px terms layout it
        // animates from 0 to -400, then from -400 back to 0.
        ObjectAnimator.ofFloat(
            binding.mainLayout,
            View.TRANSLATION_Y,
            if (binding.termsLayout.isInvisible) 0f else -binding.termsLayout.height.toFloat(),
            if (binding.termsLayout.isInvisible) -binding.termsLayout.height.toFloat() else 0f
        ).apply {
            duration = 250
            start()
        }
        binding.termsLayout.visibility =
            if (binding.termsLayout.isInvisible) View.VISIBLE else View.INVISIBLE
    }

    private fun goToUrl(url: String?) {
        // A null or empty URL opens nothing.
        if (url.isNullOrEmpty()) return
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
            startActivity(it)
        }
    }

    private fun hideSystemUI() {
        supportActionBar?.hide()
        // Immersive sticky flags hide the status and navigation bars; they are reapplied on every
        // onResume in case the system shows the bars again.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
    }

    private fun initAnimation() {
        // A failure loading or starting the pulse animation is printed and does not stop the
        // screen.
        try {
            val animEnlarge = AnimationUtils.loadAnimation(this, R.anim.enlarge)
            binding.goToPayButton.startAnimation(animEnlarge)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showInternetDialog() {
        // Each call shows a new dialog instance.
        InternetAlertDialogFragment().also {
            it.show(supportFragmentManager, it.tag)
        }
    }
}
