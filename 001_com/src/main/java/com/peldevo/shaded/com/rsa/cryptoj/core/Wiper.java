/*
 * Clears sensitive data in place. The typed overloads zero primitive arrays. wipe(Object)
 * dispatches on the runtime type to zero arrays, call clearSensitiveData, or destroy a
 * Destroyable. All other static methods are named aliases that call wipe(Object) or wipe(byte[]).
 * Every method is static, so DEFAULT carries no state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Clears sensitive data: arrays are overwritten with zeros, objects holding key material are
 * told to clear it. Every method takes {@code null} and then does nothing.
 */
public class Wiper
{
    /**
     * The shared instance, for callers that hold a wiper rather than call it statically.
     */
    public static final Wiper DEFAULT = new Wiper();

    /**
     * Protected, so only subclasses or code in this package can create further instances.
     */
    protected Wiper()
    {
    }

    /**
     * Overwrites a byte array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void wipe(byte[] data)
    {
        if (data != null) {
            // Zeroes the array in place, so every holder of this reference sees zeros.
            Arrays.fill(data, (byte) 0);
        }
    }

    /**
     * Overwrites a char array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void wipe(char[] data)
    {
        if (data != null) {
            Arrays.fill(data, '\0');
        }
    }

    /**
     * Overwrites an int array with zeros.
     *
     * @param data the array, or {@code null}
     */
    public static void wipe(int[] data)
    {
        if (data != null) {
            Arrays.fill(data, 0);
        }
    }

    /**
     * Overwrites each array of an array of byte arrays with zeros.
     *
     * @param data the arrays, or {@code null}
     */
    public static void wipe(byte[][] data)
    {
        // Zeroes each inner array. Null elements are skipped by wipe(byte[]), and the outer array
        // keeps its references.
        if (data != null) {
            for (byte[] element : data) {
                wipe(element);
            }
        }
    }

    /**
     * Clears an object that holds sensitive data: a crypto-module object clears its data, a
     * {@link Destroyable} (such as a password key) is destroyed where it allows that. Other
     * objects are left alone.
     *
     * @param object the object, or {@code null}
     */
    public static void wipe(Object object)
    {
        // Overloads are chosen by static type. An int[] or byte[][] held in an Object variable
        // comes here, matches no branch and stays unchanged.
        if (object instanceof byte[]) {
            wipe((byte[]) object);
        } else if (object instanceof char[]) {
            wipe((char[]) object);
        } else if (object instanceof com.peldevo.shaded.com.rsa.crypto.SensitiveData) {
            ((com.peldevo.shaded.com.rsa.crypto.SensitiveData) object).clearSensitiveData();
        } else if (object instanceof Destroyable) {
            Destroyable destroyable = (Destroyable) object;
            // Skips objects already destroyed, so a second wipe does not call destroy again.
            if (!destroyable.isDestroyed()) {
                try {
                    // Destroyable's default destroy throws DestroyFailedException, so a key that
                    // does not override it keeps its data.
                    destroyable.destroy();
                } catch (DestroyFailedException ignore) {
                    // A key that cannot be destroyed keeps its data; nothing more can be done.
                }
            }
        }
    }

    /**
     * Same as {@link #wipe(Object)}.
     *
     * @param object the object, or {@code null}
     */
    public static void clear(Object object)
    {
        wipe(object);
    }

    /**
     * Same as {@link #wipe(byte[])}.
     *
     * @param data the array, or {@code null}
     */
    public static void clearBytes(byte[] data)
    {
        wipe(data);
    }

    /**
     * Clears a key; same as {@link #wipe(Object)}.
     *
     * @param key the key, or {@code null}
     */
    public static void clearKey(Object key)
    {
        // A byte[] key is zeroed and a Destroyable key, such as a SecretKey, is destroyed. Any
        // other key object is left unchanged.
        wipe(key);
    }

    /**
     * Clears a key agreement object; same as {@link #wipe(Object)}.
     *
     * @param keyAgreement the object, or {@code null}
     */
    public static void clearKeyAgreement(Object keyAgreement)
    {
        wipe(keyAgreement);
    }

    /**
     * Same as {@link #wipe(Object)}.
     *
     * @param object the object, or {@code null}
     */
    public static void zeroize(Object object)
    {
        wipe(object);
    }

    /**
     * Releases an object that holds sensitive data; same as {@link #wipe(Object)}.
     *
     * @param object the object, or {@code null}
     */
    public static void release(Object object)
    {
        wipe(object);
    }
}
