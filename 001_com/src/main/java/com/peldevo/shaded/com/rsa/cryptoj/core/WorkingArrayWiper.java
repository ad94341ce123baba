/*
 * Delegates each working-array type to the matching Wiper overload, so the zeroing and null
 * handling come from Wiper. The private constructor keeps the class from being instantiated.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Clears working arrays. Every method takes {@code null} and then does nothing.
 */
public final class WorkingArrayWiper
{
    private WorkingArrayWiper()
    {
    }

    /**
     * Overwrites a byte array with zeros.
     */
    public static void wipe(byte[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Overwrites an int array with zeros.
     */
    public static void wipe(byte[][] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Overwrites an int array with zeros.
     */
    public static void wipe(int[] data)
    {
        Wiper.wipe(data);
    }
}
