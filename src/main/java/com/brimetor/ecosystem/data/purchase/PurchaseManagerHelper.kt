/*
 * Wraps the purchase library's PurchaseManager singleton. initPurchaseManager fetches the
 * instance, registers one observer, requests two subscription products and starts a restore. The
 * observer then sends results in three directions: product lists go to a cache, a LiveData of DTOs
 * and productListener; single purchase results go to analytics and the subscription listener;
 * status lists from updates and restores go through the trial and purchased checks. purchase does
 * nothing until initPurchaseManager has run and a product list has arrived.
 */
package com.brimetor.ecosystem.data.purchase

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.obrinex.sadpurchase.PurchaseManager
import com.obrinex.sadpurchase.PurchaseManagerObserver
import com.obrinex.sadpurchase.structs.ProductRequest
import com.obrinex.sadpurchase.structs.PurchaseProduct
import com.obrinex.sadpurchase.structs.PurchaseStatus
import com.brimetor.ecosystem.data.logEvent

class PurchaseManagerHelper {

    private var productListener: OnProductsReady? = null
    private var listener: OnSubscriptionListener? = null
    private var purchaseManager: PurchaseManager? = null
    /**
     * Filled with setValue, so updatePurchaseProduct must be delivered on the main thread, as
     * LiveData requires.
     */
    val productsObserver = MutableLiveData<List<ProductDto>>()
    private var sourceProducts: List<PurchaseProduct>? = null
    /**
     * While this is "start_offer", analytics use the start_offer branch. Any other value is logged
     * as source shop_offer, with this string as offer_place.
     */
    var valueOfferPlace: String = "start_offer"

    /**
     * A single stored instance, so removeObserver detaches exactly the object that addObserver
     * attached.
     */
    private val mockPurchaseManagerObserver: PurchaseManagerObserver =
        object : PurchaseManagerObserver {
            override fun purchaseDidComplete(status: PurchaseStatus?) {
                Log.d("TAG", "purchaseStatus.getState()" + status?.getState())
                if (status != null) {
                    purchaseStatusReady(status)
                }
            }

            override fun updatePurchaseProduct(list: MutableList<PurchaseProduct>?) {
                Log.d("TAG", "updatePurchaseProduct: $list")
                // A null list leaves the earlier cache, LiveData value and listeners unchanged.
                if (list == null) {
                    return
                }
                val products: List<PurchaseProduct> = list
                // Cached so that purchase can find the library product by name.
                sourceProducts = products

                val productDto = ProductConverter().toProductsListDto(products)
                productsObserver.setValue(productDto)

                productListener?.updateProduct(products)
            }

            override fun updateStatusDidComplete(list: MutableList<PurchaseStatus>?) {
                Log.d("TAG", "updateStatusDidComplete: $list")
                if (list == null) {
                    return
                }
                val products = list
                purchaseStatusListReady(products)
            }

            override fun restoreDidComplete(list: MutableList<PurchaseStatus>?) {

                Log.d("TAG", "list size" + list?.size)
                if (list != null) {
                    purchaseStatusListReady(list)
                }
            }
        }

    /**
     * Passed to setProductRequest during initPurchaseManager. Both entries use the type "subs".
     */
    private val productRequest: List<ProductRequest> = listOf(
        ProductRequest("1msubso", "1msubso", "subs"),
        ProductRequest("1wsub", "1wsub", "subs")
    )

    interface OnProductsReady {
        fun updateProduct(products: List<PurchaseProduct>)
    }

    interface OnSubscriptionListener {
        fun isTrialActive(hasTrialPeriod: Boolean)
        fun onProductPurchased()
        fun onPurchaseCanceled()
        fun onSubscriptionNotPurchased()
        fun onSubscriptionPurchased(purchaseManager: PurchaseManager)
    }

    fun setOnPaymentListener(listener: OnSubscriptionListener?) {
        this.listener = listener
    }

    fun setOnProductsListener(productsListener: OnProductsReady) {
        this.productListener = productsListener
    }

    fun restoreProductListener() {
        if (productListener != null) {
            productListener = null
        }
    }


