// Stand-in for the ad SDK's exception for a state that should not happen
// (com.obrinex.rxbase.exceptions).
package com.obrinex.rxbase.exceptions;

public class UnexpectedEcoException extends EcoRuntimeException {
    public UnexpectedEcoException(String message) {
        super(message);
    }
}
