/*
 * Returns the scalar multiplier the curve itself supplies, with no choice made here.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Chooses the scalar multiplication for a curve.
 */
final class ScalarMultiplierChooser {

    private ScalarMultiplierChooser() {
    }

    static EcScalarMultiplier choose(EcCurve curve) {
        return curve.getMultiplier();
    }
}
