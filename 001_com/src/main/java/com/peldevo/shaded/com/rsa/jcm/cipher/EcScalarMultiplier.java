package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Scalar multiplication of elliptic curve points.
 */
interface EcScalarMultiplier {

    /**
     * The point multiplied by the scalar.
     */
    EcCurvePoint multiply(EcCurvePoint point, ie scalar);
}
