/*
 * Chains default methods so that an implementation overrides only the names it supports.
 * generateFromSeed forwards to sign, and generateRandom forwards through generate to
 * generateCurve. The last step of each chain throws UnsupportedOperationException, and the
 * binary-field steps cast the field to BinaryField on the way.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Makes curves over a field: from a seed with a digest (verifiably random), or by searching for a
 * curve whose order has a small cofactor. The generators name these sign and generateCurve
 * (binary fields) or generate (prime fields); each supplies one name of each pair.
 */
interface ParamsFactoryBase {

    /**
     * The curve derived from the seed, or null when it is not acceptable.
     */
    default CurveParams2 generateFromSeed(DomainParams2 field, MessageDigest digest, byte[] seed) {
        // A field that is not a BinaryField fails this cast with ClassCastException unless this
        // method itself is overridden.
        return sign((BinaryField) field, digest, seed);
    }

    default CurveParams2 sign(BinaryField field, MessageDigest digest, byte[] seed) {
        // Reached when neither generateFromSeed nor sign is overridden.
        throw new UnsupportedOperationException("No seeded curve derivation.");
    }

    /**
     * A curve with cofactor at most maxCofactor, its order in order; null when the search gives
     * up.
     */
    default CurveParams2 generateRandom(DomainParams2 field, int maxCofactor, BigNumber bound, BigNumber max,
                                        SecureRandom random, BigNumber cofactor, BigNumber order) {
        // Passed on unchanged; an override of generate never reaches the BinaryField cast below.
        return generate(field, maxCofactor, bound, max, random, cofactor, order);
    }

    default CurveParams2 generate(DomainParams2 field, int maxCofactor, BigNumber bound, BigNumber max,
                                  SecureRandom random, BigNumber cofactor, BigNumber order) {
        return generateCurve((BinaryField) field, maxCofactor, bound, max, random, cofactor, order);
    }

    default CurveParams2 generateCurve(BinaryField field, int maxCofactor, BigNumber bound, BigNumber max,
                                       SecureRandom random, BigNumber cofactor, BigNumber order) {
        // Reached when none of generateRandom, generate or generateCurve is overridden.
        throw new UnsupportedOperationException("No curve search.");
    }
}
