/*
 * Forwards app calls to the purchase, ad, connectivity and consent helpers, and listens to the
 * purchase helper, registering with it in the constructor. Subscription and trial results are
 * first written to SharedPref and then passed to each registered PurchasedCallback. Purchase
 * success and cancel go only to the current ShowOfferCallback, and setOfferPlace opens an offer
 * through the current OfferNavigator; when either is unset, the event is dropped.
 */
package com.brimetor.ecosystem.data;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.brimetor.ecosystem.OfferNavigator;
import com.brimetor.ecosystem.ShowOfferCallback;
import com.brimetor.ecosystem.data.gdpr.GdprHelper;
import com.brimetor.ecosystem.data.network.InternetHelper;
import com.brimetor.ecosystem.data.purchase.ProductDto;
import com.brimetor.ecosystem.data.purchase.PurchaseManagerHelper;
import com.obrinex.sadpurchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One entry point for the app to the purchase state, offers, analytics, consent and ads. The
 * purchase and trial flags are kept in SharedPref and told to every registered PurchasedCallback.
 */
public class EcosystemRepository implements PurchaseManagerHelper.OnSubscriptionListener {

    private final SharedPref sharedPref;
    private final PurchaseManagerHelper purchaseManagerHelper;
    private final SAdManagerHelper sAdManagerHelper;
    private final InternetHelper internetHelper;
    private final GdprHelper gdprHelper;
    /**
     * Callbacks are told in registration order and are never removed here; one registered twice is
     * told twice.
     */
    private final List<PurchasedCallback> purchasedCallbacks = new ArrayList<>();
    /**
     * One offer callback and one navigator are held at a time; setting a new one replaces the old,
     * and null clears it.
     */
    private ShowOfferCallback showOfferCallback;
    private OfferNavigator navigator;

    public EcosystemRepository(SharedPref sharedPref, PurchaseManagerHelper purchaseManagerHelper,
                               SAdManagerHelper sAdManagerHelper, InternetHelper internetHelper,
                               GdprHelper gdprHelper) {
        this.sharedPref = sharedPref;
        this.purchaseManagerHelper = purchaseManagerHelper;
        this.sAdManagerHelper = sAdManagerHelper;
        this.internetHelper = internetHelper;
        this.gdprHelper = gdprHelper;
        purchaseManagerHelper.setOnPaymentListener(this);
    }

    public void initPurchaseManager(Activity activity) {
        purchaseManagerHelper.initPurchaseManager(activity);
    }

    public void invokePurchase(Activity activity, String product) {
        purchaseManagerHelper.purchase(product);
    }

    public LiveData<List<ProductDto>> getProductsObserver() {
        return purchaseManagerHelper.getProductsObserver();
    }

    public boolean isProductPurchased() {
        return sharedPref.isProductPurchased();
    }

    public boolean isTrialActive() {
        return sharedPref.isTrialActive();
    }

    public void registerPurchaseListener(PurchasedCallback callback) {
        purchasedCallbacks.add(callback);
    }

    public void setShowOfferCallback(ShowOfferCallback callback) {
        showOfferCallback = callback;
    }

    public void setNavigator(OfferNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Keeps the place for the purchase analytics and opens the offer through the navigator.
     */
    public void setOfferPlace(String place) {
        purchaseManagerHelper.setValueOfferPlace(place);
        // The place is passed to the helper whether or not a navigator is set; with none, no offer
        // opens.
        if (navigator != null) navigator.navigateToOffer();
    }

    public boolean isInternetConnect(Context context) {
        return internetHelper.isInternetAvailable(context);
    }

    public String getPrivacyUrl() {
        return gdprHelper.getPrivacyUrl();
    }

    public String getTosUrl() {
        return gdprHelper.getTosUrl();
    }

    public void setPolicyListener(Function0<Unit> onPolicyOpened, Function0<Unit> onPolicyClosed) {
        gdprHelper.setPolicyListener(onPolicyOpened, onPolicyClosed);
    }

    public void removePolicyListener() {
        gdprHelper.removePolicyListener();
    }

    public void logEvent(String event) {
        // Calls the analytics function with no params, so its loop, 0 until -1 step 2, runs no
        // steps and the published map is empty.
        AnalyticsKt.logEvent(event);
    }

    public void advertisingLoop() {
        sAdManagerHelper.advertisingLoop();
    }

    public void setViewContainerForBanner(ViewGroup view) {
        sAdManagerHelper.setViewContainerForBanner(view);
    }

    @Override
    public void isTrialActive(boolean hasTrialPeriod) {
        sharedPref.setTrialActive(hasTrialPeriod);
        // Iterating over a copy lets a callback register another one while being told, without a
        // ConcurrentModificationException; the new one hears from the next event on.
        for (PurchasedCallback callback : new ArrayList<>(purchasedCallbacks)) {
            callback.isTrialActive(hasTrialPeriod);
        }
    }

    @Override
    public void onProductPurchased() {
        if (showOfferCallback != null) showOfferCallback.closeOffer();
    }

    @Override
    public void onPurchaseCanceled() {
        if (showOfferCallback != null) showOfferCallback.purchaseCancel();
    }

    @Override
    public void onSubscriptionNotPurchased() {
        // A not-purchased report overwrites a stored true, so isProductPurchased reads false until
        // the next report.
        setPurchased(false);
    }

    @Override
    public void onSubscriptionPurchased(PurchaseManager purchaseManager) {
        setPurchased(true);
    }

    /**
     * The flag is stored before callbacks run, and apply updates the in-memory value at once, so a
     * callback reading isProductPurchased sees the new value.
     */
    private void setPurchased(boolean purchased) {
        sharedPref.setProductPurchased(purchased);
        for (PurchasedCallback callback : new ArrayList<>(purchasedCallbacks)) {
            callback.subscriptionPurchased(purchased);
        }
    }
}
