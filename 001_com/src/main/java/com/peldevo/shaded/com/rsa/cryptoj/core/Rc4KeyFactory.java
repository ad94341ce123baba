/*
 * RC4 key factory on the shared base that only bounds the raw key size.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.util.List;

public class Rc4KeyFactory
extends BaseKeyFactory {
    public Rc4KeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("RC4", config, deviceTypes, null);
    }

    /**
     * Valid encodings run from 5 to 256 bytes inclusive, so a 4-byte key throws.
     */
    @Override
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException {
        if (encoded.length < 5 || encoded.length > 256) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
