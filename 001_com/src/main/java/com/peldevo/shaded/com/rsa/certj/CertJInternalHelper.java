/*
 * Exposes the package-private context of a CertJ object to the internal packages through one
 * static accessor; the class cannot be instantiated.
 */
package com.peldevo.shaded.com.rsa.certj;

import com.peldevo.shaded.com.rsa.certj.internal.CertJContext;

/**
 * Gives the internal packages access to the context of a CertJ object.
 */
public final class CertJInternalHelper {

    private CertJInternalHelper() {
    }

    public static CertJContext context(CertJ certJ) {
        // Returns the live context, so writes through it change the CertJ object.
        return certJ.context;
    }
}
