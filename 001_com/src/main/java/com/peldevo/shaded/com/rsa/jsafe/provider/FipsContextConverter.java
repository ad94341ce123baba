/*
 * Static bridge from the public FIPS140Context to the core FipsContext; convert only forwards to
 * CmsSupport.toCryptoContext, so its result is exactly that method's result.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

/**
 * Turns the public FIPS 140 context into the core context.
 */
public final class FipsContextConverter {

    private FipsContextConverter() {
    }

    /**
     * @see CmsSupport#toCryptoContext(FIPS140Context)
     */
    public static FipsContext convert(FIPS140Context context) {
        return CmsSupport.toCryptoContext(context);
    }
}
