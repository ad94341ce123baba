/*
 * Single-method contract; SecureRandom and Signature both extend it.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface SensitiveData {
    void clearSensitiveData();
}
