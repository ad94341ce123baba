/*
 * RC2 key factory on the shared base that only bounds the raw key size.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.util.List;

public class Rc2KeyFactory
extends BaseKeyFactory {
    public Rc2KeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("RC2", config, deviceTypes, null);
    }

    /**
     * Valid encodings run from 1 to 16 bytes inclusive, so an empty array or a 17-byte array
     * throws.
     */
    @Override
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException {
        if (encoded.length < 1 || encoded.length > 16) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
