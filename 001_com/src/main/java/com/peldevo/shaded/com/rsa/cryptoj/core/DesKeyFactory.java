/*
 * Specializes the base secret-key factory for single DES. It adds DESKeySpec in both directions
 * and requires 8-byte raw keys, while other spec types fall back to the base encoding.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;

public class DesKeyFactory
extends BaseKeyFactory {
    public DesKeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("DES", config, deviceTypes, null);
    }

    /**
     * Takes the key bytes straight from a DESKeySpec and hands every other spec kind to the base
     * class.
     */
    @Override
    protected byte[] encodeSpec(KeySpec spec) throws InvalidKeySpecException {
        if (spec instanceof DESKeySpec) {
            return ((DESKeySpec)spec).getKey();
        }
        return super.encodeSpec(spec);
    }

    /**
     * Builds a DESKeySpec from the key's first 8 encoded bytes, rethrowing the spec's rejection of
     * shorter material as InvalidKeySpecException. Any other requested class yields null.
     */
    @Override
    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == DESKeySpec.class) {
            try {
                return new DESKeySpec(key.getEncoded());
            }
            catch (InvalidKeyException ike) {
                throw new InvalidKeySpecException("Key material is shorter than 8 bytes.");
            }
        }
        return null;
    }

    /**
     * Only an encoding of exactly 8 bytes is valid.
     */
    @Override
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException {
        if (encoded.length != 8) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
