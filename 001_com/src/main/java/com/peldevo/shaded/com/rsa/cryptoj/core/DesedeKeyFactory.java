/*
 * Specializes the base secret-key factory for triple DES. Key bytes are taken only from a
 * DESedeKeySpec or from a SecretKeySpec named "DESede", and raw key length is checked before use.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DesedeKeyFactory
extends BaseKeyFactory {
    public DesedeKeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("DESede", config, deviceTypes, null);
    }

    /**
     * Unlike the single-DES factory, no other spec type reaches the base encoding: anything but
     * the two accepted specs is rejected here.
     */
    @Override
    protected byte[] encodeSpec(KeySpec spec) throws InvalidKeySpecException {
        if (spec instanceof DESedeKeySpec) {
            return ((DESedeKeySpec)spec).getKey();
        }
        // The algorithm name must equal "DESede" exactly, case included, and the raw bytes must
        // then be 24, 16 or 8 long.
        if (spec instanceof SecretKeySpec && ((SecretKeySpec)spec).getAlgorithm().equals("DESede")) {
            byte[] encoded = ((SecretKeySpec)spec).getEncoded();
            if (encoded.length == 24 || encoded.length == 16 || encoded.length == 8) {
                return encoded;
            }
            throw new InvalidKeySpecException("The specified key is invalid.");
        }
        throw new InvalidKeySpecException("The specified key is invalid.");
    }

    /**
     * Wraps the key's encoding in a DESedeKeySpec and turns the spec's InvalidKeyException into
     * InvalidKeySpecException; any other requested class gives null.
     */
    @Override
    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == DESedeKeySpec.class) {
            try {
                return new DESedeKeySpec(key.getEncoded());
            }
            catch (InvalidKeyException ike) {
                throw new InvalidKeySpecException("Key material is shorter than 8 bytes.");
            }
        }
        return null;
    }

    /**
     * Raw keys pass only at 24 or 16 bytes.
     */
    @Override
    protected void validateEncoded(byte[] keyData) throws InvalidKeyException {
        if (keyData.length != 24 && keyData.length != 16) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
