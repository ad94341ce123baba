package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.security.GeneralSecurityException;

/**
 * This is the generic Exception thrown during creating the certificates.
 */
public class CertCreationException extends GeneralSecurityException {

    /**
     * These constructors only forward to GeneralSecurityException; the class adds no state of its
     * own.
     */
    public CertCreationException() {
        super();
    }

    public CertCreationException(String msg) {
        super(msg);
    }
    
    public CertCreationException(String msg, Throwable t) {
        super(msg, t);
    }

    public CertCreationException(Throwable t) {
        super(t);
    }
}
