// Stand-in for the ad SDK's base runtime exception (com.obrinex.rxbase.exceptions).
package com.obrinex.rxbase.exceptions;

public class EcoRuntimeException extends RuntimeException {
    public EcoRuntimeException(String message) {
        super(message);
    }

    public EcoRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
