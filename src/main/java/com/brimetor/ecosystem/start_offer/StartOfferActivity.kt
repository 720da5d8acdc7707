/*
 * Runs a subscription offer screen. onCreate logs the show event and starts the purchase manager.
 * It registers a callback, wires up the views, starts observing the product list and pulses the
 * pay button. The product observer fills `product` and the terms text, then passes the whole list
 * to handleSale. handleSale shows a discount label comparing the monthly price with four weekly
 * payments. Three seconds after start, onCreate starts the purchase manager again if products
 * still haven't arrived. The pay button hands `product` to the repository and shows a progress
 * spinner, which onResume or the purchaseCancel callback hides again.
 */
package com.brimetor.ecosystem.start_offer

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.brimetor.ecosystem.InternetAlertDialogFragment
import com.brimetor.ecosystem.R
import com.brimetor.ecosystem.ShowOfferCallback
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.data.purchase.ProductDto
import com.brimetor.ecosystem.databinding.ActivityStartOfferBinding
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.brimetor.ecosystem.utils.delay
import kotlinx.coroutines.Job

class StartOfferActivity : AppCompatActivity() {

    /**
     * Stays empty until the product observer sees the "1msubso" entry. The pay button passes
     * whatever it holds at the moment of the tap, and the delayed retry in onCreate checks it to
     * decide whether products have loaded.
     */
    var product = ""
    private val binding: ActivityStartOfferBinding by lazy { ActivityStartOfferBinding.inflate(layoutInflater) }
    private val ecosystem: EcosystemRepository by lazy { EcosystemDependencyFactory.provideEcosystemRepository(applicationContext) }
    /**
     * Holds the delayed retry so that onDestroy can cancel it if the activity finishes first.
     */
    private var requestPriceJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        ecosystem.logEvent("offer_Show")
        ecosystem.initPurchaseManager(this)

        // Registers a close callback, which takes the same path as the close button, and a cancel
        // callback, which only hides the spinner.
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

