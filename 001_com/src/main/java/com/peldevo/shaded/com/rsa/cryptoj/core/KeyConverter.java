/*
 * Copies keys from one crypto module into another and encodes references to keys held on PKCS #11
 * devices. The reference encoder places the object class at a fixed offset ahead of the key ID and
 * wraps the result together with a marker. The key converter reads each key's components as octet
 * strings and rebuilds them with the target module's KeyBuilder. Helpers do the same for DSA, DH
 * and EC domain parameters. Nothing is cached, so each call rebuilds from the source key. The
 * public constant arrays are matched by reference, so callers must pass these exact arrays.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;


/**
 * Moves keys between crypto modules and describes PKCS #11 key references.
 *
 * <p>The class and type constants carry the PKCS #11 object class (public key 2, private key 3)
 * and key type (RSA 0, DSA 1, EC 3) values. Callers select a branch by comparing the arrays by
 * reference, so each value exists once and its aliases share the same array.
 */
public final class KeyConverter
{
    /** Object class of public keys. */
    public static final byte[] PUBLIC_KEY_CLASS = { 2 };
    /** Same array as {@link #PUBLIC_KEY_CLASS}. */
    public static final byte[] PUBLIC_KEY = PUBLIC_KEY_CLASS;
    /** Same array as {@link #PUBLIC_KEY_CLASS}. */
    public static final byte[] PUBLIC_TYPE = PUBLIC_KEY_CLASS;
    /** Same array as {@link #PUBLIC_KEY_CLASS}. */
    public static final byte[] PUBLIC_KEY_TAGS = PUBLIC_KEY_CLASS;
    /** Same array as {@link #PUBLIC_KEY_CLASS}. */
    public static final byte[] PUBLIC_KEY_TYPE = PUBLIC_KEY_CLASS;

    /** Object class of private keys. */
    public static final byte[] PRIVATE_KEY_CLASS = { 3 };
    /** Same array as {@link #PRIVATE_KEY_CLASS}. */
    public static final byte[] PRIVATE_KEY = PRIVATE_KEY_CLASS;
    /** Same array as {@link #PRIVATE_KEY_CLASS}. */
    public static final byte[] PRIVATE_TYPE = PRIVATE_KEY_CLASS;
    /** Same array as {@link #PRIVATE_KEY_CLASS}. */
    public static final byte[] PRIVATE_KEY_TAGS = PRIVATE_KEY_CLASS;
    /** Same array as {@link #PRIVATE_KEY_CLASS}. */
    public static final byte[] PRIVATE_KEY_TYPE = PRIVATE_KEY_CLASS;

    /** Key type RSA, the PKCS #11 value 0. */
    public static final byte[] RSA_KEY_TYPE = { 0 };
    /** Same array as {@link #RSA_KEY_TYPE}: the zero key type. */
    public static final byte[] EMPTY = RSA_KEY_TYPE;

    /** Key type DSA. */
    public static final byte[] DSA_KEY_TYPE = { 1 };
    /** Same array as {@link #DSA_KEY_TYPE}. */
    public static final byte[] DSA_KEY = DSA_KEY_TYPE;

    /** Key type EC. */
    public static final byte[] ALGORITHM_TAGS = { 3 };

    /** Marker put first in the encoding of a key reference. */
    public static final byte[] KEY_ENCODING = { 'P', 'K', 'C', 'S', '1', '1' };

    /**
     * Eight bytes of flags come before the key ID; the object class goes in byte 6 of them.
     */
    private static final int PREFIX_LENGTH = 8;

    /**
     * Only static members, so no instances are made.
     */
    private KeyConverter()
    {
    }

    /**
     * Encodes a reference to a key held by a PKCS #11 device: a DER SEQUENCE of two OCTET
     * STRINGs, the marker and then the key ID behind eight bytes of flags with the object class
     * in byte 6, the layout of {@link DeviceFlags#buildKeyId(byte[], byte[], byte[])}.
     *
     * @param keyId the ID of the key on the device
     * @param keyClass {@link #PUBLIC_KEY_TYPE} or {@link #PRIVATE_KEY_TYPE}
     * @param marker the marker, {@link #KEY_ENCODING}
     * @return the encoding
     * @throws CryptoException if there is no key ID
     */
    public static byte[] convert(byte[] keyId, byte[] keyClass, byte[] marker) throws CryptoException
    {
        // Checked before the buffer is sized, which would otherwise fail with a
        // NullPointerException.
        if (keyId == null) {
            throw new CryptoException("The key has no ID.");
        }
        // New arrays are zero-filled, so every flag byte apart from byte 6 stays 0.
        byte[] reference = new byte[PREFIX_LENGTH + keyId.length];
        // Example: a private key with ID {0x0A, 0x0B} gives {0,0,0,0,0,0,3,0,0x0A,0x0B}, 10 bytes
        // long. keyClass must have at least one element.
        reference[PREFIX_LENGTH - 2] = keyClass[0];
        System.arraycopy(keyId, 0, reference, PREFIX_LENGTH, keyId.length);
        // The marker comes first, so a reader can tell a reference from other encodings by its
        // first element.
        return Asn1Codec.encode(marker, reference);
    }

