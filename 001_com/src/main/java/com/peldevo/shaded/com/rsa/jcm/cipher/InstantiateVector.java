/*
 * Bundles one instantiation test case as final fields: the strength and parameters to use, whether
 * refusal is expected, three expected state arrays and the reseed counter. The constructor stores
 * each argument as given, arrays included, so a vector stays fixed only while callers leave those
 * arrays alone.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;

/**
 * A DRBG instantiation test vector: the parameters passed to setAlgorithmParams, whether they
 * must be refused, and the state the DRBG must then hold.
 */
final class InstantiateVector {
    /** The security strength the DRBG is created with. */
    final int securityStrength;
    /** The instantiation parameters. */
    final AlgorithmParams params;
    /** True when setAlgorithmParams must refuse the parameters. */
    final boolean expectFailure;
    /** The expected nonce field (the HMAC key of an HMAC DRBG). */
    final byte[] expectedKey;
    /** The expected key field (V). */
    final byte[] expectedV;
    /** The expected state field (C). */
    final byte[] expectedC;
    /** The expected reseed counter. */
    final long expectedReseedCounter;

    /**
     * The refusal vector in this package passes null for all three arrays and 0 for the counter.
     */
    InstantiateVector(int securityStrength, AlgorithmParams params, boolean expectFailure, byte[] expectedKey,
                      byte[] expectedV, byte[] expectedC, long expectedReseedCounter) {
        this.securityStrength = securityStrength;
        this.params = params;
        this.expectFailure = expectFailure;
        this.expectedKey = expectedKey;
        this.expectedV = expectedV;
        this.expectedC = expectedC;
        this.expectedReseedCounter = expectedReseedCounter;
    }
}
