/*
 * Gives byte-array wiping its own entry points, passing each call straight to Wiper.wipe.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Clears byte arrays that held sensitive data.
 */
public final class ByteWiper
{
    private ByteWiper()
    {
    }

    /**
     * Overwrites a byte array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void wipe(byte[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Overwrites each array with zeros.
     *
     * @param data the arrays, or {@code null}
     */
    public static void wipe(byte[][] data)
    {
        // A two-dimensional array goes to Wiper as well.
        Wiper.wipe(data);
    }
}
