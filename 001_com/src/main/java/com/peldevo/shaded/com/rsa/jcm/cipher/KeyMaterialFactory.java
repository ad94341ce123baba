/*
 * Adapts curve generation to a single method: generateCurve hands all its arguments unchanged to
 * createEngine, which each implementation supplies.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * A curve generator of one field type (see {@link AlgorithmFactory#createCipher}); createEngine
 * is its generateCurve.
 */
interface KeyMaterialFactory extends CipherGenerator {

    Curve createEngine(int size, boolean signMode, boolean verify, int fflMethod, int length, MessageDigest mdAlg,
                       SecureRandom rnd, byte[] seed);

    @Override
    default Curve generateCurve(int strength, boolean verifiableCurve, boolean verifiableBasePoint, int maxCofactor,
                                int trialDivisionBound, MessageDigest digest, SecureRandom random, byte[] seed) {
        // Arguments pass by position: size, signMode, verify, fflMethod and length receive
        // strength, verifiableCurve, verifiableBasePoint, maxCofactor and trialDivisionBound.
        return createEngine(strength, verifiableCurve, verifiableBasePoint, maxCofactor, trialDivisionBound, digest,
            random, seed);
    }
}
