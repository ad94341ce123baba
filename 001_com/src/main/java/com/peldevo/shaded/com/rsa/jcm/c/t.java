/*
 * Implements the KeyBuilder factory for secret, password, RSA, DSA, DH and EC keys and their
 * parameter objects. Every product is built with the one context given to the constructor. Most
 * methods hand their arguments straight to a constructor. Named EC curves are the exception: a
 * static map is filled once on first lookup and then shared. Shamir secret recovery is the only
 * multi-step path: it checks the share counts, recovers the bytes, optionally checks a digest,
 * unpads, and wraps the result as a secret key.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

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
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods for key creation.
 */
public final class t implements KeyBuilder {

    /**
     * Context set once by the constructor and passed as the first argument to every key and
     * parameter object this builder creates.
     */
    private final kb a;

    /**
     * 
     * Creates a key builder.
     * 
     * @param context the crypto context
     * 
     */
    public t(kb context) {
        this.a = context;

    }

    /**
     * {@inheritDoc}
     */
    public SecretKey newSecretKey(byte[] keyBytes, int inOffset, int inLength, String inAlgAndMode) {
        // The arguments go to the new object unchanged; this method does no range checks on the
        // offset or length.
        return new df(a, keyBytes, inOffset, inLength, inAlgAndMode);
    }

    /**
     * {@inheritDoc}
     */
    public PasswordKey newPasswordKey(char[] password, int inOffset, int inLength) {
        return new ap(a, password, inOffset, inLength);
    }

    /**
     * {@inheritDoc}
     */
    public RSAPublicKey newRSAPublicKey(byte[] modulus, byte[] publicExponent) {
        return new ee(a, modulus, publicExponent);
    }

    /**
     * {@inheritDoc}
     */
    public RSAPrivateKey newRSAPrivateKey(byte[] modulus, byte[] privateExponent) {
        return new de(a, modulus, privateExponent);
    }

    /**
     * {@inheritDoc}
     */
    public RSAPrivateKey
            newRSAPrivateKey(byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[] prime, byte[] primeExponent,
                    byte[] primeExponent2, byte[] coefficient, byte[] otherPrimes, byte[][] otherPrimeInfos) {

        // All nine arrays are forwarded in the order received, so the caller's argument order must
        // match the constructor's.
        return new de(a, modulus, publicExponent, privateExponent, prime, primeExponent, primeExponent2,
                coefficient, otherPrimes, otherPrimeInfos);

    }

    /**
     * {@inheritDoc}
     */
    public DSAPrivateKey newDSAPrivateKey(byte[] privateKey, PQGParams pqgParams) {
        return new bf(a, privateKey, pqgParams);
    }

    /**
     * {@inheritDoc}
     */
    public DSAPublicKey newDSAPublicKey(byte[] publicKey, PQGParams pqgParams) {
        return new eo(a, publicKey, pqgParams);
    }

    /**
     * {@inheritDoc}
     */
    public DHPrivateKey newDHPrivateKey(byte[] xValue, PQGParams pqgParams) {
        return new h(a, xValue, pqgParams);
    }

    /**
     * {@inheritDoc}
     */
    public DHPublicKey newDHPublicKey(byte[] yValue, PQGParams pqgParams) {
        return new it(a, yValue, pqgParams);
    }

    /**
     * {@inheritDoc}
     */
    public ECPublicKey newECPublicKey(byte[] publicKey, byte[] privateKey, ECParams params) {

        // The EC public key is given both the public and the private bytes.
        return new bw(a, publicKey, privateKey, params);

    }

    /**
     * {@inheritDoc}
     */
    public ECPrivateKey newECPrivateKey(byte[] privateKey, ECParams params) {
        return new hv(a, privateKey, params);
    }

    /**
     * {@inheritDoc}
     */
    public PQGParams newPQGParams(byte[] primeValue, byte[] subPrimeValue, byte[] baseValue) {

        return new jb(a, primeValue, subPrimeValue, baseValue);

    }

    /**
     * {@inheritDoc}
     */
    public DSAParams newDSAParams(byte[] prime, byte[] primeFactor, byte[] primeBase, byte[] seed, int counter, String hashAlg) {

        return new dx(a, prime, primeFactor, primeBase, seed, counter, hashAlg);

    }

    /**
     * Named curve parameters, built on first use.
     */
    private static Map<String, ef> b;
    /**
     * Names of the built-in curves.
     */
    private static final String c[] = { "P192", "P224", "P256", "P384", "P521", "B163", "B233", "B283", "B409",
            "B571", "K163", "K233", "K283", "K409", "K571" };

    /**
     * The family of named curves from which params can be constructed based on
     * the curve name.
     */
    @Override
    public ECParams newECParams(String name) {

        // The curve cache must exist before the lookup below, because b stays null until a() fills
        // it.
        a();

        // Upper-casing lets "p256" match the stored key "P256". A null name fails here with a
        // NullPointerException.
        ECParams ec = b.get(name.toUpperCase());

        if (ec == null) {

            // Any name not stored verbatim is rejected. For example, "P-256" upper-cases to
            // "P-256", which is not "P256", so it throws.
            throw new InvalidAlgorithmParameterException("Unsupported curve " + name);

        }

        // The same cached instance is returned on every call for a given name, so callers share
        // it.
        return ec;

    }

