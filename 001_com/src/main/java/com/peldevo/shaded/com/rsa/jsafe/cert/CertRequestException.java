/*
 * Checked exception for certification request problems; each constructor passes its message and
 * cause unchanged to GeneralSecurityException.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.security.GeneralSecurityException;

/**
 * Exception related to certification requests.
 */
public class CertRequestException extends GeneralSecurityException{

    public CertRequestException() {
        super();
    }

    public CertRequestException(String s) {
        super(s);
    }

    /**
     * Keeps the cause for getCause() alongside the given message.
     */
    public CertRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertRequestException(Throwable cause) {
        super(cause);
    }
}
