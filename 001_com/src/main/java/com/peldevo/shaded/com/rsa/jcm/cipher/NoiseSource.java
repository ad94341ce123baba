/*
 * Provides a KeyStep whose apply always fails with a CryptoException, so any domain passed to it
 * yields an error instead of a result.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class NoiseSource extends PrimeTester implements KeyStep {

    public NoiseSource(SecureRandom random) {
    }

    // not implemented, always throws
    @Override
    public void apply(CurveParams2 domain, BigNumber b, BigNumber x, BigNumber c, BigNumber d) {
        throw new CryptoException("Not implemented");
    }
}
