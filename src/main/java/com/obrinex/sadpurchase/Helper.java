/*
 * Drives an in-app purchase flow on RxJava subjects and reports outcomes to an observer and to
 * analytics events. A client call to purchase pushes a source and product pair into
 * curLaunchInapp. The pipeline built in the constructor throttles those pairs, records the source
 * and asks the subclass to launchInapp. When errorResponse later emits, the error is joined with
 * the latest launched product into a FAILED PurchaseStatus, which gets its trial flag and goes
 * through purchaseDidComplete. Subclasses supply launching, list clearing and updating, error-code
 * mapping and the test for a user cancel.
 */
package com.obrinex.sadpurchase;

import android.app.Activity;
import android.util.Pair;

import com.obrinex.rxbase.Rx;
import com.obrinex.sadpurchase.structs.Error;
import com.obrinex.sadpurchase.structs.ProductRequest;
import com.obrinex.sadpurchase.structs.PurchaseProduct;
import com.obrinex.sadpurchase.structs.PurchaseStatus;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Helper implements ActivityCall {
    private static final String TAG = "eco-nativeiap-inapphelper";
    protected static final String IAPM_INIT_SUCCESS_TECH = "iapm_init_success_tech";
    protected static final String IAPM_INIT_ERROR_TECH = "iapm_init_error_tech";
    protected static final String IAPM_SHOW_TECH = "iapm_show_tech";
    protected static final String IAPM_BUY_SUCCESS_TECH = "iapm_buy_success_tech";
    protected static final String IAPM_BUY_ERROR_TECH = "iapm_buy_error_tech";
    protected static final String IAPM_BUY_CANCEL_TECH = "iapm_buy_cancel_tech";
    /**
     * Receives one pair per purchase call. A PublishSubject keeps no value, so a pair reaches the
     * launch pipeline only because the constructor has already subscribed to it.
     */
    protected PublishSubject<Pair<String, PurchaseProduct>> curLaunchInapp = PublishSubject.create();
    /**
     * Holds the latest request map built by setProductRequest. As a BehaviorSubject it replays
     * that map to late subscribers.
     */
    protected BehaviorSubject<Map<String, ProductRequest>> skuProductRequest = BehaviorSubject.create();
    /**
     * A subscription group maps to true once keepNoneTrialVersionAvailable has been called for it.
     * setTrialVersionAvailable reads it.
     */
    protected Map<String, Boolean> historyForTrial = new HashMap<>();
    protected PublishSubject<Error> errorResponse = PublishSubject.create();
    /**
     * Latest source accepted by the launch pipeline. The analytics methods take one value from it,
     * so they see the source of the most recent launch, not necessarily the one for the status
     * they report.
     */
    protected BehaviorSubject<String> source = BehaviorSubject.create();
    protected BehaviorSubject<List<PurchaseProduct>> subPurchaseProductList = BehaviorSubject.create();
    protected BehaviorSubject<List<PurchaseProduct>> inappPurchaseProductList = BehaviorSubject.create();

    protected PurchaseManagerObserver purchaseManagerObserver;
    protected Activity context;






    /**
     * withLatestFrom subscribes to the curLaunchInapp chain, and that subscription is what
     * actually calls launchInapp on the main thread. throttleFirst passes only the first pair in
     * each two-second window, so a second purchase within two seconds is dropped without updating
     * source or launching. An error emitted before any launch is dropped, and each later error
     * pairs with the most recently launched product.
     */
    protected Helper(Activity context, PurchaseManagerObserver purchaseManagerObserver) {
        this.purchaseManagerObserver = purchaseManagerObserver;
        this.context = context;
        // ошибка при покупке
        errorResponse
                .withLatestFrom(
                        curLaunchInapp
                                .throttleFirst(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext((pair)-> source.onNext(pair.first))
                                .map((pair)->pair.second)
                                .doOnNext((product)-> this.launchInapp(product)), (error, product)->{
                    // Trial availability is set before purchaseDidComplete so that both analytics
                    // and the observer see the flag.
                    PurchaseStatus status = new PurchaseStatus(product);
                    status.setState(PurchaseStatus.State.FAILED);
                    status.setError(error);
                    this.setTrialVersionAvailable(status);
                    this.purchaseDidComplete(status);
                    return status;
                })
                .subscribe((status)->{Logger.d(TAG,"Purchase error: "+status.getPurchaseProduct().getName()+"\t"+ status.getError().getErrorMessage());});
    }

    // запуск покупки (вызывать в клиенте)
    void purchase(PurchaseProduct product, String source){
        // A null or empty source becomes "custom"; for example, purchase(p, "") launches with
        // source "custom".
        String src = source==null || source.isEmpty()? "custom" : source;
        //запуск покупки
        curLaunchInapp.onNext(Pair.create(src, product));
    }

    //установить тип запрашиваемых инапов (SUBS, INAPP) - для Android
    void setProductRequest(List<ProductRequest> products){
        // Requests go into a fresh map keyed by name, so a later request with the same name
        // replaces an earlier one. takeLast(1) waits until every item is added; only then does
        // skuListClear run and the full map go out on skuProductRequest. An empty list emits
        // nothing, so neither the clear nor the emission happens and the previous map stays
        // current.
        Map<String,ProductRequest> skuList = new HashMap<>();
        Observable.fromIterable(products).map((skuListItem)-> addItem(skuListItem, skuList))
                        .takeLast(1)
                        .doOnNext((r)-> skuListClear())
                        .doOnNext((r)-> skuProductRequest.onNext(skuList))
                        .subscribe((url)-> Logger.d(TAG,"setPurchases complete"),
                                (error)-> Logger.e(TAG,"что-то пошло не так "+error.getStackTrace()));
    }

    //выполняет очистку списокв запрашиваемых продуктов (SUBS, INAPP) - для Android
    protected abstract void skuListClear();

    /**
     * Analytics runs first, then the observer, and both receive the same status object.
     */
    protected void purchaseDidComplete(PurchaseStatus status) {
        sendResultToAnality(status, this.source);
        purchaseManagerObserver.purchaseDidComplete(status);
    }

    /**
     * A group missing from historyForTrial gives trial true. After
     * keepNoneTrialVersionAvailable("g"), a status in group "g" gives trial false.
     */
    protected void setTrialVersionAvailable(PurchaseStatus status){
        String subscrGroup = status.getPurchaseProduct().getSubscriptionGroup();
        boolean hadTrialForGroup = this.historyForTrial.containsKey(subscrGroup)? this.historyForTrial.get(subscrGroup) : false;
        status.setTrialPeriod(!hadTrialForGroup);
    }

    protected void keepNoneTrialVersionAvailable(String subscrGroup){
        this.historyForTrial.put(subscrGroup, true);
    }

    protected abstract void restore();

    //formation data for error
    protected abstract Error getLaunchErrorsData(int code);

    //запуск покупки инапки
    protected abstract void launchInapp(PurchaseProduct productInfo);


    /**
     * zip with take(1) waits until both lists have emitted at least once. switchMap discards that
     * zipped list and subscribes to the subscription list joined with the latest in-app list,
     * subscriptions first. Because both are BehaviorSubjects, that subscription yields a combined
     * list right away. After that, each new subscription list emits a fresh combination, while a
     * new in-app list alone emits nothing until the subscription list emits again.
     */
    protected Observable<List<PurchaseProduct>> getPurchaseProductsList(){
        return Observable.zip(this.subPurchaseProductList, this.inappPurchaseProductList, (productsSub, productsInapp)->{
                    List<PurchaseProduct> fullProductList = new ArrayList<>();
                    fullProductList.addAll(productsSub);
                    fullProductList.addAll(productsInapp);
                    return fullProductList;
                }).take(1).switchMap((r2)->this.subPurchaseProductList.withLatestFrom(this.inappPurchaseProductList, (productsSub, productsInapp)->{
                    List<PurchaseProduct> fullProductList = new ArrayList<>();
                    fullProductList.addAll(productsSub);
                    fullProductList.addAll(productsInapp);
                    return fullProductList;
                }));
    }

    protected abstract void updatePurchaseStatus();

   /**
    * The returned key only gives the map stage a value to pass on. The put into skuList is the
    * effect that matters.
    */
   private String addItem(ProductRequest productRequest, Map<String,ProductRequest> skuList){
        skuList.put(productRequest.getName(), productRequest);
        return productRequest.getKey();
    }

    /**
     * Three independent chains each take the current source once and filter on the status, so at
     * most one of them publishes: FAILED with a user cancel, FAILED without one, or PURCHASED. Any
     * other state publishes nothing. If source has never had a value, take(1) waits, and the event
     * goes out only when a later launch sets one. All three share one map.
     */
    private void sendResultToAnality(PurchaseStatus status, BehaviorSubject<String> source){
        Map<String,String> map = new HashMap<>();
        //buy canceled
        source.take(1)
                .filter(src-> PurchaseStatus.State.FAILED.equals(status.getState()) )
                .filter(src-> isUserCanceled(status))
                .doOnNext((src)->map.put("source", src))
                .doOnNext((s)->map.put("product_id", status.getPurchaseProduct().getName()))
                .doOnNext((p)-> Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_BUY_CANCEL_TECH, "map", map))
                .doOnError((e)->e.printStackTrace())
                .subscribe((p)->Logger.d(TAG, IAPM_BUY_CANCEL_TECH+"\t"+map),(e)->Logger.e(TAG, "Failed send "+IAPM_BUY_CANCEL_TECH+"\n"+e.getMessage()));

        //buy error
        source.take(1)
                .filter(src-> PurchaseStatus.State.FAILED.equals(status.getState()) )
                .filter(src-> !isUserCanceled(status))
                .doOnNext((src)->map.put("source", src))
                .doOnNext((s)->map.put("product_id", status.getPurchaseProduct().getName()))
                .doOnNext((e)-> map.put("failed_with_error", status.getError().getErrorMessage()))
                .doOnNext((p)-> Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_BUY_ERROR_TECH, "map", map))
                .doOnError((e)->e.printStackTrace())
                .subscribe((p)->Logger.d(TAG, IAPM_BUY_ERROR_TECH+"\t"+map),(e)->Logger.e(TAG, "Failed send "+IAPM_BUY_ERROR_TECH+"\n"+e.getMessage()));

        //buy success
        source.take(1)
                .filter(src-> PurchaseStatus.State.PURCHASED.equals(status.getState()) )
                .doOnNext((src)->map.put("source", src))
                .doOnNext((s)->map.put("product_id", status.getPurchaseProduct().getName()))
                .doOnNext((p)-> Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_BUY_SUCCESS_TECH, "map", map))
                .doOnError((e)->e.printStackTrace())
                .subscribe((p)->Logger.d(TAG, IAPM_BUY_SUCCESS_TECH+"\t"+map),(e)->Logger.e(TAG, "Failed send "+IAPM_BUY_SUCCESS_TECH+"\n"+e.getMessage()));
    }

    protected abstract boolean isUserCanceled(PurchaseStatus status);

    /**
     * Publishes the show event with the current source. As in sendResultToAnality, it waits if
     * source has no value yet.
     */
    protected void sendPurchaseShownToAnality(PurchaseProduct product, BehaviorSubject<String> source){
        Map<String,String> map = new HashMap<>();

        source.take(1)
                .doOnNext((src)->map.put("source", src))
                .doOnNext((s)->map.put("product_id", product.getName()))
                .doOnNext((m)-> Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_SHOW_TECH, "map", map))
                .doOnError((e)->e.printStackTrace())
                .subscribe((p)->Logger.d(TAG, IAPM_SHOW_TECH+"\t"+map),(e)->Logger.e(TAG,"Failed send "+IAPM_SHOW_TECH+"\n"+e.getMessage()));
    }

    /**
     * A successful init publishes the event with no map. A failed init with a null description
     * reports "not specified" under failed_with_error.
     */
    protected void sendIAPInitResult(Boolean success, String description){
        if (success){
            Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_INIT_SUCCESS_TECH);
        }
        else{
            String desc = description==null? "not specified" : description;
            Map<String,String> map = new HashMap<>();
            map.put("failed_with_error", desc);
            Rx.publish("analytic_inner_log_event", TAG, "event_name", IAPM_INIT_ERROR_TECH, "map", map);
        }
    }

}
