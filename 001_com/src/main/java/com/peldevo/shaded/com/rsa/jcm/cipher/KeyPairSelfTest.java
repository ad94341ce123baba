/*
 * Runs one EC key generation on P256 and passes the pair to KeyPairChecker. A failed check throws
 * instead of returning false, so the returned result is the validity check of the public point.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;

/**
 * Key pair generation test: an elliptic curve key pair on P-256 must pass the pairwise
 * consistency check, and its public point must be a valid point of the curve.
 */
class KeyPairSelfTest extends SelfTest {

    KeyPairSelfTest() {
        // One test case, so test runs once, and i is not read.
        super(1);
    }

    @Override
    public String getName() {
        return "EC Key Pair";
    }

    @Override
    protected boolean test(int i) throws Exception {
        KeyPairGenerator generator = module.newKeyPairGenerator("EC");
        KeyPair pair = null;
        try {
            generator.initialize(new ECParamsImpl((CryptoContext) module, "P256"), random);
            pair = generator.generate(true);
            KeyPairChecker.check(pair, random);
            return ((GroupElement) ((ECPublicKey) pair.getPublic()).getPublicPoint()).isValid();
        } finally {
            // pair is still null here if initialization or generation threw, and is then passed to
            // the clearer as null.
            SensitiveDataClearer.clear(pair);
            SensitiveDataClearer.clear(generator);
        }
    }
}
