/*
 * Exposes the shared Wiper.DEFAULT under three field names that all hold the same object. The
 * first initializer spells out the package because the field named Wiper would otherwise take the
 * simple name.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Access to the shared {@link Wiper}, under the names the cipher and key classes use.
 */
public final class Zeroizer
{
    /**
     * The shared wiper.
     */
    public static final Wiper INSTANCE = com.peldevo.shaded.com.rsa.cryptoj.core.Wiper.DEFAULT;

    /**
     * The shared wiper.
     */
    public static final Wiper Wiper = Zeroizer.INSTANCE;

    /**
     * The shared wiper.
     */
    public static final Wiper wiper = Zeroizer.INSTANCE;

    private Zeroizer()
    {
    }
}
