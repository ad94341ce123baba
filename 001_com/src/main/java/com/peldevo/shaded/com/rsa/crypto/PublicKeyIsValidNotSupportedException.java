/*
 * Exception subtype of CryptoException that can be built with no message or with a message string.
 */
package com.peldevo.shaded.com.rsa.crypto;

public class PublicKeyIsValidNotSupportedException extends CryptoException {
    public PublicKeyIsValidNotSupportedException() {
        super();
    }

    public PublicKeyIsValidNotSupportedException(String msg) {
        super(msg);
    }
}
