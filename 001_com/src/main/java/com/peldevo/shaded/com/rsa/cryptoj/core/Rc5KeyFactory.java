/*
 * RC5 key factory on the shared base that only caps the raw key size.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.util.List;

public class Rc5KeyFactory
extends BaseKeyFactory {
    public Rc5KeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("RC5", config, deviceTypes, null);
    }

    /**
     * Only the upper bound of 16 bytes applies; no minimum length is checked here.
     */
    @Override
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException {
        if (encoded.length > 16) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
