package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesxKeyFactory
extends BaseKeyFactory {
    public DesxKeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("DESX", config, deviceTypes, null);
    }

    @Override
    protected byte[] encodeSpec(KeySpec spec) throws InvalidKeySpecException {
        byte[] encoded = super.encodeSpec(spec);
        // Longer material is cut to its first 24 bytes, so 32 bytes in gives 24 out. Shorter
        // material is rejected.
        if (encoded.length > 24) {
            byte[] tmp = encoded;
            encoded = new byte[24];
            System.arraycopy(tmp, 0, encoded, 0, 24);
        } else if (encoded.length < 24) {
            throw new InvalidKeySpecException("Incorrect DESX key length.");
        }
        return encoded;
    }

    @Override
    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == SecretKeySpec.class) {
            byte[] keyBytes = key.getEncoded();
            // The spec carries only the first 24 bytes, even when the key holds more.
            if (keyBytes.length >= 24) {
                return new SecretKeySpec(keyBytes, 0, 24, "DESX");
            }
            throw new InvalidKeySpecException("Key material is shorter than 24 bytes.");
        }
        // Spec classes other than SecretKeySpec give null.
        return null;
    }

    @Override
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException {
        // Only a lower bound applies here, so material longer than 24 bytes passes.
        if (encoded.length < 24) {
            throw new InvalidKeyException("The specified key is invalid.");
        }
    }
}
