/*
 * Checked exception for the CMS code. The constructors take a message, a cause or both and pass
 * them to CertJException, and CMSUtils uses the two-argument form to wrap library errors.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when a CMS message cannot be built, read or verified. Exceptions of the JSAFE_Crypto CMS layer are wrapped in it.
 */
public class CMSException extends CertJException {

    public CMSException(String message) {
        super(message);
    }

    public CMSException(Exception cause) {
        super(cause);
    }

    public CMSException(String message, Exception cause) {
        super(message, cause);
    }
}
