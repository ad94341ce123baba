/*
 * HMAC key factory on the shared base that relaxes the algorithm check so that any name for an
 * HMAC variant is accepted.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.InvalidKeyException;
import java.util.List;

public class HmacKeyFactory
extends BaseKeyFactory {
    public HmacKeyFactory(FipsContext config, List<Device> deviceTypes, CryptoModule provider) {
        super("HMAC", config, deviceTypes, provider);
    }

    /**
     * Matches by prefix regardless of case, so "HmacSHA256" passes as "HMACSHA256" while "AES"
     * throws.
     */
    @Override
    protected void checkAlgorithm(String actualAlgorithm) throws InvalidKeyException {
        if (!actualAlgorithm.toUpperCase().startsWith("HMAC")) {
            throw new InvalidKeyException("Invalid key: was " + actualAlgorithm + " expected HMAC.");
        }
    }
}
