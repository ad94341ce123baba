/*
 * Base checked exception of CertJ; the cause-only constructor reuses the cause's message, so
 * wrapping keeps the text.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * Base of the checked exceptions of CertJ. When built from another exception only, the message
 * is that exception's message.
 */
public class CertJException extends Exception {

    public CertJException(String message) {
        super(message);
    }

    public CertJException(Exception cause) {
        // A null cause gives a null message instead of failing on getMessage.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public CertJException(String message, Exception cause) {
        super(message, cause);
    }
}
