/*
 * Static helpers that return independent copies of arrays, byte-array lists and cloneable JCM
 * objects, so a holder and its callers share no mutable data. Multi-level copies reuse the
 * single-array copy for each element, so nulls pass through at every level.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * Defensive copies. Every method takes {@code null} and then returns {@code null}.
 */
public final class DefensiveCopier
{
    private DefensiveCopier()
    {
    }

    /**
     * Copies a byte array.
     *
     * @param data the array, or {@code null}
     * @return a new array with the same contents, or {@code null}
     */
    public static byte[] copy(byte[] data)
    {
        // An array clone is a new array with the same length and contents; for primitive arrays
        // that is already a full copy.
        return data == null ? null : data.clone();
    }

    /**
     * Copies a char array.
     *
     * @param data the array, or {@code null}
     * @return a new array with the same contents, or {@code null}
     */
    public static char[] copy(char[] data)
    {
        return data == null ? null : data.clone();
    }

    /**
     * Copies a boolean array.
     *
     * @param data the array, or {@code null}
     * @return a new array with the same contents, or {@code null}
     */
    public static boolean[] copy(boolean[] data)
    {
        return data == null ? null : data.clone();
    }

    /**
     * Copies an array of byte arrays, each inner array included.
     *
     * @param data the arrays, or {@code null}
     * @return a deep copy, or {@code null}
     */
    public static byte[][] copy(byte[][] data)
    {
        if (data == null) {
            return null;
        }
        // Cloning only the outer array would share the inner arrays, so each row is copied
        // separately and a null row stays null. Example: {{1,2}, null} gives a new outer array
        // holding a new {1,2} and null.
        byte[][] copy = new byte[data.length][];
        for (int i = 0; i < data.length; i++) {
            copy[i] = copy(data[i]);
        }
        return copy;
    }

    /**
     * Copies a list of byte arrays, each array included.
     *
     * @param data the list, or {@code null}
     * @return a new list holding copies of the arrays, or {@code null}
     */
    public static List<byte[]> copy(List<byte[]> data)
    {
        if (data == null) {
            return null;
        }
        // The result is always an ArrayList in the same order, whatever list type came in; null
        // elements stay null.
        List<byte[]> copy = new ArrayList<byte[]>(data.size());
        for (byte[] element : data) {
            copy.add(copy(element));
        }
        return copy;
    }

    /**
     * Clones a cloneable JCM object.
     *
     * @param object the object, or {@code null}
     * @return the clone, or {@code null}; callers cast it to the type they passed
     */
    public static Object copy(JCMCloneable object)
    {
        // How deep the copy goes depends on the object's own clone implementation.
        return object == null ? null : object.clone();
    }
}
