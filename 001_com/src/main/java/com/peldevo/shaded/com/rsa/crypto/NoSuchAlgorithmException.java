/*
 * Exception subtype of CryptoException that takes only a message string.
 */
package com.peldevo.shaded.com.rsa.crypto;

public class NoSuchAlgorithmException extends CryptoException {
    public NoSuchAlgorithmException(String msg) {
        super(msg);
    }
}
