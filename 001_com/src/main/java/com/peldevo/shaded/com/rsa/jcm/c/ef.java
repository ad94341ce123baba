/*
 * Builds EC domain parameters through one of three ECParamsImpl constructors. They take a curve
 * name, an explicit curve over a prime field, or a curve over a binary field given by its size and
 * middle terms. Each form passes its arguments on unchanged, and none of them is checked here. The
 * module must also be a KeyData, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.ECParamsImpl;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyData;

/**
 * Elliptic curve domain parameters made by the key builder: a named curve, or explicit prime
 * field or binary field parameters.
 */
public class ef extends ECParamsImpl {

    /**
     * A named curve, for example "P256" or "K163".
     */
    public ef(kb module, String curveName) {
        super((KeyData) module, curveName);
    }

    /**
     * A curve over the prime field of fieldPrime.
     */
    public ef(kb module, byte[] fieldPrime, byte[] a, byte[] b, byte[] baseX, byte[] baseY, byte[] order,
              int cofactor, byte[] seed, String digestAlg, int version, byte[] baseSeed, String baseDigest) {
        super((KeyData) module, fieldPrime, a, b, baseX, baseY, order, cofactor, seed, digestAlg, version,
            baseSeed, baseDigest);
    }

    /**
     * A curve over the binary field of fieldSize bits with the given middle terms.
     */
    public ef(kb module, int fieldSize, int[] fieldMidTerms, byte[] a, byte[] b, byte[] baseX, byte[] baseY,
              byte[] order, int cofactor, byte[] seed, String digestAlg, int version, byte[] baseSeed,
              String baseDigest) {
        super((KeyData) module, fieldSize, fieldMidTerms, a, b, baseX, baseY, order, cofactor, seed, digestAlg,
            version, baseSeed, baseDigest);
    }
}
