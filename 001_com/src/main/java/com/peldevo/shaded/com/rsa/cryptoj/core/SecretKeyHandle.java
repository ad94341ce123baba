package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

import java.security.Key;
import java.util.List;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds a {@code SecretKey} together with whether its sensitive data is to be cleared when the
 * handle is released.
 */
public final class SecretKeyHandle {

    private final SecretKey key;
    private final boolean clearOnClose;

    private SecretKeyHandle(final SecretKey key, final boolean clearOnClose) {
        this.key = key;
        this.clearOnClose = clearOnClose;
    }

    /**
     * Release sensitive data for the key.
     */
    public void clearKey() {
        // Only keys this class created are cleared. A key taken from a NativeSecretKey is left
        // intact, because the caller's key still holds it.
        if (clearOnClose) {
            key.clearSensitiveData();
        }
    }

    /**
     * Key of this instance.
     *
     * @return the key instance.
     */
    public SecretKey getKey() {
        return key;
    }

    /**
     * Creates a handle from a java.security.Key and an intended use algorithm, selecting the most
     * appropriate method based on the type of key provided.
     *
     * @param key
     *            the key.
     * @param algorithm
     *            the algorithm.
     * @param fipsContext
     *            the FIPS context to use.
     * @param approvedTokens
     *            the token list to use for device keys.
     * @param module
     *            the Crypto Module.
     * @return a handle.
     */
    public static SecretKeyHandle fromKeyWithAlgorithm(final Key key, final String algorithm,
            final FipsContext fipsContext, final List<Device> approvedTokens, final CryptoModule module) {
        // An existing module key is used directly and marked not to be cleared. Every other path
        // creates a new SecretKey that the handle clears.
        if (key instanceof NativeSecretKey) {
            return new SecretKeyHandle(((NativeSecretKey) key).getKey(), false);
        }
        final byte[] encoded = key.getEncoded();

        SecretKey secretKey;
        // With a module, the key is built by that module's builder. Otherwise it is created
        // through KeyFactoryUtils with the FIPS context and token list.
        if (module != null) {
            secretKey = module.getKeyBuilder().newSecretKey(encoded, 0, encoded.length, algorithm);
        } else {
            secretKey = KeyFactoryUtils.newSecretKey(algorithm, encoded, 0, encoded.length, fipsContext,
                    approvedTokens);
        }

        return new SecretKeyHandle(secretKey, true);
    }

    /**
     * Creates a handle from a java.security.Key of a password type (used for password-based
     * encryption).
     *
     * @param key
     *            the key.
     * @param fipsContext
     *            the FIPS context to use.
     * @param approvedTokens
     *            the token list to use for device keys.
     * @return a handle.
     */
    public static SecretKeyHandle fromPasswordKey(final Key key, final FipsContext fipsContext,
            final List<Device> approvedTokens) {
        if (key instanceof NativeSecretKey) {
            return new SecretKeyHandle(((NativeSecretKey) key).getKey(), false);
        }
        char[] password;
        // The password is taken from a PBE key where available. For other keys it is converted
        // from the encoded bytes.
        if (key instanceof PBEKey) {
            password = ((PBEKey) key).getPassword();
        } else if (key instanceof PBEKeySpec) {
            password = ((PBEKeySpec) key).getPassword();
        } else {
            password = BigIntegerConverter.toCharArray(key.getEncoded());
        }

        final SecretKey secretKey = KeyFactoryUtils.newPasswordKey(password, 0, password.length, fipsContext,
                approvedTokens);

        return new SecretKeyHandle(secretKey, true);
    }

}