    /**
     * Compares productCalled with each cached product's name and purchases every match. For
     * example, with cached names ["1msubso", "1wsub"], purchase("1wsub") starts one purchase, and
     * an unknown name starts none.
     */
    fun purchase(productCalled: String) {
        if (sourceProducts == null) return
        sourceProducts?.forEachIndexed { _, product ->
            if (productCalled == product.name) {
                purchaseManager?.purchase(product)
            }
        }
    }

    /**
     * The observer is removed before it is added, so repeated init calls re-register the same
     * object. Product requests are set before restore, and restore results come back through
     * restoreDidComplete.
     */
    fun initPurchaseManager(activity: Activity?) {
        Log.d("TAG", "initPurchaseManager")
        purchaseManager = PurchaseManager.getInstance(activity)
        removeObserver()
        addObserver()
        purchaseManager?.setProductRequest(productRequest)
        restorePurchaseManager()
    }

    fun addObserver() {
        purchaseManager?.addObserver(mockPurchaseManagerObserver)
    }

    fun restorePurchaseManager() {
        purchaseManager?.restore()
    }

    fun removeObserver() {
        purchaseManager?.removeObserver(mockPurchaseManagerObserver)
    }

    /**
     * PURCHASED fires onSubscriptionPurchased and then onProductPurchased. Any other state fires
     * only onPurchaseCanceled. The !! expects purchaseManager to be set, because the observer is
     * registered through it.
     */
    private fun purchaseStatusReady(status: PurchaseStatus) {
        handleAnalyticsEvent(status)
        if (status.getState() == PurchaseStatus.State.PURCHASED) {
            listener?.onSubscriptionPurchased(purchaseManager!!)
            listener?.onProductPurchased()
        } else {
            listener?.onPurchaseCanceled()
        }
    }

    /**
     * An empty list fires onSubscriptionNotPurchased once, and then both loops do nothing.
     */
    private fun purchaseStatusListReady(products: List<PurchaseStatus>) {

        if (products.isEmpty()) {
            listener?.onSubscriptionNotPurchased()
        }

        // Reports the trial flag for each status in order, up to and including the first one
        // without a trial. For example, [trial, no trial, trial] gives isTrialActive(true) and
        // then isTrialActive(false).
        for (i in products.indices) {
            val _product = products[i]
            val hasTrial = _product.isTrialPeriod
            listener?.isTrialActive(hasTrial)
            if (!hasTrial) {
                break
            }
        }

        // Fires onSubscriptionNotPurchased for each status before the first PURCHASED one, then
        // onSubscriptionPurchased once, and stops. For example, [not purchased, PURCHASED, not
        // purchased] gives one not-purchased call followed by one purchased call.
        for (i in products.indices) {
            if (products[i].getState() != PurchaseStatus.State.PURCHASED) {
                listener?.onSubscriptionNotPurchased()
            } else {
                listener?.onSubscriptionPurchased(purchaseManager!!)
                break
            }
        }
    }

    /**
     * PURCHASED is logged as success, an error with errorId 1 as cancel, and anything else as
     * error. If getError throws, the event stays as error.
     */
    private fun handleAnalyticsEvent(status: PurchaseStatus) {
        var event = "IAP.buy.error"

        if (status.getState() == PurchaseStatus.State.PURCHASED) {
            event = "IAP.buy.success"
        } else {
            try {
                val error = status.getError()
                if (error.errorId == 1) {
                    event = "IAP.buy.cancel"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Log.d("TAG", "event = $event")

        // Every result logs two events, the generic "IAP.buy" first and then the specific event,
        // both with the same parameters.
        if (valueOfferPlace.equals("start_offer")) {
            logEvent(
                "IAP.buy", "source", "start_offer"
            )
            logEvent(
                event, "source", "start_offer"
            )
        } else { //shop_offer
            logEvent(
                "IAP.buy", "source", "shop_offer", "offer_place", valueOfferPlace
            )

            logEvent(
                event, "source", "shop_offer", "offer_place", valueOfferPlace
            )
        }

    }
}
