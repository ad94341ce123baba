/*
 * Exposes the one shared Wiper.DEFAULT under two field names, INSTANCE and WIPER.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Access to the shared {@link Wiper} for the classes that clear working arrays.
 */
public final class SecureArrays
{
    /**
     * The shared wiper.
     */
    public static final Wiper INSTANCE = Wiper.DEFAULT;

    /**
     * The shared wiper.
     */
    public static final Wiper WIPER = Wiper.DEFAULT;

    private SecureArrays()
    {
    }
}
