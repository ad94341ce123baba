/*
 * Fills the KeyStep slot for prime-field curves with an operation that always fails: any call to
 * apply throws a CryptoException.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * The point counting step for curves over prime fields. The module does not count points on
 * prime curves, so curves derived from a seed cannot get their order this way; random prime
 * curves are made by complex multiplication instead, with a known order.
 */
class UnsupportedCurveOp implements KeyStep {

    /**
     * The random source is not stored.
     */
    UnsupportedCurveOp(SecureRandom random) {
    }

    @Override
    public void apply(CurveParams2 domain, BigNumber bound, BigNumber max, BigNumber cofactor, BigNumber order) {
        throw new CryptoException("Point counting is not supported for curves over prime fields.");
    }
}
