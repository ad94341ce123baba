/*
 * Static helpers that clear byte arrays, char arrays and objects holding key material; each
 * overload forwards to the matching Wiper.wipe overload, so the clearing itself happens there.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.Wiper;

/**
 * Clears sensitive data held by the provider classes: arrays are overwritten with zeros, keys
 * and other objects holding key material are cleared or destroyed. Every method takes
 * {@code null} and then does nothing.
 */
public final class SensitiveData
{
    private SensitiveData()
    {
    }

    /**
     * Overwrites a byte array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void clear(byte[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Overwrites a char array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void clear(char[] data)
    {
        Wiper.wipe(data);
    }

    /**
     * Clears a key or other object holding key material.
     *
     * @param object the object, or {@code null}
     */
    public static void clear(Object object)
    {
        // Java picks this overload at compile time only when the argument's static type is neither
        // byte[] nor char[], so an array typed as Object also arrives here.
        Wiper.wipe(object);
    }
}