    /**
     * Builds the named curve cache once.
     */
    private synchronized void a() {

        // Only the first call fills the map; later calls find b non-null and do nothing.
        if (null == b) {

            Map<String, ef> curves = new HashMap<String, ef>();

            for (String name : c) {

                // One entry is created per name in c, 15 in all, each keyed by its upper-case name
                // so the lookup above can match it.
                curves.put(name, new ef(a, name));

            }

            // Wrapping the map stops callers and other code from adding or removing curves in the
            // shared cache.
            b = Collections.unmodifiableMap(curves);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ECParams newECParams(byte[] primeValue, byte[] leftCoef, byte[] rightCoef, byte[] basePointRepresentation,
            byte[] curveOrder, byte[] cofactor, int twistParam, byte[] seed, String name, int version) {

        // The last two arguments depend on version. For version 1 they are null and null; for
        // version 2 they are the base point representation and the name.
        return new ef(a, primeValue, leftCoef, rightCoef, basePointRepresentation, curveOrder, cofactor, twistParam,
                seed, name, version, version > 1 ? basePointRepresentation : null, version > 1 ? name : null);
    }

    /**
     * Field-type form of the curve builder, with the same version rule: only when version is above
     * 1 are basePoint and name also passed as the last two arguments.
     */
    @Override
    public ECParams newECParams(int fieldType, int[] fieldSize, byte[] leftCoef, byte[] rightCoef, byte[] basePoint,
            byte[] curveOrder, byte[] cofactor, int twistParam, byte[] seed, String name, int version) {

        return new ef(a, fieldType, fieldSize, leftCoef, rightCoef, basePoint, curveOrder, cofactor, twistParam,
                seed, name, version, version > 1 ? basePoint : null, version > 1 ? name : null);
    }

    /**
     * Unlike the version-driven form, this passes the caller's publicKey and curve as given,
     * whatever the version.
     */
    @Override
    public ECParams newECParams(byte[] primeValue, byte[] leftCoef, byte[] rightCoef, byte[] basePointRepresentation,
            byte[] curveOrder, byte[] cofactor, int twistParam, byte[] seed, String name, int version, byte[] publicKey,
            String curve) {
        return new ef(a, primeValue, leftCoef, rightCoef, basePointRepresentation, curveOrder, cofactor, twistParam,
                seed, name, version, publicKey, curve);

    }

    /**
     * Field-type counterpart of the method above; publicKey and curve are passed through without
     * regard to version.
     */
    @Override
    public ECParams newECParams(int fieldType, int[] fieldSize, byte[] leftCoef, byte[] rightCoef, byte[] basePointRepresentation,
            byte[] curveOrder, byte[] cofactor, int twistParam, byte[] seed, String name, int version, byte[] publicKey,
            String curve) {
        return new ef(a, fieldType, fieldSize, leftCoef, rightCoef, basePointRepresentation, curveOrder, cofactor,
                twistParam, seed, name, version, publicKey, curve);

    }

    /**
     * {@inheritDoc}
     */
    public DHParams newDHParams(byte[] p, byte[] g, byte[] q, int length) {
        // The subprime q and the length are forwarded as given.
        return new io(a, p, g, q, length);
    }

    /**
     * {@inheritDoc}
     */
    public DHParams newDHParams(byte[] p, byte[] g, byte[] j, byte[] seed, byte[] pgSeedCounter, int length) {
        // The seed and counter bytes travel with p, g and j so the parameter object holds them
        // too.
        return new io(a, p, g, j, seed, pgSeedCounter, length);
    }

    @Override
    public SecretKey newSecretKey(byte[] data, int startIndex, int length) {
        // Delegates to the four-argument form with an empty algorithm string.
        return newSecretKey(data, startIndex, length, "");
    }

    @Override
    public SecretKey recoverShamirSecretKey(byte[] pBytes, byte[][] xData, byte[][] yData, String algAndMode,
            byte[] secretKeyDigest) {
        // Both are declared null outside the try so the finally block can reach them even when an
        // earlier step throws.
        byte[] secretBytes = null;
        byte[] unpaddedSecretBytes = null;

        // At least as many y values as x values are required. For example, 3 x values with 2 y
        // values throws, while 3 with 4 proceeds.
        if (yData.length < xData.length) {
            throw new InvalidAlgorithmParameterException("Not enough yData.");
        }

        try {
            // The fourth argument to recover is passed as null.
            secretBytes = ShamirSecretRecovery.recover(pBytes, xData, yData, null);

            // If algAndMode specified, validate the secret key digest.
            if (algAndMode != null) {
                // The digest algorithm comes from algAndMode and is created through the shared
                // context.
                MessageDigest svd = DigestFactory.createDigest(algAndMode, a);
                // The digest covers the recovered bytes before unpadding.
                svd.update(secretBytes, 0, secretBytes.length);

                // The output buffer is sized to the digest's own length, so the comparison below
                // uses exactly that many bytes.
                byte[] digest = new byte[svd.getDigestSize()];
                svd.digest(digest, 0);

                // A mismatch with the caller's expected digest rejects the recovery; the finally
                // block still runs.
                if (!ConstantTimeCompare.areEqual(digest, secretKeyDigest)) {
                    throw new InvalidAlgorithmParameterException(
                            "Failed while validating the recovered secret key.");
                }
            }

            unpaddedSecretBytes = ShamirSecretRecovery.unpad(secretBytes);
            // A null result from unpad is treated as failure rather than passed on as an empty
            // key.
            if (unpaddedSecretBytes == null) {
                throw new InvalidAlgorithmParameterException("Failed to unpad recovered secret.");
            }

            // The key spans the whole unpadded array and is labelled "SSS".
            return new df(a, unpaddedSecretBytes, 0, unpaddedSecretBytes.length, "SSS");

        } finally {
            // Clear intermediate data
            TemporaryWiper.clearBytes(secretBytes);
            // Runs on every exit, normal or thrown. Either array may still be null here if recover
            // failed or unpad returned nothing.
            TemporaryWiper.clearBytes(unpaddedSecretBytes);
        }
    }

}
