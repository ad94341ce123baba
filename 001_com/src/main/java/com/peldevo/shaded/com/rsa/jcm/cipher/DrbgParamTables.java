/*
 * Holds the known-answer data for the three DRBG mechanisms, plus the bad operational parameters
 * used by the self-tests. getTableFor maps a DrbgType to its array of two vectors. Every vector
 * carries the same leading 128 and 0 arguments and the same trailing 1.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;

/**
 * Generate test vectors of the DRBG self-tests. Each DRBG starts from the fixed state that
 * DrbgSelfTest.createState builds (strength 128, SHA-1 or AES-128), generates one output block,
 * once without and once with additional input; the expected values follow NIST SP 800-90A.
 */
final class DrbgParamTables {

    /**
     * Empty input, passed wherever a vector or parameter set has no additional input.
     */
    private static final byte[] NONE = new byte[0];
    /**
     * Sixteen bytes of additional input, given to the second vector of each mechanism.
     */
    private static final byte[] ADDITIONAL_INPUT = ByteUtil.hexStringToByteArray("404142434445464748494a4b4c4d4e4f");

    private static final DrbgTestVector[] HMAC = {
        new DrbgTestVector(128, 0, NONE,
            hex("5f3f59aa14cc96390c35f3c07eaed0a608580e12"),
            hex("2b0a2ba0555339deb350964f03969fd06b851e03"),
            null,
            hex("29330feeae6171ec120df6b12a0b9888a6f437df"), 1),
        new DrbgTestVector(128, 0, ADDITIONAL_INPUT,
            hex("2e8a1e772e6482d430a54a92d283f996ddc5f471"),
            hex("97b61d41f7e348957deda68778ea8bd3e757cb0b"),
            null,
            hex("64c0b998681425af921043824b636bc9636bb02c"), 1)
    };

    /**
     * Unlike the HMAC and CTR rows, these rows leave the fourth argument null and fill the sixth,
     * and both rows share the same sixth value.
     */
    private static final DrbgTestVector[] HASH = {
        new DrbgTestVector(128, 0, NONE,
            null,
            hex("4fd9fad2811a66ea2231d5a197d6dbe9278b065d6f546545d3ab5a0354fe5b2937a77b428f660289791c3bfae90c69f8c0b7c035b7f6ff"),
            hex("d027cb63412d93df460b7d99266d921dc6de643e72dfefad4987fc6627d0f30cf16d3a0d3c44d59dfb6251cec9676d83905d0fa8045426"),
            hex("1fc9ab932f3f1c471a090c7124c3ec3afc053332"), 1),
        new DrbgTestVector(128, 0, ADDITIONAL_INPUT,
            null,
            hex("4fd9fad2811a66ea2231d5a197d6dbe9278b065d6f546545d3ab5a0354fe5b2937a77c5c6a7bffd69f0c31062c502a2bee80b343ff1ee7"),
            hex("d027cb63412d93df460b7d99266d921dc6de643e72dfefad4987fc6627d0f30cf16d3a0d3c44d59dfb6251cec9676d83905d0fa8045426"),
            hex("659e86bfc4dc1d60d8f924d57a1364764ad492ba"), 1)
    };

    private static final DrbgTestVector[] CTR = {
        new DrbgTestVector(128, 0, NONE,
            hex("6c25c160d743b2b61e1e478a130dec69"),
            hex("9262bef86b855df3414911d72413573c"),
            null,
            hex("285bf1072abbe88d4347faa6502e6938"), 1),
        new DrbgTestVector(128, 0, ADDITIONAL_INPUT,
            hex("646f426dfa223bb008aaf4e805c1a9ae"),
            hex("fc38c6ed8f56ebae04f624b38731005d"),
            null,
            hex("e44617c1c864464a55efcca833c9a023"), 1)
    };

    /**
     * Operational parameters a DRBG instantiated at strength 128 must refuse: no strength, a
     * strength above the instantiated one, and a strength that is not positive.
     */
    static final AlgInputParams[] defaultParams = {
        DrbgUtil.createInstantiateParams(NONE),
        DrbgUtil.createGenerateParams(256, 0, NONE),
        DrbgUtil.createGenerateParams(0, 0, NONE)
    };

    private DrbgParamTables() {
    }

    /**
     * Any type other than HMACDRBG and HASHDRBG, which means CTRDRBG, gets CTR. A null type makes
     * the switch throw NullPointerException.
     */
    static DrbgTestVector[] getTableFor(DrbgType type) {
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
