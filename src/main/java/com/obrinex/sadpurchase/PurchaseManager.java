/*
 * Wraps one store helper per activity and is that helper's observer: restore and purchase go down
 * to the helper, and the four results it reports come back here, are moved to the main thread and
 * are sent to each observer. The instance lives in a static field and is rebuilt when getInstance
 * gets a different activity, so observers added to the old instance stop hearing results once it
 * is replaced.
 */
package com.obrinex.sadpurchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrinex.sadpurchase.structs.ProductRequest;
import com.obrinex.sadpurchase.structs.PurchaseProduct;
import com.obrinex.sadpurchase.structs.PurchaseStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the GoogleHelper of the current activity and hands each of its callbacks, on the main
 * thread, to every added observer.
 */
public class PurchaseManager implements PurchaseManagerObserver {
    /**
     * Static, so it keeps its activity and helper reachable until another activity replaces it.
     */
    private static PurchaseManager instance;

    /**
     * Copy-on-write, so an observer can add or remove observers from inside a callback; each loop
     * goes over the list as it was when the loop began.
     */
    private final List<PurchaseManagerObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Helper helper;
    private final Activity activity;

    private PurchaseManager(Activity activity) {
        this.activity = activity;
        // This manager is passed as the helper's observer, so the helper's results arrive in the
        // overridden methods below.
        helper = new GoogleHelper(activity, this);
    }

    /**
     * One manager, with its own store connection, per activity: a call from another activity
     * replaces it, since purchases are launched from the activity the helper holds.
     */
    public static synchronized PurchaseManager getInstance(Activity activity) {
        // Activities are compared by identity, so even a recreated activity of the same class gets
        // a new manager, helper and empty observer list.
        if (instance == null || instance.activity != activity) {
            instance = new PurchaseManager(activity);
        }
        return instance;
    }

    public void setProductRequest(List<ProductRequest> products) {
        helper.setProductRequest(products);
    }

    public void addObserver(PurchaseManagerObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(PurchaseManagerObserver observer) {
        observers.remove(observer);
    }

    public void restore() {
        helper.restore();
    }

    public void purchase(PurchaseProduct product) {
        helper.purchase(product, null);
    }

    @Override
    public void purchaseDidComplete(PurchaseStatus status) {
        // The loop runs when the Runnable runs, so an observer removed before a posted callback
        // executes does not hear it.
        onMain(() -> {
            for (PurchaseManagerObserver observer : observers) observer.purchaseDidComplete(status);
        });
    }

    @Override
    public void updatePurchaseProduct(List<PurchaseProduct> list) {
        onMain(() -> {
            for (PurchaseManagerObserver observer : observers) observer.updatePurchaseProduct(list);
        });
    }

    @Override
    public void updateStatusDidComplete(List<PurchaseStatus> list) {
        onMain(() -> {
            for (PurchaseManagerObserver observer : observers) observer.updateStatusDidComplete(list);
        });
    }

    @Override
    public void restoreDidComplete(List<PurchaseStatus> list) {
        onMain(() -> {
            for (PurchaseManagerObserver observer : observers) observer.restoreDidComplete(list);
        });
    }

    /**
     * On the main thread the callback runs at once, before the helper's call returns; from any
     * other thread it is queued on the main looper and runs later.
     */
    private void onMain(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            mainHandler.post(callback);
        }
    }
}
