/*
 * Key whose raw key material is returned as a byte array.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface SecretKey extends Key {
    byte[] getKeyData();
}
