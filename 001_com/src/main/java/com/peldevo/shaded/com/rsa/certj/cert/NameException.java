/*
 * Checked CertJ exception for distinguished-name failures; RDN throws it for a bad index, and its
 * constructors feed CertJException directly.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when a distinguished name cannot be built, encoded or decoded.
 */
public class NameException extends CertJException {

    public NameException(String message) {
        super(message);
    }

    public NameException(Exception cause) {
        super(cause);
    }

    public NameException(String message, Exception cause) {
        super(message, cause);
    }
}
