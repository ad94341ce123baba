/*
 * Checked CertJ exception for attribute failures; its constructors pass a message, a cause or both
 * straight to CertJException.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when an attribute cannot be built, encoded or decoded.
 */
public class AttributeException extends CertJException {

    public AttributeException(String message) {
        super(message);
    }

    public AttributeException(Exception cause) {
        super(cause);
    }

    public AttributeException(String message, Exception cause) {
        super(message, cause);
    }
}
