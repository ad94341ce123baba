/*
 * Byte constants for matching the start of PKCS #11 internal key IDs. Each header array is seven
 * bytes: six zeros followed by the one-byte object class. Each key-type array is the single byte
 * that comes after it. Every value is copied from the first byte of the matching DeviceFlags or
 * KeyConverter constant, so it stays in step with the IDs those classes build.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The parts of the eight-byte header of a PKCS #11 internal key ID, as built by
 * {@link DeviceFlags#buildKeyId(byte[], byte[], byte[])}: six zero bytes, the object class,
 * the key type.
 */
public final class PKCS11KeyIdParts
{
    /** Header start of a public key: six zero bytes and the public key class. */
    public static final byte[] PUBLIC_KEY_HEADER = { 0, 0, 0, 0, 0, 0, DeviceFlags.PUBLIC_KEY[0] };

    /** Header start of a private key: six zero bytes and the private key class. */
    public static final byte[] PRIVATE_KEY_HEADER = { 0, 0, 0, 0, 0, 0, DeviceFlags.PRIVATE_KEY[0] };

    /** Header start of a secret key: six zero bytes and the secret key class. */
    public static final byte[] SECRET_KEY_HEADER = { 0, 0, 0, 0, 0, 0, DeviceFlags.DEFAULT_FLAGS[0] };

    /** Key type RSA. */
    public static final byte[] RSA_KEY_TYPE = { DeviceFlags.RSA[0] };

    /** Key type DSA. */
    public static final byte[] DSA_KEY_TYPE = { KeyConverter.DSA_KEY_TYPE[0] };

    /** Key type EC. */
    public static final byte[] EC_KEY_TYPE = { DeviceFlags.EC[0] };

    /** Secret key type AES. */
    public static final byte[] AES_KEY_TYPE = { DeviceFlags.aesFlag[0] };

    /** Secret key type generic secret. */
    public static final byte[] GENERIC_SECRET_KEY_TYPE = { DeviceFlags.nonAesFlag[0] };

    /**
     * Private because the class only holds constants and is never instantiated.
     */
    private PKCS11KeyIdParts()
    {
    }
}
