/*
 * Supplies an AES secret-key factory that leaves conversion to the shared base factory and only
 * narrows which raw key sizes count as valid.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.InvalidKeyException;
import java.util.List;

public class AesKeyFactory
extends BaseKeyFactory {
    public AesKeyFactory(FipsContext config, List<Device> deviceTypes, CryptoModule provider) {
        super("AES", config, deviceTypes, provider);
    }

    /**
     * Accepts encodings of exactly 16, 24, 32 or 64 bytes; a 20-byte array, for example, throws
     * InvalidKeyException.
     */
    @Override
    protected void validateEncoded(byte[] keyData) throws InvalidKeyException {
        if (keyData.length != 16 && keyData.length != 24 && keyData.length != 32 && keyData.length != 64) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
