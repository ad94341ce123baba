package com.peldevo.shaded.com.rsa.jcp;

/**
 * Exceptions thrown by OCSP class functions that can be used to determine the
 * reason for the failure of the operation.
 */
public class OCSPException extends Exception {

    /**
     * Constructs an <code>OCSPException</code> with the specified detail message.
     * 
     * @param message
     *            the message that describes the exception
     */
    public OCSPException(final String message) {
        super(message);
    }

    /**
     * Constructs an <code>OCSPException</code> with the specified cause.
     * 
     * @param cause
     *            the cause
     */
    public OCSPException(final Throwable cause) {
        // Throwable sets the detail message to the cause's toString, or null when the cause is
        // null.
        super(cause);
    }
}
