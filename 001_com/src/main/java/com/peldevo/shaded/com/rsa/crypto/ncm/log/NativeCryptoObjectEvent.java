/*
 * Passes an event's algorithm, description and token name to the superclass and adds one immutable
 * string, set at construction, that names the native implementation behind the object.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.log;

import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

public class NativeCryptoObjectEvent extends CryptoObjectEvent {
    private final String nativeImplementation;

    public NativeCryptoObjectEvent(String algorithm, String description, String tokenName,
                                 String nativeImplementation) {
        super(algorithm, description, tokenName);
        this.nativeImplementation = nativeImplementation;
    }

    public String getNativeImplementation() {
        return nativeImplementation;
    }
}