    /**
     * Rebuilds a key in another module from its components. A key already in that module is
     * returned as is.
     *
     * @param key the key
     * @param module the module the key is wanted in
     * @return the key in {@code module}
     * @throws InvalidKeyException if the key is of a kind that cannot be moved
     */
    public static Key convert(Key key, CryptoModule module) throws InvalidKeyException
    {
        // Modules are compared by reference, so a key is rebuilt only when it comes from a
        // different module instance.
        if (key.getCryptoModule() == module) {
            return key;
        }
        // All branches build with the target module's builder, so the result belongs to module.
        KeyBuilder builder = module.getKeyBuilder();
        if (key instanceof RSAPublicKey) {
            RSAPublicKey k = (RSAPublicKey) key;
            return builder.newRSAPublicKey(bytes(k.getN()), bytes(k.getE()));
        }
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey k = (RSAPrivateKey) key;
            // A CRT key carries all eight components across; otherwise only the modulus and
            // private exponent are passed.
            if (k.hasCRTInfo()) {
                return builder.newRSAPrivateKey(bytes(k.getN()), bytes(k.getE()), bytes(k.getD()),
                                                bytes(k.getP()), bytes(k.getQ()), bytes(k.getExpP()),
                                                bytes(k.getExpQ()), bytes(k.getCoeff()), null);
            }
            return builder.newRSAPrivateKey(bytes(k.getN()), bytes(k.getD()));
        }
        if (key instanceof DSAPublicKey) {
            DSAPublicKey k = (DSAPublicKey) key;
            // The domain parameters are rebuilt in the target module too, so the new key does not
            // refer to the old module's objects.
            return builder.newDSAPublicKey(bytes(k.getY()), pqg(builder, k.getParams()));
        }
        if (key instanceof DSAPrivateKey) {
            DSAPrivateKey k = (DSAPrivateKey) key;
            return builder.newDSAPrivateKey(bytes(k.getX()), pqg(builder, k.getParams()));
        }
        if (key instanceof DHPublicKey) {
            DHPublicKey k = (DHPublicKey) key;
            // DH uses its own parameter helper so that the maximum exponent length is carried
            // over.
            return builder.newDHPublicKey(bytes(k.getY()), dh(builder, k.getParams()));
        }
        if (key instanceof DHPrivateKey) {
            DHPrivateKey k = (DHPrivateKey) key;
            return builder.newDHPrivateKey(bytes(k.getX()), dh(builder, k.getParams()));
        }
        if (key instanceof ECPublicKey) {
            ECPublicKey k = (ECPublicKey) key;
            // The coordinates are passed as getX and getY return them, without the octet-string
            // conversion used for the other components.
            return builder.newECPublicKey(k.getPublicPoint().getX(), k.getPublicPoint().getY(),
                                          ec(builder, k.getParams()));
        }
        if (key instanceof ECPrivateKey) {
            ECPrivateKey k = (ECPrivateKey) key;
            return builder.newECPrivateKey(bytes(k.getD()), ec(builder, k.getParams()));
        }
        // Any other key kind, such as a secret key, cannot be rebuilt here.
        throw new InvalidKeyException("Cannot convert key of algorithm " + key.getAlg());
    }

    /**
     * Null stays null, so an absent component reaches the builder as null instead of failing here.
     */
    private static byte[] bytes(BigNum value)
    {
        return value == null ? null : value.toOctetString();
    }

    /**
     * Passes p, q and g in that order, the order newPQGParams takes.
     */
    private static PQGParams pqg(KeyBuilder builder, PQGParams params)
    {
        return builder.newPQGParams(bytes(params.getP()), bytes(params.getQ()), bytes(params.getG()));
    }

    private static PQGParams dh(KeyBuilder builder, PQGParams params)
    {
        // Parameters that are not DHParams carry no limit and pass 0.
        int maxExponentLength = params instanceof DHParams ? ((DHParams) params).getMaxExponentLen() : 0;
        // newDHParams takes p, g, q in that order, unlike the p, q, g order of newPQGParams.
        return builder.newDHParams(bytes(params.getP()), bytes(params.getG()), bytes(params.getQ()),
                                   maxExponentLength);
    }

    private static ECParams ec(KeyBuilder builder, ECParams params)
    {
        // A named curve is rebuilt by name alone, so none of its explicit parameters are copied.
        if (params.getCurveName() != null) {
            return builder.newECParams(params.getCurveName());
        }
        // A prime field is described by its prime; every other field type goes through the
        // field-size and middle-terms branch below.
        if (params.getFieldType() == ECParams.FIELD_FP) {
            return builder.newECParams(bytes(params.getFieldPrime()), bytes(params.getA()),
                                       bytes(params.getB()), params.getBase().getX(),
                                       params.getBase().getY(), bytes(params.getOrder()),
                                       params.getCofactor(), params.getSeed(), params.getDigest(),
                                       params.getVersion());
        }
        // The non-prime field is given by its size and middle terms in place of a prime; the
        // remaining curve values are the same as in the prime-field branch.
        return builder.newECParams(params.getFieldSize(), params.getFieldMidTerms(), bytes(params.getA()),
                                   bytes(params.getB()), params.getBase().getX(), params.getBase().getY(),
                                   bytes(params.getOrder()), params.getCofactor(), params.getSeed(),
                                   params.getDigest(), params.getVersion());
    }
}
