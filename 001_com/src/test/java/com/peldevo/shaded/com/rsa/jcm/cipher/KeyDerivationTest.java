/*
 * Sets a salt and iteration count on a PkixKeyDeriver through AlgInputParams, then clones it and
 * clears the clone's sensitive data. It then reads the original's salt field directly, which must
 * still hold the bytes 1, 2, 3, 4.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;

import org.junit.jupiter.api.Test;

/**
 * A clone of a key derivation has its own salt.
 */
class KeyDerivationTest {

    @Test
    void clearingACloneLeavesTheOriginalsSalt() {
        KeyDerivation original = new PkixKeyDeriver();
        AlgInputParams params = new KeyData().newAlgInputParams();
        params.set("salt", new byte[] {1, 2, 3, 4});
        params.set("iterCount", 1);
        original.setAlgorithmParams(params);

        ((KeyDerivation) original.clone()).clearSensitiveData();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, original.salt);
    }
}
