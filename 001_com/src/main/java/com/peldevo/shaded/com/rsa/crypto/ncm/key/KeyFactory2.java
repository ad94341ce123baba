/*
 * Builds key, parameter, certificate and search objects for one crypto module, and passes that
 * module to every object it creates. Plain keys come from raw component bytes. Device keys and
 * certificates come either from a byte array of device info or from a label string. Each
 * domain-parameter method builds a CCMEParameters object, then calls cache and destroy in a
 * finally block before returning it. Callers therefore get an object that has already been
 * destroyed. Shamir secret recovery is not supported and throws.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.CertIterator;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.PKCS11Certificate;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.X509CertSearchImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.X509CertificateImpl;

public final class KeyFactory2 implements DeviceKeyBuilder
{
    /**
     * The module handed to every object created here; it is fixed at construction.
     */
    private final CryptoModuleImpl cryptoModule;

    public KeyFactory2(final CryptoModuleImpl module) {
        cryptoModule = module;
    }

    /**
     * Builds a secret key from length bytes of value starting at offset, tagged with the given
     * format.
     */
    public SecretKey newSecretKey(final byte[] value, final int offset, final int length, final String format) {
        return new SecretKeyImpl(cryptoModule, value, offset, length, format);
    }

    /**
     * Always throws UnsupportedOperationException, and none of the arguments are read.
     */
    public SecretKey recoverShamirSecretKey(final byte[] authSE, final byte[][] Us, final byte[][] Vs, final String password, final byte[] credential) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a password key from len characters of v starting at off.
     */
    public PasswordKey newPasswordKey(final char[] v, final int off, final int len) {
        return new CharPasswordKey(cryptoModule, v, off, len);
    }

    public RSAPublicKey newRSAPublicKey(final byte[] modulus, final byte[] exponent) {
        return new RSAPublicKeyImpl(cryptoModule, modulus, exponent);
    }

    /**
     * The two-component form: the modulus and one exponent, with no CRT values.
     */
    public RSAPrivateKey newRSAPrivateKey(final byte[] modulus, final byte[] exponent) {
        return new RSAPrivateKeyImpl(cryptoModule, modulus, exponent);
    }

    /**
     * The full form: the CRT components plus otherPrimeInfo, passed through in the same order.
     */
    public RSAPrivateKey newRSAPrivateKey(final byte[] modulus, final byte[] publicExponent, final byte[] privateExponent, final byte[] prime1, final byte[] prime2, final byte[] primeExponent1, final byte[] primeExponent2, final byte[] crtCoefficient, final byte[][] otherPrimeInfo) {
        return new RSAPrivateKeyImpl(cryptoModule, modulus, publicExponent, privateExponent, prime1, prime2, primeExponent1, primeExponent2, crtCoefficient, otherPrimeInfo);
    }

    /**
     * DSA keys take the single value X or Y as octets, plus shared P, Q and G parameters.
     */
    public DSAPrivateKey newDSAPrivateKey(final byte[] octetX, final PQGParams pqgParams) {
        return new DSAPrivateKeyImpl(cryptoModule, octetX, pqgParams);
    }

    public DSAPublicKey newDSAPublicKey(final byte[] octetY, final PQGParams pqgParams) {
        return new DSAPublicKeyImpl(cryptoModule, octetY, pqgParams);
    }

    /**
     * DH keys reuse the PQGParams type for their domain parameters.
     */
    public DHPrivateKey newDHPrivateKey(final byte[] octetX, final PQGParams pqgDHParams) {
        return new DHPrivateKeyImpl(cryptoModule, octetX, pqgDHParams);
    }

    public DHPublicKey newDHPublicKey(final byte[] octetY, final PQGParams pqgDHParams) {
        return new DHPublicKeyImpl(cryptoModule, octetY, pqgDHParams);
    }

    /**
     * The public point is given in both uncompressed and compressed encodings, and both are passed
     * straight through.
     */
    public ECPublicKey newECPublicKey(final byte[] uncompressedW, final byte[] compressedW, final ECParams ecParams) {
        return new ECPublicKeyImpl(cryptoModule, uncompressedW, compressedW, ecParams);
    }

    public ECPrivateKey newECPrivateKey(final byte[] s, final ECParams ecParams) {
        return new ECPrivateKeyImpl(cryptoModule, s, ecParams);
    }

    /**
     * Builds a plain holder for P, Q and G, with no CCMEParameters object and no cache or destroy
     * step.
     */
    public PQGParams newPQGParams(final byte[] p, final byte[] q, final byte[] g) {
        return new PQGParamsImpl(cryptoModule, p, q, g);
    }

    public DSAParams newDSAParams(final byte[] p, final byte[] q, final byte[] g, final byte[] seed, final int gen, final String paramsType) {
        // result stays null if the constructor throws. The finally block then skips cache and
        // destroy, and the exception propagates.
        CCMEParameters result = null;
        try {
            result = new DSAParamsImpl(cryptoModule, p, q, g, seed, gen, paramsType);
        }
        finally {
            if (result != null) {
                // cache is called before destroy, and the object is returned after destroy, so its
                // values must come from what cache kept.
                result.cache();
                result.destroy();
            }
        }
        return (DSAParams)result;
    }

    /**
     * The arguments arrive as p, g, q, but DHParamsImpl takes p, q, g, so the call reorders them.
     * For example, newDHParams(p, g, q, 0) becomes new DHParamsImpl(module, p, q, g, 0).
     */
    public DHParams newDHParams(final byte[] p, final byte[] g, final byte[] q, final int l) {
        CCMEParameters result = null;
        try {
            result = new DHParamsImpl(cryptoModule, p, q, g, l);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (DHParams)result;
    }

    /**
     * Uses the same reordering as above, with j and seed passed after g.
     */
    public DHParams newDHParams(final byte[] p, final byte[] g, final byte[] q, final byte[] j, final byte[] seed, final int l) {
        CCMEParameters result = null;
        try {
            result = new DHParamsImpl(cryptoModule, p, q, g, j, seed, l);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (DHParams)result;
    }

    /**
     * Builds parameters for a named curve, using the same cache-then-destroy sequence.
     */
    public ECParams newECParams(final String curveName) {
        CCMEParameters result = null;
        try {
            result = new ECParamsImpl(cryptoModule, curveName);
            if (result == null) {
                throw new InvalidAlgorithmParameterException(curveName + " no such algorithm");
            }
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (ECParams)result;
    }

    /**
     * This form gives the field as p plus an explicit fieldType; mapType and mapName are passed as
     * null.
     */
    public ECParams newECParams(final byte[] p, final byte[] a, final byte[] b, final byte[] g, final byte[] r, final byte[] h, final int fieldType, final byte[] seed, final String curveName, final int cofactorSign) {
        CCMEParameters result = null;
        try {
            result = new ECParamsImpl(cryptoModule, p, a, b, g, r, h, fieldType, seed, curveName, cofactorSign, null, null);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (ECParams)result;
    }

    /**
     * This form gives the field as fieldType with the int array m and key_len; mapType and mapName
     * are passed as null.
     */
    public ECParams newECParams(final int fieldType, final int[] m, final byte[] a, final byte[] b, final byte[] g, final byte[] r, final byte[] h, final int key_len, final byte[] seed, final String curveName, final int cofactorSign) {
        CCMEParameters result = null;
        try {
            result = new ECParamsImpl(cryptoModule, fieldType, m, a, b, g, r, h, key_len, seed, curveName, cofactorSign, null, null);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (ECParams)result;
    }

    /**
     * Same as the p-based form above, but it forwards mapType and mapName.
     */
    public ECParams newECParams(final byte[] p, final byte[] a, final byte[] b, final byte[] g, final byte[] r, final byte[] h, final int fieldType, final byte[] seed, final String curveName, final int cofactorSign, final byte[] mapType, final String mapName) {
        CCMEParameters result = null;
        try {
            result = new ECParamsImpl(cryptoModule, p, a, b, g, r, h, fieldType, seed, curveName, cofactorSign, mapType, mapName);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (ECParams)result;
    }

    /**
     * Same as the m-based form above, but it forwards mapType and mapName.
     */
    public ECParams newECParams(final int fieldType, final int[] m, final byte[] a, final byte[] b, final byte[] g, final byte[] r, final byte[] h, final int key_len, final byte[] seed, final String curveName, final int cofactorSign, final byte[] mapType, final String mapName) {
        CCMEParameters result = null;
        try {
            result = new ECParamsImpl(cryptoModule, fieldType, m, a, b, g, r, h, key_len, seed, curveName, cofactorSign, mapType, mapName);
        }
        finally {
            if (result != null) {
                result.cache();
                result.destroy();
            }
        }
        return (ECParams)result;
    }

    /**
     * Delegates to the four-argument overload with an empty format string.
     */
    public SecretKey newSecretKey(final byte[] value, final int offset, final int length) {
        return this.newSecretKey(value, offset, length, "");
    }

    /**
     * Builds a device secret key from device info bytes, and the next overload builds it from a
     * label. Each device key type below follows the same pair of overloads.
     */
    public DeviceSecretKey newDeviceSecretKey(final byte[] deviceInfo) throws CryptoException {
        return new SecretKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceSecretKey newDeviceSecretKey(final String deviceKeyLabel) throws CryptoException {
        return new SecretKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceRSAPublicKey newDeviceRSAPublicKey(final byte[] deviceInfo) throws CryptoException {
        return new RSAPublicKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceRSAPublicKey newDeviceRSAPublicKey(final String deviceKeyLabel) throws CryptoException {
        return new RSAPublicKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceRSAPrivateKey newDeviceRSAPrivateKey(final byte[] deviceInfo) throws CryptoException {
        return new RSAPrivateKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceRSAPrivateKey newDeviceRSAPrivateKey(final String deviceKeyLabel) throws CryptoException {
        return new RSAPrivateKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceDSAPublicKey newDeviceDSAPublicKey(final byte[] deviceInfo) throws CryptoException {
        return new DSAPublicKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceDSAPublicKey newDeviceDSAPublicKey(final String deviceKeyLabel) throws CryptoException {
        return new DSAPublicKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceDSAPrivateKey newDeviceDSAPrivateKey(final byte[] deviceInfo) throws CryptoException {
        return new DSAPrivateKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceDSAPrivateKey newDeviceDSAPrivateKey(final String deviceKeyLabel) throws CryptoException {
        return new DSAPrivateKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceECPublicKey newDeviceECPublicKey(final byte[] deviceInfo) throws CryptoException {
        return new ECPublicKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceECPublicKey newDeviceECPublicKey(final String deviceKeyLabel) throws CryptoException {
        return new ECPublicKeyImpl(cryptoModule, deviceKeyLabel);
    }

    public DeviceECPrivateKey newDeviceECPrivateKey(final byte[] deviceInfo) throws CryptoException {
        return new ECPrivateKeyImpl(cryptoModule, deviceInfo);
    }

    public DeviceECPrivateKey newDeviceECPrivateKey(final String deviceKeyLabel) throws CryptoException {
        return new ECPrivateKeyImpl(cryptoModule, deviceKeyLabel);
    }

    /**
     * Certificates follow the same device-info and label pair. The three-argument form below
     * instead takes length bytes of data starting at offset.
     */
    public PKCS11Certificate newX509Certificate(final byte[] deviceInfo) throws CryptoException {
        return new X509CertificateImpl(cryptoModule, deviceInfo);
    }

    public PKCS11Certificate newX509Certificate(final String deviceKeyLabel) throws CryptoException {
        return new X509CertificateImpl(cryptoModule, deviceKeyLabel);
    }

    public PKCS11Certificate newX509Certificate(final byte[] data, final int offset, final int length) throws CryptoException {
        return new X509CertificateImpl(cryptoModule, data, offset, length);
    }

    /**
     * Returns a certificate search built from a serial number and an issuer.
     */
    public CertIterator newX509CertSearch(final byte[] serialNumber, final String issuer) throws CryptoException {
        return new X509CertSearchImpl(cryptoModule, serialNumber, issuer);
    }

    /**
     * Returns a key search built from a CA public key label, a key ID and a subject, as a
     * KeyIterator over device keys.
     */
    public KeyIterator newPKeySearch(final String caPubKeyLabel, final byte[] keyID, final String subject) throws CryptoException {
        return new PKeySearch(cryptoModule, caPubKeyLabel, keyID, subject);
    }
}
