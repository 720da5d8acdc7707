/*
 * Immutable error with a numeric id and a message, attached to a PurchaseStatus through setError.
 */
package com.obrinex.sadpurchase.structs;

public class Error {
    private final int errorId;
    private final String errorMessage;

    public Error(int errorId, String errorMessage) {
        this.errorId = errorId;
        this.errorMessage = errorMessage;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
