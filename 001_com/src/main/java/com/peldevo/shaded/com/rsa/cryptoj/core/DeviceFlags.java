/*
 * Holds one-byte flag arrays and assembles key IDs from them. Several constants are the same array
 * objects as the KeyConverter constants, so identity comparisons, such as those in the device key
 * classes, match either name. buildKeyId lays out a fixed eight-byte prefix with the class and
 * type flags in its last two bytes, followed by the device ID; formatKeyId produces the identical
 * layout.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * PKCS #11 object class and key type flags, and the key IDs built from them that the
 * PKCS #11 key wrappers hand out. A key ID is eight bytes of flags (object class in byte 6,
 * key type in byte 7) followed by the device's own ID of the key, the layout
 * {@link ModuleUtils} strips again when it looks a key up.
 */
public final class DeviceFlags
{
    /** Object class of public keys; the same array as {@link KeyConverter#PUBLIC_KEY_CLASS}. */
    public static final byte[] PUBLIC_KEY = KeyConverter.PUBLIC_KEY_CLASS;

    /** Object class of private keys; the same array as {@link KeyConverter#PRIVATE_KEY_CLASS}. */
    public static final byte[] PRIVATE_KEY = KeyConverter.PRIVATE_KEY_CLASS;

    /** Object class of secret keys, the PKCS #11 value 4. */
    public static final byte[] DEFAULT_FLAGS = { 4 };

    /** Object class used in the IDs of secret keys. */
    public static final byte[] keyIdFlag = DEFAULT_FLAGS;

    /** Key type RSA; the same array as {@link KeyConverter#RSA_KEY_TYPE}. */
    public static final byte[] RSA = KeyConverter.RSA_KEY_TYPE;

    /** Key type EC; the same array as {@link KeyConverter#ALGORITHM_TAGS}. */
    public static final byte[] EC = KeyConverter.ALGORITHM_TAGS;

    /** Key type AES, the PKCS #11 value 0x1F. */
    public static final byte[] aesFlag = { 0x1F };

    /** Key type of other secret keys: generic secret, the PKCS #11 value 0x10. */
    public static final byte[] nonAesFlag = { 0x10 };

    /**
     * Bytes 0 to 5 of the prefix are never written and stay zero.
     */
    private static final int PREFIX_LENGTH = 8;

    private DeviceFlags()
    {
    }

    /**
     * Builds the key ID of a public or private key.
     *
     * @param keyId the device's ID of the key
     * @param keyClass the object class flag
     * @param keyType the key type flag
     * @return the flags followed by the device ID
     * @throws CryptoException if the key has no ID
     */
    public static byte[] buildKeyId(byte[] keyId, byte[] keyClass, byte[] keyType)
    {
        // Only the device ID is checked for null; a null or empty flag array fails on the [0]
        // access.
        if (keyId == null) {
            throw new CryptoException("The key has no ID.");
        }
        // Example: a three-byte ID with class {4} and type {0x1F} gives eleven bytes: six zeros,
        // 4, 0x1F, then the three ID bytes. Only the first byte of each flag array is used.
        byte[] out = new byte[PREFIX_LENGTH + keyId.length];
        out[PREFIX_LENGTH - 2] = keyClass[0];
        out[PREFIX_LENGTH - 1] = keyType[0];
        System.arraycopy(keyId, 0, out, PREFIX_LENGTH, keyId.length);
        return out;
    }

    /**
     * Builds the key ID of a secret key; same layout as
     * {@link #buildKeyId(byte[], byte[], byte[])}.
     *
     * @param keyId the device's ID of the key
     * @param keyClass the object class flag
     * @param keyType the key type flag
     * @return the flags followed by the device ID
     */
    public static byte[] formatKeyId(byte[] keyId, byte[] keyClass, byte[] keyType)
    {
        // Delegates unchanged, so secret-key IDs share the layout and the CryptoException for a
        // null ID.
        return buildKeyId(keyId, keyClass, keyType);
    }
}
