/*
 * Exposes a key held on a device as both a JCE SecretKey and a PKCS11Key. It casts the wrapped
 * library key to DeviceKey to get manufacturer and key IDs and to delete the key. Its encoding is
 * passed through ModuleUtils.resolveKeyEncoding.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

public class WrappedSecretKey
extends NativeSecretKey
implements PKCS11Key {
    private final String algorithm;

    /**
     * The key must be a DeviceKey, or the ID and delete methods fail with ClassCastException.
     */
    public WrappedSecretKey(com.peldevo.shaded.com.rsa.crypto.SecretKey key, String algorithm) {
        super(key);
        this.algorithm = algorithm;
    }

    @Override
    public byte[] getManufacturerId() {
        DeviceKey dkey = (DeviceKey)this.key;
        return dkey.getManufacturerID();
    }

    /**
     * The raw device ID is formatted with the key-ID flag plus either the AES or the non-AES flag,
     * chosen by an exact match on "AES". Device errors become SecurityException.
     */
    @Override
    public byte[] getKeyId()
    throws SecurityException {
        DeviceKey dkey = (DeviceKey)this.key;
        try {
            byte[] keyId = dkey.getKeyID();
            return DeviceFlags.formatKeyId(keyId, DeviceFlags.keyIdFlag, this.algorithm.equals("AES") ? DeviceFlags.aesFlag : DeviceFlags.nonAesFlag);
        }
        catch (CryptoException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public void delete()
    throws SecurityException {
        DeviceKey dkey = (DeviceKey)this.key;
        try {
            dkey.deleteKeyFromDevice();
        }
        catch (CryptoException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    public String getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public byte[] getEncoded() {
        return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
    }

    /**
     * Reports the base RAW format when the wrapped key yields bytes, and "PKCS11Key" when it
     * yields none.
     */
    @Override
    public String getFormat() {
        if (super.getEncoded() != null) {
            return super.getFormat();
        }
        return "PKCS11Key";
    }
}
