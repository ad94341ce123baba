/*
 * Wraps module keys of the four supported algorithms in JSAFE key objects and serves their data in
 * one BER format per key. The factory methods normalize and check the algorithm name, build a
 * ModulePublicKey or ModulePrivateKey, and may store a module key into the inherited publicKey or
 * privateKey field. When key data is requested, encode dispatches on the key's runtime type to the
 * matching KeyEncoder method. Setting data goes through the inherited loadBerKeyData. params
 * supplies domain parameters, and keyLengths supplies fixed bit bounds per algorithm.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

/**
 * Makes the JSAFE key objects of the key algorithms RSA, DSA, DH and EC, empty or holding a key
 * of a crypto module. Their data is read and written as BER: "<alg>PublicKeyBER" (X.509
 * SubjectPublicKeyInfo) and "<alg>PrivateKeyBER" (PKCS #8 PrivateKeyInfo), through
 * {@link KeyEncoder}.
 */
public final class KeyFactory2
{
    private KeyFactory2()
    {
    }

    /**
     * @param algorithm a normalized key algorithm name
     * @param module the module of the key, or null for a key not yet bound to a module
     * @return an empty public key
     * @throws NoSuchAlgorithmException for other algorithms
     */
    public static JSAFE_PublicKey create(String algorithm, CryptoModule module)
    {
        // The normalized name is what the key stores, and berFormat builds its format name from
        // that.
        return new ModulePublicKey(module, checkAlgorithm(algorithm));
    }

    /**
     * @return a public key holding {@code key}
     */
    public static JSAFE_PublicKey create(PublicKey key, CryptoModule module)
    {
        // The algorithm comes from the key itself. A key whose getAlg does not normalize to one of
        // the four names is rejected before anything is stored.
        ModulePublicKey result = new ModulePublicKey(module, checkAlgorithm(key.getAlg()));
        result.set(key);
        return result;
    }

    /**
     * @param algorithm a normalized key algorithm name
     * @return an empty private key
     * @throws NoSuchAlgorithmException for other algorithms
     */
    public static JSAFE_PrivateKey createPrivate(String algorithm, CryptoModule module)
    {
        return new ModulePrivateKey(module, checkAlgorithm(algorithm));
    }

    /**
     * @return a private key holding {@code key}
     */
    public static JSAFE_PrivateKey toJsafeKey(PrivateKey key, CryptoModule module)
    {
        ModulePrivateKey result = new ModulePrivateKey(module, checkAlgorithm(key.getAlg()));
        result.set(key);
        return result;
    }

    /**
     * Same as {@link #create(PublicKey, CryptoModule)}.
     */
    public static JSAFE_PublicKey toJsafeKey(PublicKey key, CryptoModule module)
    {
        return create(key, module);
    }

