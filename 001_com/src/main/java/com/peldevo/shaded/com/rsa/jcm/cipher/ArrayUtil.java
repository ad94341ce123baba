/*
 * Gives the package one byte-array copy helper by delegating to Cloner.copyBytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Array copies; a null argument gives null.
 */
final class ArrayUtil {

    private ArrayUtil() {
    }

    static byte[] copyOf(byte[] a) {
        return Cloner.copyBytes(a);
    }
}
