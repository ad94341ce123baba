/*
 * Serves a fixed pair of instantiation vectors for each DRBG type: a successful instantiation with
 * its expected state, then the shared refusal case. getVectors returns the static array itself, so
 * writing into it would change it for every later run.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

/**
 * Instantiation test vectors of the DRBG self-tests, for strength 128 with the fixed test
 * entropy (the entropy input and the nonce each start with their length byte and are zero
 * otherwise). The first vector instantiates with a personalization string; the expected state
 * follows NIST SP 800-90A. The second passes parameters that are not AlgInputParams, which must
 * be refused.
 */
final class InstantiateVectors {

    private static final byte[] PERSONALIZATION = ByteUtil.hexStringToByteArray("404142434445464748494a4b4c4d4e4f");

    /**
     * Exists only to be of a type other than AlgInputParams; it reports no module.
     */
    private static final AlgorithmParams NOT_INPUT_PARAMS = new AlgorithmParams() {
        private static final long serialVersionUID = 1L;

        @Override
        public CryptoModule getCryptoModule() {
            return null;
        }
    };

    /**
     * A single instance ends all three arrays. Because expectFailure is set, its expected state is
     * null and its counter is 0.
     */
    private static final InstantiateVector REFUSED =
        new InstantiateVector(128, NOT_INPUT_PARAMS, true, null, null, null, 0);

    /**
     * The HMAC vector expects key and V but no C, the hash vector V and C but no key, and the CTR
     * vector key and V. Each of them expects a reseed counter of 1 after instantiation.
     */
    private static final InstantiateVector[] HMAC = {
        new InstantiateVector(128, DrbgUtil.createInstantiateParams(PERSONALIZATION), false,
            hex("ebffc1a88e638efd1964891c2a38f16a166413f3"),
            hex("65a0127347c604fa28b615b193b41fac233ff585"),
            null, 1),
        REFUSED
    };

    private static final InstantiateVector[] HASH = {
        new InstantiateVector(128, DrbgUtil.createInstantiateParams(PERSONALIZATION), false,
            null,
            hex("2bb0cbe3f1b307f99a4728f65bc9673798a183caae81f3410e60ea3e779de208082400bb7c0b38c30063e7d7847a25f2c831701e92b9a1"),
            hex("98f27f92a7988db15c4ff30936cd9138b6d7870bd05beada5811f46878b5efd3d4e42dd3d13d05c1a238e8d30679e6116ba4541fae593d"),
            1),
        REFUSED
    };

    private static final InstantiateVector[] CTR = {
        new InstantiateVector(128, DrbgUtil.createInstantiateParams(PERSONALIZATION), false,
            hex("0c2424b3eff68d62c32a63004bb22905"),
            hex("cb0e9851790c8556a151abfd1cea8b63"),
            null, 1),
        REFUSED
    };

    private InstantiateVectors() {
    }

    /**
     * Any type other than HMACDRBG and HASHDRBG gets the CTR vectors.
     */
    static InstantiateVector[] getVectors(DrbgType type) {
        switch (type) {
        case HMACDRBG:
            return HMAC;
        case HASHDRBG:
            return HASH;
        default:
            return CTR;
        }
    }

    private static byte[] hex(String s) {
        return ByteUtil.hexStringToByteArray(s);
    }
}
