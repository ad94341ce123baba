/*
 * Null-tolerant byte array copying that delegates to Cloner.copyBytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Array copies; a null argument gives null.
 */
final class ByteArrays {

    private ByteArrays() {
    }

    static byte[] copy(byte[] a) {
        return Cloner.copyBytes(a);
    }
}
