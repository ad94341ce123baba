/*
 * Exception built from a message; Signature's update, sign and verify methods declare it.
 */
package com.peldevo.shaded.com.rsa.crypto;

public class SignatureException extends CryptoException {
    public SignatureException(String msg) {
        super(msg);
    }
}
