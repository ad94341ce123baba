package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.GeneralSecurityException;

/**
 * Extends {@link GeneralSecurityException} to return exceptions arising from
 * interactions with a {@link HardwareStore}.
 */
public class HardwareStoreException extends GeneralSecurityException {

    /** Use serialVersionUID for interoperability */
    private static final long serialVersionUID = 8992441627470306144L;

    /** Creates a new instance of HardwareStoreException */
    public HardwareStoreException() {
        // Message and cause are both null.
        super();
    }

    /**
     * Creates a new instance of HardwareStoreException
     * 
     * @param message
     *            message set as the exception error message
     */
    public HardwareStoreException(String message) {
        super(message);
    }

    /**
     * Creates a new instance of HardwareStoreException
     * 
     * @param message
     *            message set as the exception error message
     * @param cause
     *            Throwable to be set as the cause for the exception being
     *            thrown
     */
    public HardwareStoreException(String message, Throwable cause) {
        // Keeps the cause so callers can inspect the underlying failure behind the store error.
        super(message, cause);
    }

    /**
     * Creates a new instance of HardwareStoreException
     * 
     * @param cause
     *            Throwable to be set as the cause for the exception being
     *            thrown
     */
    public HardwareStoreException(Throwable cause) {
        // With only a cause given, the message becomes the cause's toString, or null when the
        // cause is null.
        super(cause);
    }
}
