package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates elliptic curve domain parameters for a security strength.
 */
interface CipherGenerator {

    /**
     * @param strength the security strength
     * @param verifiableCurve derive the curve from a seed with the digest
     * @param verifiableBasePoint derive the base point from the seed with the digest
     * @param maxCofactor the largest cofactor accepted
     * @param trialDivisionBound the bound of the trial division of the curve order
     * @param digest the digest of the seeded derivations; one is chosen when null
     * @param random the random source
     * @param seed the seed, or null for a random one
     */
    Curve generateCurve(int strength, boolean verifiableCurve, boolean verifiableBasePoint, int maxCofactor,
                        int trialDivisionBound, MessageDigest digest, SecureRandom random, byte[] seed);
}
