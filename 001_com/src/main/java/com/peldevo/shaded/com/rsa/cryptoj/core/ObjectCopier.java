/*
 * Static facade for parameter and key classes that forwards each copy request to DefensiveCopier,
 * so null handling and copy depth are whatever DefensiveCopier does.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Defensive copies for parameter and key classes. Every method takes {@code null} and then
 * returns {@code null}.
 */
public final class ObjectCopier
{
    private ObjectCopier()
    {
    }

    /**
     * Copies a byte array.
     *
     * @param data the array, or {@code null}
     * @return a copy, or {@code null}
     */
    public static byte[] copy(byte[] data)
    {
        return DefensiveCopier.copy(data);
    }

    /**
     * Copies a char array.
     *
     * @param data the array, or {@code null}
     * @return a copy, or {@code null}
     */
    public static char[] copy(char[] data)
    {
        return DefensiveCopier.copy(data);
    }

    /**
     * Clones a cloneable crypto-module object such as a key.
     *
     * @param object the object, or {@code null}
     * @return the clone, or {@code null}; callers cast it
     */
    public static Object copy(JCMCloneable object)
    {
        // The result is typed Object because one method serves every JCMCloneable type.
        return DefensiveCopier.copy(object);
    }

    /**
     * Copies a byte array.
     *
     * @param data the array, or {@code null}
     * @return a copy, or {@code null}
     */
    public static byte[] copyOf(byte[] data)
    {
        // Same as copy(byte[]); both names forward to the same DefensiveCopier call.
        return DefensiveCopier.copy(data);
    }
}