        // Retry loading the products if none arrived within the first seconds
        requestPriceJob = delay(lifecycleScope, 3000) {
            // The retry runs only when there is a connection and no monthly product has been
            // received yet. Otherwise the job ends without doing anything.
            if (ecosystem.isInternetConnect(applicationContext)
                && product.isEmpty()
            ) {
                requestPriceJob?.cancel()
                ecosystem.initPurchaseManager(this)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        requestPriceJob?.cancel()
    }

    private fun initView() {
        with(binding) {
            close.setOnClickListener { onCloseClicked() }
            termsToggleButton.setOnClickListener { onShowTerms() }
            // While the terms panel is shown, a touch-down anywhere on the main layout slides it
            // closed and consumes the event. Otherwise the touch passes through.
            mainLayout.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN && termsLayout.visibility == View.VISIBLE) {
                    onShowTerms()
                    true
                } else {
                    false
                }
            }
            termsOfUseBtn.setOnClickListener { goToUrl(ecosystem.getTosUrl()) }
            policyBtn.setOnClickListener { goToUrl(ecosystem.getPrivacyUrl()) }
            goToPayButton.setOnClickListener {
                val isInternetConnected = ecosystem.isInternetConnect(applicationContext)
                // The two branches cover every case: online starts the purchase, offline shows the
                // dialog instead.
                when {
                    isInternetConnected -> {
                        // The spinner shown here is cleared by onResume when the purchase flow
                        // returns, or by the purchaseCancel callback.
                        binding.progress.visibility = View.VISIBLE
                        ecosystem.invokePurchase(
                            this@StartOfferActivity,
                            product
                        )
                    }
                    !isInternetConnected -> {
                        showInternetDialog()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the immersive flags come back after the activity has been
        // covered by another screen.
        hideSystemUI()
        binding.progress.visibility = View.GONE
    }

    // Back navigation is disabled on the offer screen
    override fun onBackPressed() {
    }

    private fun subscribeObservers() {
        with(binding) {
            ecosystem.getProductsObserver().observe(
                this@StartOfferActivity,
                object : Observer<List<ProductDto>> {
                    // Only an entry named "1msubso" updates the views. Its price is formatted into
                    // the two terms strings, and the terms toggle is enabled, which the layout
                    // presumably starts disabled. Other entries are only logged, but all of them
                    // are passed to handleSale.
                    override fun onChanged(products: List<ProductDto>) {
                        Log.d("EE", products.toString())
                        products.forEach {
                            Log.d("EE", it.name)
                            when (it.name) {
                                "1msubso" -> {
                                    Log.d("EE", "SUCCESS")
                                    progressBuy.visibility = View.GONE
                                    progressTermsSubscription.visibility = View.GONE
                                    termsSubscriptionText.visibility = View.VISIBLE
                                    termsToggleButton.isEnabled = true
                                    product = it.name
                                    termsSubscriptionText.text =
                                        String.format(getString(R.string.offer_terms_subs_month), it.price)
                                    termsOfUse.text =
                                        String.format(getString(R.string.offer_terms_of_use_text_month), it.price)
                                }
                            }
                        }
                        handleSale(products)
                    }
                }
            )
        }
    }

    private fun onCloseClicked() {
        // The repository's advertising loop is entered only when a purchase exists. The close
        // event is logged in every case before the activity finishes.
        if (ecosystem.isProductPurchased()) {
            ecosystem.advertisingLoop()
        }
        ecosystem.logEvent("offer_Close")
        finish()
    }

    fun onShowTerms() {
        with(binding) {
            // Both ends of the animation are read from the visibility before it is toggled below.
            // For example, with a panel 300 px tall that is currently invisible, the main layout
            // slides from 0 to -300 to reveal it; the next call slides it from -300 back to 0.
            ObjectAnimator.ofFloat(
                mainLayout, View.TRANSLATION_Y,
                if (termsLayout.visibility == View.INVISIBLE) 0f else -termsLayout.height.toFloat(),
                if (termsLayout.visibility == View.INVISIBLE) -termsLayout.height.toFloat() else 0f
            ).apply {
                duration = 250
            }.start()

            termsLayout.visibility =
                if (termsLayout.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun goToUrl(url: String?) {
        // A null or empty URL does nothing, so a missing terms or privacy link leaves the button
        // inert.
        if (url.isNullOrEmpty()) {
            return
        }
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        startActivity(intent)
    }

    private fun hideSystemUI() {
        supportActionBar?.hide()

        window.decorView.systemUiVisibility = (
                // Keep the layout stable when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        // Bars swiped in by the user hide again automatically
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun initAnimation() {
        try {
            // If the animation fails to load, the error is only printed and the button stays
            // static.
            val anim = AnimationUtils.loadAnimation(this, R.anim.enlarge)
            binding.goToPayButton.startAnimation(anim)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showInternetDialog() {
        InternetAlertDialogFragment().apply {
            show(supportFragmentManager, this.tag)
        }
    }

    fun handleSale(list: List<ProductDto>) {
        var monthPrice = ""
        var weekPrice = ""
        list.forEach {
            // A product missing from the list leaves its price empty. calculateSale then returns
            // an empty string and the sale label is hidden.
            when (it.name) {
                "1wsub" -> {
                    weekPrice = it.price
                }
                "1msubso" -> {
                    monthPrice = it.price
                }
            }
        }
        try {
            val sale = calculateSale(monthPrice, weekPrice)
            val result = String.format(getString(R.string.sale), sale)
            binding.sale.visibility = if (sale.isNotEmpty()) View.VISIBLE else View.GONE
            binding.sale.text = result
        } catch (e: Exception) {
            e.printStackTrace()
            binding.sale.visibility = View.VISIBLE
            binding.sale.text = e.message
        }
    }

    private fun calculateSale(monthPrice: String, weekPrice: String): String {
        try {
            var perMonth = ""
            var perWeek = ""
            // Commas become dots first. split("") yields single characters, and only digits and
            // dots are kept, so currency signs and spaces drop out. For example, "$9.99" becomes
            // "9.99".
            monthPrice.replace(",", ".").split("").forEach {
                if (it.isNumber()) perMonth += it
            }
            val perMonthDouble = perMonth.toDouble()
            weekPrice.replace(",", ".").split("").forEach {
                if (it.isNumber()) perWeek += it
            }
            val fourWeeksPrice = 4 * perWeek.toDouble()
            // For a month price of 9.99 and a week price of 2.99, four weeks cost 11.96. The
            // result is 1 - 9.99/11.96 ≈ 0.1647, which becomes 16.47 and is truncated by toInt to
            // "16%". A month price above four weeks would give a negative value.
            return ((1 - perMonthDouble / fourWeeksPrice) * 100).toInt().toString() + "%"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when either price fails to parse, for example an empty string or one with more
        // than one dot, such as "1.299.00".
        return ""
    }

    private fun String.isNumber(): Boolean {
        return when (this) {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> true
            "," -> true
            "." -> true
            else -> false
        }
    }

}
