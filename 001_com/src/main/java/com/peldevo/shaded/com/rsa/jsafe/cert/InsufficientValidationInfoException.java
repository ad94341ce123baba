package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * Thrown to indicate that there is not sufficient information available with which to validate a certificate.
 */
public class InsufficientValidationInfoException extends CertRequestException {
    /**
     * Creates a new instance of <code>InsufficientValidationInfoException</code> without detail message.
     */
    public InsufficientValidationInfoException() {
    }

    /**
     * Creates a new instance of <code>InsufficientValidationInfoException</code> with the specified detail message.
     * 
     * @param msg the detail message.
     */
    public InsufficientValidationInfoException(String msg) {
        // Passes the message straight to CertRequestException, so any handler catching that type
        // also receives this one.
        super(msg);
    }

    /**
     * Creates a new instance of <code>InsufficientValidationInfoException</code> with the specified detail message and
     * cause.
     * 
     * @param msg the detail message.
     * @param cause the cause.
     */
    public InsufficientValidationInfoException(String msg, Throwable cause) {
        // The cause is kept as well, so the underlying failure stays reachable through getCause.
        super(msg, cause);
    }

    /**
     * Creates a new instance of <code>InsufficientValidationInfoException</code> with the specified cause.
     * 
     * @param cause the cause.
     */
    public InsufficientValidationInfoException(Throwable cause) {
        super(cause);
    }
}
