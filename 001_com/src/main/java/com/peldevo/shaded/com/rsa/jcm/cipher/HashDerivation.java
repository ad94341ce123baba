/*
 * Gives the Hash_df step its own name for callers and passes the digest, input and requested bit
 * count straight to DrbgUtil.hashDf.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The Hash_df derivation of NIST SP 800-90A, section 10.3.1.
 */
final class HashDerivation {

    private HashDerivation() {
    }

    /**
     * Derives bits bits from the input with the digest.
     */
    static byte[] derive(BlockDigest digest, byte[] input, int bits) {
        return DrbgUtil.hashDf(digest, input, bits);
    }
}
