package com.peldevo.shaded.com.rsa.certj.spi.revocation;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * A <code>CertStatusException</code> is thrown by the
 * <code>checkCertRevocation</code> method of <code>CertStatusInterface</code>
 * implementations when there is an error during evaluation of certificate
 * revocation status.
 *
 * @see CertStatusInterface
 */
public class CertStatusException extends CertJException {

    /**
     * Creates a new <code>CertStatusException</code> object with a text
     * description of the exception.
     *
     * @param text The text description
     */
    public CertStatusException (String text) {
        super (text);
    }

    /**
     * Wraps another exception with no separate description. The resulting message is whatever
     * CertJException builds from it.
     */
    public CertStatusException (Exception e) {
        super(e);
    }

    /**
     * Creates a new <code>CertStatusException</code> object with a text
     * description of the exception. This constructor makes the original stack
     * available to the caller.
     *
     * @param text The text description
     * @param e The exception
     *
     */
    public CertStatusException (String text, Exception e) {
        // Use this form when wrapping a failure, so the caller keeps both the description and the
        // underlying exception.
        super (text, e);
    }

}  // End of class CertStatusException
