/*
 * Checked CertJ exception for unsupported operations; DatabaseService catches it to skip a
 * database and move on to the next.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * Thrown when an operation is not supported by the object or provider asked.
 */
public class NotSupportedException extends CertJException {

    public NotSupportedException(String message) {
        super(message);
    }

    public NotSupportedException(Exception cause) {
        super(cause);
    }

    public NotSupportedException(String message, Exception cause) {
        super(message, cause);
    }
}
