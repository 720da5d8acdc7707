// Stand-in for the ad SDK's exception for a parameter that is missing or of the wrong type
// (com.obrinex.rxbase.exceptions).
package com.obrinex.rxbase.exceptions;

public class EcoParametersParsingException extends EcoRuntimeException {
    public EcoParametersParsingException(String parameter, String className) {
        super("Parameter " + parameter + " of " + className + " is missing");
    }

    public EcoParametersParsingException(String parameter, String className, Throwable cause) {
        super("Parameter " + parameter + " of " + className + " could not be parsed", cause);
    }
}
