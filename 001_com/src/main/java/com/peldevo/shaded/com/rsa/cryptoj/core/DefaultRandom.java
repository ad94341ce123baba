/*
 * Static shortcuts that pass every request for a default random generator to RandomFactory, either
 * for a given context or for the global one.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * The default crypto-module random generator.
 */
public final class DefaultRandom
{
    private DefaultRandom()
    {
    }

    /**
     * @return the default generator for the current global context
     * @see RandomFactory#forContext(FipsContext)
     */
    public static SecureRandom get()
    {
        // The global context is read on each call, so the generator follows whichever context is
        // current at that moment.
        return RandomFactory.forContext(GlobalFipsContext.getCurrentContext());
    }

    /**
     * @param context the FIPS 140 context
     * @return the default generator for the context
     * @see RandomFactory#forContext(FipsContext)
     */
    public static SecureRandom get(FipsContext context)
    {
        return RandomFactory.forContext(context);
    }
}
