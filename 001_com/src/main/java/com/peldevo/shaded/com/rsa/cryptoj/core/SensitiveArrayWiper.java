/*
 * Gives callers one shared object whose wipe methods pass a byte array, a char array or an array
 * of byte arrays on to Wiper. This lets code hold an instance instead of calling the static
 * methods, and null arrays are passed through as they are.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Clears sensitive arrays through the shared instance {@link #INSTANCE}. Every method takes
 * {@code null} and then does nothing.
 */
public final class SensitiveArrayWiper
{
    /**
     * The shared instance.
     */
    public static final SensitiveArrayWiper INSTANCE = new SensitiveArrayWiper();

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private SensitiveArrayWiper()
    {
    }

    /**
     * Overwrites a byte array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public void wipe(byte[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Overwrites a char array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public void wipe(char[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Wipes each array of {@code data}.
     */
    public void wipe(byte[][] data)
    {
        Wiper.wipe(data);
    }
}
