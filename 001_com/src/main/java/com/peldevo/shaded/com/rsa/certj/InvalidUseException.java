/*
 * Checked CertJ exception for misuse of an object; its constructors pass a message, a cause or
 * both to CertJException.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * Thrown when an object is used in a state or way it does not allow.
 */
public class InvalidUseException extends CertJException {

    public InvalidUseException(String message) {
        super(message);
    }

    public InvalidUseException(Exception cause) {
        super(cause);
    }

    public InvalidUseException(String message, Exception cause) {
        super(message, cause);
    }
}
