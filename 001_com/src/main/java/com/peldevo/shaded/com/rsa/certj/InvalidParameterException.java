/*
 * Checked CertJ exception for unusable arguments; its three constructors pass a message, a cause
 * or both straight to CertJException.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * Thrown when a method is given an argument it cannot use.
 */
public class InvalidParameterException extends CertJException {

    public InvalidParameterException(String message) {
        super(message);
    }

    public InvalidParameterException(Exception cause) {
        super(cause);
    }

    public InvalidParameterException(String message, Exception cause) {
        super(message, cause);
    }
}
