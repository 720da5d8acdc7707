/*
 * Result for one product: the constructor fixes the product, and the state, error, trial flag and
 * expiration date are set afterwards.
 */
package com.obrinex.sadpurchase.structs;

import java.util.Date;

public class PurchaseStatus {
    public enum State {FAILED, PURCHASED, UNPURCHASED}

    private final PurchaseProduct purchaseProduct;
    /**
     * Null until setState is called; FAILED, PURCHASED and UNPURCHASED are its only possible
     * values.
     */
    private State state;
    private Error error;
    private boolean trialPeriod;
    /**
     * The Date is kept by reference, so changing a Date passed in or returned also changes this
     * status.
     */
    private Date expirationDate;

    public PurchaseStatus(PurchaseProduct purchaseProduct) {
        this.purchaseProduct = purchaseProduct;
    }

    public PurchaseProduct getPurchaseProduct() {
        return purchaseProduct;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public boolean isTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(boolean trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
