/*
 * Checked CertJ exception for certificate, CRL and extension failures; its constructors pass a
 * message, a cause or both straight to CertJException.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when a certificate, CRL or extension cannot be built, encoded or decoded.
 */
public class CertificateException extends CertJException {

    public CertificateException(String message) {
        super(message);
    }

    public CertificateException(Exception cause) {
        super(cause);
    }

    public CertificateException(String message, Exception cause) {
        super(message, cause);
    }
}
