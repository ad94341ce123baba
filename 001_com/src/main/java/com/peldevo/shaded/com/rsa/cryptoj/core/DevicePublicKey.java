/*
 * Lightweight public-key handle that carries the identifying data of a device key and a reference
 * to its module, but no key material. Byte arrays are copied on the way in and out, except the key
 * type, which getAlg tests by identity. The lifecycle methods do nothing or refuse. Validation
 * reports success without consulting the device, and the ID and label can be replaced after
 * construction.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;

/**
 * A reference to a public key held on a PKCS #11 device: the module of the device,
 * the manufacturer ID, the key ID and label, and the key type (one of the
 * {@link KeyConverter} key type constants). The key material never leaves the device; the
 * key factories look the key up again through the module when it is used.
 */
public final class DevicePublicKey implements PublicKey, DeviceKey
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized instance has a null module.
     */
    private final transient CryptoModule module;
    private byte[] manufacturerId;
    private byte[] keyId;
    private String label;
    /**
     * Stored without a copy because getAlg compares it by reference. It must be the very
     * KeyConverter constant array; an equal copy would be reported as EC.
     */
    private final byte[] keyType;

    /**
     * @param module the module of the device
     * @param manufacturerId the manufacturer ID of the device
     * @param keyId the ID of the key on the device
     * @param label the label of the key, or {@code null}
     * @param keyType the key type constant
     */
    public DevicePublicKey(CryptoModule module, byte[] manufacturerId, byte[] keyId, String label, byte[] keyType)
    {
        this.module = module;
        this.manufacturerId = DefensiveCopier.copy(manufacturerId);
        this.keyId = DefensiveCopier.copy(keyId);
        this.label = label;
        this.keyType = keyType;
    }

    /**
     * @return {@code "RSA"}, {@code "DSA"} or, for any other key type, {@code "EC"}
     */
    @Override
    public String getAlg()
    {
        // Any type other than the RSA and DSA constants, including null, falls through to EC.
        if (keyType == KeyConverter.RSA_KEY_TYPE) {
            return "RSA";
        }
        if (keyType == KeyConverter.DSA_KEY_TYPE) {
            return "DSA";
        }
        return "EC";
    }

    @Override
    public CryptoModule getCryptoModule()
    {
        return module;
    }

    /**
     * @return the ID of the key on the device
     */
    public byte[] getKeyId()
    {
        // getKeyId, getKeyHandle and getKeyID all return fresh copies of the same stored ID.
        return DefensiveCopier.copy(keyId);
    }

    /**
     * @return the handle by which the device finds the key, its key ID
     */
    public byte[] getKeyHandle()
    {
        return DefensiveCopier.copy(keyId);
    }

    @Override
    public byte[] getManufacturerID()
    {
        return DefensiveCopier.copy(manufacturerId);
    }

    @Override
    public byte[] getKeyID()
    {
        return DefensiveCopier.copy(keyId);
    }

    @Override
    public void setKeyID(byte[] keyID)
    {
        // Copied, so later changes to the caller's array do not alter this reference; null is
        // stored as null.
        this.keyId = DefensiveCopier.copy(keyID);
    }

    @Override
    public String getKeyLabel()
    {
        return label;
    }

    @Override
    public void setKeyLabel(String keyLabel)
    {
        this.label = keyLabel;
    }

    /**
     * A reference cannot delete the key; the device's own key object does that.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public void deleteKeyFromDevice()
    {
        throw new UnsupportedOperationException("A key reference cannot delete the key from the device.");
    }

    /**
     * A reference holds no device resources.
     */
    @Override
    public void release()
    {
    }

    /**
     * A reference cannot check the key itself; the device holds it.
     *
     * @return {@code true}
     */
    @Override
    public boolean isValid(SecureRandom rng)
    {
        // The generator is unused and the device is not consulted; the result is the same for
        // every key.
        return true;
    }

    @Override
    public void clearSensitiveData()
    {
        // The reference holds no key material.
    }

    @Override
    public Object clone()
    {
        // The constructor copies the byte arrays again, so the clone shares only the module, label
        // and key type with this object.
        return new DevicePublicKey(module, manufacturerId, keyId, label, keyType);
    }
}