    private static String checkAlgorithm(String algorithm)
    {
        // The check and the return value both use the normalized name, while the exception carries
        // the name as the caller gave it.
        String name = AlgorithmNames.normalize(algorithm);
        if (name.equals("RSA") || name.equals("DSA") || name.equals("DH") || name.equals("EC")) {
            return name;
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    /** Key sizes in bits, as {minimum, maximum}. */
    private static int[] keyLengths(String algorithm)
    {
        // The bounds are in bits. RSA and EC have their own ranges, and DSA and DH share the
        // default range below.
        if (algorithm.equals("RSA")) {
            return new int[] {512, 16384};
        }
        if (algorithm.equals("EC")) {
            return new int[] {112, 571};
        }
        // DSA and DH
        return new int[] {512, 4096};
    }

    static byte[] encode(Key key)
    {
        // Dispatch uses the runtime interface type, in this order. A key that implements none of
        // these interfaces ends in the exception at the bottom.
        if (key instanceof RSAPublicKey) {
            return KeyEncoder.encodeRsaPublicKey((RSAPublicKey) key);
        }
        if (key instanceof RSAPrivateKey) {
            return KeyEncoder.encodeRsaPrivateKey((RSAPrivateKey) key);
        }
        if (key instanceof DSAPublicKey) {
            return KeyEncoder.encode(key.getAlg(), (DSAPublicKey) key);
        }
        if (key instanceof DSAPrivateKey) {
            return KeyEncoder.encode(key.getAlg(), (DSAPrivateKey) key);
        }
        if (key instanceof DHPublicKey) {
            return KeyEncoder.encode((DHPublicKey) key);
        }
        if (key instanceof DHPrivateKey) {
            return KeyEncoder.encode((DHPrivateKey) key);
        }
        if (key instanceof ECPublicKey) {
            return KeyEncoder.encodeEcPublicKey((ECPublicKey) key);
        }
        if (key instanceof ECPrivateKey) {
            return KeyEncoder.encodeEcPrivateKey(key.getAlg(), (ECPrivateKey) key);
        }
        throw new InvalidAlgorithmParameterException("Key cannot be encoded: " + key.getAlg());
    }

    private static DomainParams params(Key key)
    {
        // RSA keys, and any other type not listed, have no domain parameters here and give null.
        if (key instanceof DSAPublicKey) {
            return ((DSAPublicKey) key).getParams();
        }
        if (key instanceof DSAPrivateKey) {
            return ((DSAPrivateKey) key).getParams();
        }
        if (key instanceof DHPublicKey) {
            return ((DHPublicKey) key).getParams();
        }
        if (key instanceof DHPrivateKey) {
            return ((DHPrivateKey) key).getParams();
        }
        if (key instanceof ECPublicKey) {
            return ((ECPublicKey) key).getParams();
        }
        if (key instanceof ECPrivateKey) {
            return ((ECPrivateKey) key).getParams();
        }
        return null;
    }

    /** A public key of one of the algorithms above; BER is its one format. */
    private static final class ModulePublicKey extends JSAFE_PublicKey
    {
        private static final long serialVersionUID = 6209553313950391867L;

        ModulePublicKey(CryptoModule module, String algorithm)
        {
            super(module, algorithm);
        }

        void set(PublicKey key)
        {
            // This writes the field inherited from JSAFE_PublicKey and replaces any key stored
            // before.
            publicKey = key;
        }

        private String berFormat()
        {
            return getAlgorithm() + "PublicKeyBER";
        }

        @Override
        public byte[][] getKeyData()
        {
            try {
                // The format always matches here, so the only possible exception is an unset key.
                // An empty key therefore yields null instead of throwing.
                return getKeyData(berFormat());
            } catch (JSAFE_UnimplementedException e) {
                return null;
            }
        }

        @Override
        public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException
        {
            // The format name must match exactly, for example "ECPublicKeyBER" for an EC key.
            if (!berFormat().equals(format)) {
                throw new JSAFE_UnimplementedException(UNSUPPORTED_FORMAT_PREFIX + format);
            }
            if (publicKey == null) {
                throw new JSAFE_UnimplementedException("Key data not set.");
            }
            // The result is always a one-element array holding the SubjectPublicKeyInfo.
            return new byte[][] {getEncodedKey()};
        }

        @Override
        public int getMaximumKeyLength()
        {
            return keyLengths(getAlgorithm())[1];
        }

        @Override
        public int getMinimumKeyLength()
        {
            return keyLengths(getAlgorithm())[0];
        }

        @Override
        public String[] getSupportedGetFormats()
        {
            return new String[] {berFormat()};
        }

        @Override
        public String[] getSupportedSetFormats()
        {
            return new String[] {berFormat()};
        }

        @Override
        public void setKeyData(String format, byte[][] keyData)
            throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException
        {
            if (!berFormat().equals(format)) {
                throw new JSAFE_UnimplementedException(UNSUPPORTED_FORMAT_PREFIX + format);
            }
            // Both setKeyData forms end in the same loader. This one first insists on the exact
            // BER format name.
            loadBerKeyData(keyData);
        }

        @Override
        public void setKeyData(byte[][] keyData) throws JSAFE_InvalidKeyException
        {
            // Without a format name, the data is taken as BER directly.
            loadBerKeyData(keyData);
        }

        @Override
        protected boolean isKeyComplete()
        {
            // A key counts as complete as soon as a module key has been stored.
            return publicKey != null;
        }

        @Override
        protected DomainParams getDomainParams()
        {
            // An unset key gives null parameters rather than throwing.
            return publicKey == null ? null : params(publicKey);
        }

        @Override
        protected byte[] getEncodedKey()
        {
            // The key is encoded afresh on every call; nothing is cached.
            return encode(publicKey);
        }
    }

    /** A private key of one of the algorithms above; BER is its one format. */
    private static final class ModulePrivateKey extends JSAFE_PrivateKey
    {
        private static final long serialVersionUID = -4022519620563604874L;

        ModulePrivateKey(CryptoModule module, String algorithm)
        {
            super(module, algorithm);
        }

        void set(PrivateKey key)
        {
            // This writes the field inherited from JSAFE_PrivateKey and replaces any key stored
            // before.
            privateKey = key;
        }

        private String berFormat()
        {
            return getAlgorithm() + "PrivateKeyBER";
        }

        @Override
        public byte[][] getKeyData()
        {
            try {
                // As for the public key, an unset key yields null here instead of an exception.
                return getKeyData(berFormat());
            } catch (JSAFE_UnimplementedException e) {
                return null;
            }
        }

        @Override
        public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException
        {
            if (!berFormat().equals(format)) {
                throw new JSAFE_UnimplementedException(UNSUPPORTED_FORMAT_PREFIX + format);
            }
            if (privateKey == null) {
                throw new JSAFE_UnimplementedException("Key data not set.");
            }
            // The PrivateKeyInfo comes straight from encode. For an RSA key without CRT values,
            // callers therefore see the zero placeholders that KeyEncoder writes.
            return new byte[][] {encode(privateKey)};
        }

        @Override
        public int getMaximumKeyLength()
        {
            // Private keys share the same bit bounds as public keys of the same algorithm.
            return keyLengths(getAlgorithm())[1];
        }

        @Override
        public int getMinimumKeyLength()
        {
            return keyLengths(getAlgorithm())[0];
        }

        @Override
        public String[] getSupportedGetFormats()
        {
            return new String[] {berFormat()};
        }

        @Override
        public String[] getSupportedSetFormats()
        {
            return new String[] {berFormat()};
        }

        @Override
        public void setKeyData(String format, byte[][] keyData)
            throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException
        {
            if (!berFormat().equals(format)) {
                throw new JSAFE_UnimplementedException(UNSUPPORTED_FORMAT_PREFIX + format);
            }
            loadBerKeyData(keyData);
        }

        @Override
        public void setKeyData(byte[][] keyData) throws JSAFE_InvalidKeyException
        {
            // Without a format name, the data is taken as BER, just as for public keys.
            loadBerKeyData(keyData);
        }
    }
}
