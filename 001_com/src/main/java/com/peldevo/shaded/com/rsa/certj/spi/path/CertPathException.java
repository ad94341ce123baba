/*
 * Reports certification path failures as a CertJException subtype, built from a message, a cause
 * or both, each passed straight to the superclass constructor.
 */
package com.peldevo.shaded.com.rsa.certj.spi.path;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when a certification path cannot be built or validated.
 */
public class CertPathException extends CertJException {

    public CertPathException(String message) {
        super(message);
    }

    public CertPathException(Exception cause) {
        super(cause);
    }

    public CertPathException(String message, Exception cause) {
        super(message, cause);
    }
}
