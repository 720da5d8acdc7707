/*
 * Connects to Google Play Billing through BillingClient and turns its callbacks into RxJava
 * streams that feed the shared purchase observer from Helper. Each setup result is pushed into the
 * billingResult subject. One branch of that subject reports failures to analytics. The other
 * queries SkuDetails for subscription and in-app requests, checks subscription history and
 * refreshes purchase states. Found SkuDetails accumulate in skuList and are replayed through sku,
 * which launchInapp reads to start a purchase flow, while purchase states come from queryPurchases
 * joined with the known products and a timer reruns the refresh when a subscription period, parsed
 * from its ISO 8601 string, ends.
 */
package com.obrinex.sadpurchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.exceptions.UnexpectedEcoException;
import com.obrinex.sadpurchase.structs.Error;
import com.obrinex.sadpurchase.structs.ProductRequest;
import com.obrinex.sadpurchase.structs.PurchaseProduct;
import com.obrinex.sadpurchase.structs.PurchaseStatus;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the purchase-update listener and as the connection-state listener, so the same
 * instance is passed to the builder and to startConnection.
 */
final class GoogleHelper extends Helper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "eco-nativeiap-inapphelper";

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;
    /**
     * Holds the latest setup result; as a BehaviorSubject it replays it, so restore and
     * updatePurchaseStatus called after setup still get a value, and called before it they wait
     * for the first one.
     */
    private BehaviorSubject<BillingResult> billingResult = BehaviorSubject.create();
    /**
     * Receives each raw SkuDetails batch from querySkuDetails; the constructor pipeline appends it
     * to skuList.
     */
    private BehaviorSubject<List<SkuDetails>> skuHandler = BehaviorSubject.create();
    /**
     * Emits skuList itself after every batch, so every value is the same list instance;
     * launchInapp reads the latest value with take(1), waiting if no batch has arrived yet.
     */
    private BehaviorSubject<List<SkuDetails>> sku = BehaviorSubject.create();
    /**
     * Grows with every batch and keeps duplicates; only skuListClear empties it, which also
     * empties the list that sku replays since both are one object.
     */
    private List<SkuDetails> skuList = new ArrayList<>();

    /**
     * The subjects are subscribed before connecting, so the first result pushed by
     * onBillingSetupFinished reaches both branches. Because billingResult gets a value on every
     * setup, a later successful reconnect runs the success branch again. That branch reports init
     * success and asks for subscription history. It then starts one SkuDetails query chain per
     * type by zipping SUBS with subPurchaseProductList and INAPP with inappPurchaseProductList,
     * and refreshes purchase states after each pair of query strings collected by buffer(2). The
     * queries are asynchronous, so this refresh can run before SkuDetails arrive.
     */
    GoogleHelper(Activity activity, PurchaseManagerObserver purchaseStatusSubject) {
        super(activity, purchaseStatusSubject);

        //поток получения SkuDetails от google
        skuHandler
                .doOnNext(skuDetails -> skuList.addAll(skuDetails))
                .map(skuDetailsList -> skuList)
                .doOnNext(skuDetails -> sku.onNext(skuDetails))
                .doOnError(throwable -> throwable.printStackTrace())
                .subscribe(
                        skuDetails -> Logger.d(TAG, "skuhandler complete "),
                        error -> Logger.e(TAG, "Что-то пошло не так " + error.getStackTrace()));
        //Результат инициализации BillingClient в случае неудачи
        billingResult
                .filter(billingResult -> billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                .flatMap(billingResult -> Observable.just(new HashMap<String, String>())
                        .doOnNext(hashMap -> hashMap.put("failed_with_error", getResponseMessage(billingResult.getResponseCode())))
                )
                .doOnNext(hashMap -> {
                    // Only non-OK setup results get here; the map carries the readable text from
                    // getResponseMessage under the key failed_with_error.
                    Rx.publish("analytic_inner_log_event", TAG,
                            "event_name", "iapm_buy_error_tech",
                            "map", hashMap
                    );
                })
                .subscribe();

        //Результат инициализации BillingClient в случае успеха
        billingResult
                .filter(billingResult -> billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)

                .doOnNext(billingResult -> sendIAPInitResult(true, null))
                .doOnNext(b -> requestHistory(BillingClient.SkuType.SUBS))
                .flatMap((billingResult) -> Observable.zip(
                        Observable.just(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP),
                        Observable.just(subPurchaseProductList, inappPurchaseProductList),
                        (s, behaviorSubject) -> Pair.create(s, behaviorSubject))
                        .flatMap((pair) -> queries(pair.first, pair.second))
                        .buffer(2))
                .doOnNext(b -> updatePurchaseStatus())
                .subscribe(s -> Logger.d(TAG, s.toString()),
                        throwable -> Logger.e(TAG, "Error: " + throwable.getMessage()));

        // Every change of the known product list is forwarded to the observer, independent of the
        // billing connection.
        getPurchaseProductsList()
                .subscribe(purchaseProducts -> purchaseStatusSubject.updatePurchaseProduct(purchaseProducts));

        //Connect all listeners for BillingClient
        instantiateAndConnectToPlayBillingService(activity);
    }

    /**
     * Initilize BillingClient instance and connect to Google Store
     * Once BillingClient.startConnection() is called then invoke callback {@link #onBillingSetupFinished(BillingResult)}
     */
    private void instantiateAndConnectToPlayBillingService(Context activity) {
        // With pending purchases enabled, such purchases later reach setStatePurchaseProduct with
        // a state other than PURCHASED and are reported as unpurchased.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this).build();
        connectToPlayBillingService();
    }

    /**
     * Callback invoke on BillingClient setup connection
     * Результат инициализации BillingClient.
     */
    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // Feeding the subject rather than acting here lets both constructor branches and later
        // take(1) callers share one result.
        this.billingResult.onNext(billingResult);
    }

    /**
     * This Callback is executed whenever App is disconnected from Google Store.
     * Reports the failure and reconnects.
     */
    @Override
    public void onBillingServiceDisconnected() {
        sendIAPInitResult(false, "onBillingServiceDisconnected");
        // A later successful setup pushes a new OK result, which reruns the whole success branch
        // of the constructor.
        connectToPlayBillingService();
    }

    /**
     * This method is used to connect with GooglePlay Store.
     */
    private void connectToPlayBillingService() {
        // A ready client is left as is; otherwise startConnection reports back through
        // onBillingSetupFinished or onBillingServiceDisconnected on this object.
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    /**
     * Called by BillingClient with the outcome of a billing flow or a purchase change. Non-OK
     * codes, including a user cancel, become an Error on errorResponse; a successful update turns
     * each purchase into a PurchaseStatus for purchaseDidComplete.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        Logger.d(TAG, "UPDATE PURCHASE: " + billingResult.getDebugMessage()
                + " " + billingResult.getResponseCode());

        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            String errorMessage = getResponseMessage(billingResult.getResponseCode());
            // The Error keeps the raw response code, which isUserCanceled later compares with
            // USER_CANCELED.
            errorResponse.onNext(new Error(billingResult.getResponseCode(), errorMessage));
            return;
        }
        for (Purchase purchase : purchases) {
            // A purchase whose sku matches no known product emits nothing, so purchaseDidComplete
            // is not called for it.
            handlePurchase(purchase)
                    .subscribe(
                            purchaseStatus -> purchaseDidComplete(purchaseStatus),
                            throwable -> Logger.e(TAG, "Something went wrong.\n" + throwable.getStackTrace()));
        }
    }

    /**
     * Builds SkuDetails queries of the given type from the requested products
     * and passes the found products to the given subject.
     */
    private Observable<String> queries(final String s, BehaviorSubject<List<PurchaseProduct>> purchaseProductSubject) {
        // The products set is shared across emissions of skuProductRequest and cleared at the
        // start of each, so one query holds only names from the latest request map whose type
        // equals s.
        final Set<String> products = new HashSet<>();
        // defaultIfEmpty plus takeLast(1) make each request map yield exactly one item whatever it
        // holds, so one query is built per map and type; e.g. a map with two SUBS entries and no
        // INAPP entries sends a SUBS query with two names and an INAPP query with an empty list.
        return skuProductRequest
                .doOnNext(productRequest -> products.clear())
                .flatMap(productRequest -> Observable.fromIterable(productRequest.entrySet())
                        .map(stringProductRequestEntry -> stringProductRequestEntry.getValue())
                        .filter(productRequest1 -> productRequest1.getType().equals(s))
                        .doOnNext(productRequest1 -> products.add(productRequest1.getName()))
                        .defaultIfEmpty(new ProductRequest("", "", ""))
                        .takeLast(1))
                .flatMap(productRequest -> Observable.just(SkuDetailsParams.newBuilder())
                        .doOnNext(builder -> builder.setSkusList(new ArrayList<>(products))
                                .setType(s)))
                .doOnNext(builder -> querySkuDetails(builder, purchaseProductSubject))
                .map(builder -> "Query skuDetails with type = " + s);
    }

    /**
     * On an OK result with a list, the raw details go to skuHandler for launching flows and the
     * converted products go to the given subject; any other result emits nothing to either.
     */
    private void querySkuDetails(SkuDetailsParams.Builder builder, BehaviorSubject<List<PurchaseProduct>> purchaseProductSubject) {
        mBillingClient.querySkuDetailsAsync(builder.build(),
                (billingResult, skuDetailsList) -> {
                    Log.d("myLog", "Billing result: " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        List<PurchaseProduct> purchaseProductList = new ArrayList<>();
                        skuHandler.onNext(skuDetailsList);
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // createPurchaseProduct looks the key up in the current request map,
                            // so each returned sku must be present there.
                            PurchaseProduct purchaseProduct = createPurchaseProduct(skuDetails);
                            purchaseProductList.add(purchaseProduct);
                        }
                        purchaseProductSubject.onNext(purchaseProductList);
                    }
                });
    }

    /**
     * To launch subscription flow
     */
    @Override
    protected void launchInapp(final PurchaseProduct purchaseProduct) {

        // A fresh subject per launch splits the launch response code: OK reports that the purchase
        // screen was shown, any other code completes the product as FAILED with the matching
        // Error. The final outcome of the purchase arrives separately through onPurchasesUpdated.
        BehaviorSubject<Integer> launchResponseCodeSubject = BehaviorSubject.create();
        //Лончинг без ошибки
        launchResponseCodeSubject
                .filter(responseCode -> responseCode == BillingClient.BillingResponseCode.OK)
                .doOnNext(responseCode -> sendPurchaseShownToAnality(purchaseProduct, source))
                .subscribe();
        //Лончинг с ошибкой. передаем ошибку в observer
        launchResponseCodeSubject
                .filter(responseCode -> responseCode != BillingClient.BillingResponseCode.OK)
                .flatMap(responseCode -> Observable.just(new PurchaseStatus(purchaseProduct))
                        .doOnNext(purchaseStatus -> purchaseStatus.setState(PurchaseStatus.State.FAILED))
                        .doOnNext(purchaseStatus -> purchaseStatus.setError(getLaunchErrorsData(responseCode)))
                        .doOnNext(purchaseStatus -> purchaseManagerObserver.purchaseDidComplete(purchaseStatus)))
                .subscribe(purchaseStatus -> Logger.d(TAG, "error send"),
                        throwable -> Logger.e(TAG, "Error: " + throwable.getMessage()));

        // Waits for the latest SkuDetails list, picks the entry whose sku equals the product name
        // and launches the flow on the io scheduler. If no entry matches, the error is logged and
        // swallowed by onErrorResumeNext, so nothing is launched and no status is sent. The outer
        // take(1) ends the chain after one launch.
        Observable.just(purchaseProduct)
                .switchMap(product -> sku
                        .take(1)
                        .flatMap(skuDetails -> Observable.fromIterable(skuDetails))
                        .filter(skuDetails -> skuDetails.getSku().equals(product.getName()))
                        .switchIfEmpty(Observable.error(new UnexpectedEcoException("Not found developer subscription name : " + purchaseProduct.getName())))
                        .doOnError(throwable -> Logger.e(TAG, throwable.getMessage()))
                        .onErrorResumeNext(Observable.empty())
                        .take(1)
                        .map(skuDetails -> {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            return flowParams;
                        })
                        .observeOn(Schedulers.io())
                        .map(billingFlowParams -> mBillingClient.launchBillingFlow(context, billingFlowParams))
                        .map(billingResult -> billingResult.getResponseCode())
                        .doOnNext(responseCode -> launchResponseCodeSubject.onNext(responseCode))
                        .map(s2 -> product)
                )
                .take(1)
                .subscribe(product -> Logger.d(TAG, "Launch inapp: " + product.getName()),
                        throwable -> Logger.e(TAG, "Error: " + throwable.getMessage()));


    }


    /**
     * Only skuList is cleared; sku keeps replaying the same, now empty, instance until the next
     * batch, so a launch in between finds no SkuDetails.
     */
    @Override
    protected void skuListClear() {
        skuList.clear();
    }

    /**
     * Uses the latest setup result only as a trigger: switchMap ignores its code, so purchases are
     * queried even after a failed setup, and the resulting list goes to restoreDidComplete.
     */
    @Override
    protected void restore() {
        // If Billing Client was not initialized properly
        if (mBillingClient == null) {
            Logger.d(TAG, "mBillingClient is not initializate else");
            return;
        }

        billingResult
                .take(1)
                .switchMap(billingResult -> getCurrentPurchaseStatuses())
                .doOnNext(purchaseStatusList -> purchaseManagerObserver.restoreDidComplete(purchaseStatusList))
                .doOnError(throwable -> throwable.printStackTrace())
                .subscribe(o -> Logger.d(TAG, "REstore complete, "),
                        throwable -> Logger.e(TAG, "Restore error + " + throwable.getStackTrace()));

    }

    /**
     * To get subscription and inapp purchases
     */
    @Override
    protected void updatePurchaseStatus() {
        // If Billing Client was not initialized properly
        if (mBillingClient == null) {
            Logger.d(TAG, "mBillingClient is not initializate else");
            return;
        }

        // Same flow as restore, but the list goes to updateStatusDidComplete; this is also the
        // refresh run by the expiry timer, by requestHistory and after SkuDetails queries start.
        billingResult
                .take(1)
                .switchMap(billingResult -> getCurrentPurchaseStatuses())
                .doOnNext(purchaseStatusList -> purchaseManagerObserver.updateStatusDidComplete(purchaseStatusList))
                .doOnError(throwable -> throwable.printStackTrace())
                .subscribe(o -> Logger.d(TAG, "Update complete"),
                        throwable -> Logger.e(TAG, "Restore error + " + throwable.getStackTrace()));
    }

    /**
     * Needs a status that carries an Error; the check compares its stored response code with
     * USER_CANCELED.
     */
    @Override
    protected boolean isUserCanceled(PurchaseStatus purchaseStatus) {
        return purchaseStatus.getError().getErrorId() == BillingClient.BillingResponseCode.USER_CANCELED;
    }

    /**
     * Get all active purchases and subscription of users
     */
    private Observable<List<PurchaseStatus>> getCurrentPurchaseStatuses() {

        // Subscriptions and in-app purchases are queried separately and joined; only the
        // subscription list resets the expiry timer. The in-app items are appended into the
        // subscription list object, which then holds both.
        return Observable.zip(queryPurchases(BillingClient.SkuType.SUBS).doOnNext((subsList) -> setUpdateTime(subsList)),
                queryPurchases(BillingClient.SkuType.INAPP),
                (subsList, inChatProductList) -> {
                    subsList.addAll(inChatProductList);
                    return subsList;
                })
                .flatMap(purchases -> handleQueryPurchases(purchases));
    }

    /**
     * Handle a purchase
     *
     * @param purchase purchase
     */
    private Observable<PurchaseStatus> handlePurchase(Purchase purchase) {
        // Takes a single snapshot of the product list, so later product changes do not reach this
        // purchase.
        return getPurchaseProductsList()
                .take(1)
                .flatMap(purchaseProducts -> Observable.fromIterable(purchaseProducts))
                .filter(purchaseProduct -> purchaseProduct.getName().equals(purchase.getSku()))
                .flatMapSingle(purchaseProduct -> createPurchaseStatus(purchaseProduct, purchase));
    }

    private Observable<PurchaseStatus> handlePurchases(List<Purchase> purchases) {
        // Yields one status for each product and matching purchase pair, and one status without a
        // purchase for each product with no match; e.g. three known products and one PURCHASED
        // purchase matching the first give three statuses, one PURCHASED and two UNPURCHASED.
        return getPurchaseProductsList()
                .take(1)
                .flatMap(purchaseProducts -> Observable.fromIterable(purchaseProducts))
                .flatMap(purchaseProduct -> getPuchaseProductAndPurchasePair(purchaseProduct, purchases))
                .flatMapSingle(purchasePair -> createPurchaseStatus(purchasePair.first, purchasePair.second));
    }

    private Observable<Pair<PurchaseProduct, Purchase>> getPuchaseProductAndPurchasePair(PurchaseProduct purchaseProduct,
                                                                                         List<Purchase> purchases) {
        // A null list is how handleQueryPurchases asks for a status per product with no purchases
        // at all.
        if (purchases == null) {
            return Observable.just(Pair.create(purchaseProduct, null));
        } else {
            return Observable.fromIterable(purchases)
                    .filter(purchase -> purchase.getSku().equals(purchaseProduct.getName()))
                    .map(purchase -> Pair.create(purchaseProduct, purchase))
                    .defaultIfEmpty(Pair.create(purchaseProduct, null));
        }
    }

    private Single<PurchaseStatus> createPurchaseStatus(PurchaseProduct purchaseProduct, Purchase purchase) {

        // setTrialVersionAvailable runs before setStatePurchaseProduct, so the trial flag is set
        // before a purchased state marks the subscription group through
        // keepNoneTrialVersionAvailable.
        return Single.just(new PurchaseStatus(purchaseProduct))
                .doOnSuccess(purchaseStatus -> setTrialVersionAvailable(purchaseStatus))
                .doOnSuccess(purchaseStatus -> setStatePurchaseProduct(purchaseStatus, purchase));
    }

    /**
     * Acknowledge the purchase
     *
     * @param purchase Purchase
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // Only completed purchases not yet acknowledged are sent; pending ones wait until a later
        // refresh sees them as PURCHASED. The response is only logged, so an unacknowledged
        // purchase is tried again only when a later status refresh reaches it.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                    Logger.d(TAG, "onAcknowledgePurchaseResponse " + purchase.getSku() + ", response " + billingResult.getResponseCode());
                }
            };
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }


    /**
     * Request purchase history
     */
    private void requestHistory(final String s) {
        // INAPP returns at once, so only subscription history is read. When the history holds any
        // record, every known subscription product name, not only those in the history, goes
        // through keepNoneTrialVersionAvailable, and then purchase states are refreshed.
        switch (s) {
            case BillingClient.SkuType.INAPP:
                return;
        }
        mBillingClient.queryPurchaseHistoryAsync(s, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                    Logger.v(TAG, "onPurchaseHistoryResponse  " + purchasesList);
                    if (purchasesList.size() > 0) {
                        subPurchaseProductList
                                .take(1)
                                .flatMap(purchaseProducts -> Observable.fromIterable(purchaseProducts))
                                .map(purchaseProduct -> purchaseProduct.getName())
                                .doOnNext(skuName -> keepNoneTrialVersionAvailable(skuName))
                                .toList()
                                .doOnSuccess(list -> updatePurchaseStatus())
                                .subscribe(strings -> Logger.v(TAG, "keepNoneTrialVersionAvailable for " + String.valueOf(strings))
                                );
                    }
                }
            }
        });
    }

    /**
     * Query the purchases of the given type known to BillingClient
     */
    private Observable<List<Purchase>> queryPurchases(String sctutype) {
        // Observable.just evaluates queryPurchases right away on the calling thread when this
        // chain is built; subscribeOn then affects only where the ready result is emitted.
        return Observable.just(mBillingClient.queryPurchases(sctutype))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(purchasesResult -> getPurchaseList(purchasesResult))
                .doOnNext(purchases1 -> Logger.d(TAG, purchases1.size() + " " + sctutype));

    }

    private Observable<List<PurchaseStatus>> handleQueryPurchases(List<Purchase> purchases) {
        // An error anywhere in matching is printed and replaced by an empty list rather than
        // ending the caller's stream.
        return handlePurchases(purchases)
                .switchIfEmpty(handlePurchases(null))
                .toList()
                .toObservable()
                .defaultIfEmpty(new ArrayList<PurchaseStatus>())
                .doOnError(throwable -> throwable.printStackTrace())
                .onErrorReturn(throwable -> new ArrayList<PurchaseStatus>());
    }

    private List<Purchase> getPurchaseList(Purchase.PurchasesResult purchasesResult) {
        List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        // A null purchase list becomes a new empty list, so later size() and addAll calls do not
        // meet null.
        if (purchaseList == null)
            return new ArrayList<>();
        else return purchaseList;
    }

    /**
     * get Response message & code from GooglePlay Store's
     */
    private String getResponseMessage(int responseCode) {
        // Maps a billing response code to user-facing text and logs the code at error level on
        // every call, including OK.
        String responseMessage;

        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                responseMessage = "This feature is not available on your device.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                responseMessage = "The service is disconnected (check your internet connection.)";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                responseMessage = "Payment is Cancelled.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                responseMessage = "The service is unreachable. This may be your internet connection, or the Play Store may be down.";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                responseMessage = "Billing is unavailable. This may be a problem with your device, or the Play Store may be down.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                responseMessage = "That item is unavailable.";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                /*
                 Indicates that the API is used incorrectly. For example, if a version of the Billing API isn't supported by the requested type.
                 */
                responseMessage = "Google is indicating that we have some issue connecting to payment.";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                responseMessage = "An unknown or unexpected error has occured. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                responseMessage = "You already own this item.";
                break;
            // With no break, OK and ITEM_NOT_OWNED fall through to default, like any unlisted
            // code; e.g. code 42 gives "Purchase failed with code: 42".
            case BillingClient.BillingResponseCode.OK:
                /*
                Success
                 */
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                /*
                Failure
                 */
            default:
                responseMessage = "Purchase failed with code: " + responseCode;
                break;
        }
        Logger.e(TAG, "Response Code : " + responseCode);
        return responseMessage;
    }

    /**
     * Activity lifecycle hooks need no work in this helper.
     */
    @Override
    public void onResumed(Activity activity) {

    }

    @Override
    public void onStoped(Activity activity) {

    }


    /**
     * Builds a product with the sku as id, name and subscription group, so each subscription forms
     * its own group; price takes the original price and discount the current price. The key comes
     * from the current value of skuProductRequest, which must hold a map containing this sku.
     */
    private PurchaseProduct createPurchaseProduct(SkuDetails skuDetails) {
        PurchaseProduct purchaseProduct = new PurchaseProduct();
        purchaseProduct.setId(skuDetails.getSku());
        purchaseProduct.setState(PurchaseProduct.State.AVAILABLE);
        purchaseProduct.setKey(skuProductRequest.getValue().get(skuDetails.getSku()).getKey());
        purchaseProduct.setName(skuDetails.getSku());
        purchaseProduct.setTitle(skuDetails.getTitle());
        purchaseProduct.setDescription(skuDetails.getDescription());
        purchaseProduct.setType(skuDetails.getType());
        purchaseProduct.setPrice(skuDetails.getOriginalPrice());
        purchaseProduct.setDiscount(skuDetails.getPrice());
        purchaseProduct.setSubscriptionGroup(skuDetails.getSku());
        purchaseProduct.setSubscriptionPeriod(skuDetails.getSubscriptionPeriod());
        purchaseProduct.setTrialSubscriptionPeriod(skuDetails.getFreeTrialPeriod());

        return purchaseProduct;
    }

    @Override
    protected Error getLaunchErrorsData(final int code) {
        // Launch errors reuse the same code-to-text mapping as purchase update errors.
        String errorMessage = getResponseMessage(code);
        return new Error(code, errorMessage);
    }

    /**
     * Only a PURCHASED state counts; null and pending purchases give UNPURCHASED. For a
     * subscription the expiration is the end of the current period computed from the purchase
     * time, and every purchased product goes through an acknowledge check.
     */
    private void setStatePurchaseProduct(PurchaseStatus purchaseStatus, Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseStatus.setState(PurchaseStatus.State.PURCHASED);
            if (BillingClient.SkuType.SUBS.equals(purchaseStatus.getPurchaseProduct().getType())) {
                purchaseStatus.setExpirationDate(new Date(getExpirationTime(purchase, purchaseStatus.getPurchaseProduct())));
            }
            keepNoneTrialVersionAvailable(purchaseStatus.getPurchaseProduct().getSubscriptionGroup());
            acknowledgePurchase(purchase);
        } else {
            purchaseStatus.setState(PurchaseStatus.State.UNPURCHASED);
        }
    }

    //Disposable переменная хранит текущую подписку на обновление статусов.
    // Перед созданием новой подписки в <code>setUpdateTime()</code> старая отменяется
    private Disposable timerDisposable;

    private Observable<Long> timerUpdateStatus;

    //подписка на таймер. по истечению времени cancel/expiration
    //у покупок которые еще не истекли обновляем статусы
    private void setUpdateTime(List<Purchase> purchases) {
        // Disposing the previous chain first keeps a single timer alive across refreshes. For each
        // subscription purchase matched to a product the delay is expiry minus now in UTC
        // milliseconds; e.g. expiry at now plus 60000 gives a 60000 ms timer. switchMap keeps only
        // the timer of the latest delay and cancels earlier ones. When it fires,
        // updatePurchaseStatus queries purchases again, which calls this method and arms the next
        // timer.
        if (timerDisposable != null)
            timerDisposable.dispose();
        timerDisposable = getPurchaseProductsList()
                .take(1)
                .flatMap(purchaseProducts -> Observable.fromIterable(purchases)
                        .flatMap(purchase1 -> getExpirationDate(purchaseProducts, purchase1)
                                .map(time -> {
                                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                    return time - calendar.getTimeInMillis();
                                })))
                .switchMap(time -> Observable.timer(time, TimeUnit.MILLISECONDS))
                .doOnNext(aLong -> {
                    Logger.d(TAG, "time is update purchase status");
                })
                .subscribe(aLong -> {
                    updatePurchaseStatus();
                }, (throwable -> Logger.e(TAG, "time updated status error")));

    }

    private Observable<Long> getExpirationDate(List<PurchaseProduct> purchaseProducts, Purchase purchase) {

        // Keeps only products whose name equals the purchase sku, computes an expiry for each and
        // emits the smallest after sorting.
        return Observable.fromIterable(purchaseProducts)
                .filter(purchaseProduct -> purchaseProduct.getName().equals(purchase.getSku()))
                .map(purchaseProduct -> getExpirationTime(purchase, purchaseProduct))
                .switchIfEmpty(observer -> Observable.empty())
                .sorted()
                .take(1);

    }

    /**
     * Steps forward from the purchase time in whole periods until the end is no earlier than now.
     * E.g. purchase at time 0 with a 30-day period and now at day 70 checks day 30 and day 60,
     * both past, and returns day 90 in milliseconds. When the first period has not ended, the
     * result is purchase time plus one period.
     */
    private long getExpirationTime(Purchase purchase, PurchaseProduct purchaseProduct) {

        long period = getSubscriptionPeriod(purchaseProduct.getSubscriptionPeriod());
        long time = period;
        long endTime = purchase.getPurchaseTime() + time;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        while (endTime < calendar.getTimeInMillis()) {
            time += period;
            endTime = purchase.getPurchaseTime() + time;
        }
        return endTime;
    }


    /**
     * Parses an ISO 8601 duration such as "P1M" or "P3DT12H" into milliseconds. The part after T
     * is read with time units, so M means months before T and minutes after it; e.g. "P3DT12H"
     * gives 3 × 86400000 + 12 × 3600000 = 302400000. Text before the first P is dropped, and a
     * string without P makes substring throw an index error.
     */
    private Long getSubscriptionPeriod(String skuDetailsPeriod) {

        int datePoint = skuDetailsPeriod.indexOf("P");

        String period = skuDetailsPeriod.substring(datePoint);

        int timePoint = period.indexOf("T");

        String datePeriod = "";

        if (timePoint != -1) {
            datePeriod = period.substring(0, timePoint);
        } else {
            datePeriod = period;
        }

        String timePeriod = "";
        if (timePoint != -1) {
            timePeriod = period.substring(timePoint);
        }

        // Group 1 is the number and group 2 the unit character after it; the leading P and the T
        // are skipped because no digits precede them.
        Pattern pattern = Pattern.compile("(?<value>['0-9']+)(?<unit>['a-z,'A-Z])");
        //Отдельно получаем месяца, года, дни. часы, минуты, секунды
        Matcher matcher = pattern.matcher(datePeriod);
        // Date units are summed from zero, and the time units are then added onto the same total.
        long endTime = getPeriodJson(matcher, 0L);
        Matcher timeMatcher = pattern.matcher(timePeriod);
        endTime = getTime(timeMatcher, endTime);

        return endTime;
    }

    //Парсим дни, недели, месяца, года периода подписки вида "P1Y2M3W4D"
    private Long getPeriodJson(Matcher matcher, Long endTime) {
        // Adds value times unit length for each match; e.g. "P1Y2M" gives 31536000000 + 2 ×
        // 2592000000 = 36720000000.
        long time = endTime;
        while (matcher.find()) {

            Long partTime = Long.valueOf(matcher.group(1));
            String namePeriod = matcher.group(2);

            time = time + (partTime * getNamePeriodUnit(namePeriod));

        }
        return time;
    }

    //Парсим часы, минуты, секунды периода подписки вида "T2H4M6S"
    private Long getTime(Matcher matcher, Long endTime) {
        // Same summing as getPeriodJson but with hour, minute and second lengths; e.g. "T2H4M6S"
        // gives 7200000 + 240000 + 6000 = 7446000.
        long time = endTime;
        while (matcher.find()) {

            Long partTime = Long.valueOf(matcher.group(1));
            String namePeriod = matcher.group(2);

            time = time + (partTime * getNameTimeUnit(namePeriod));

        }
        return time;
    }

    //Длительность дня, недели, месяца, года в миллисекундах
    private Long getNamePeriodUnit(String unitName) {

        // A month counts as 30 days and a year as 365 days, so computed periods drift from
        // calendar months; any other letter counts as one day.
        switch (unitName) {
            case "D":
            case "d":
                return 86400000L;

            case "W":
            case "w":
                return 604800000L;

            case "M":
            case "m":
                return 2592000000L;

            case "Y":
            case "y":
                return 31536000000L;

            default:
                return 86400000L;
        }


    }

    //Длительность часа, минуты, секунды в миллисекундах
    private Long getNameTimeUnit(String unitName) {

        // An unknown time letter counts as one second, the same as S.
        switch (unitName) {
            case "H":
            case "h":
                return 3600000L;

            case "M":
            case "m":
                return 60000L;
            case "S":
            case "s":
                return 1000L;

            default:
                return 1000L;
        }

    }


}
