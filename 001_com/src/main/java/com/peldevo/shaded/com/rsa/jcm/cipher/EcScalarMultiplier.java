package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Scalar multiplication of elliptic curve points.
 */
interface EcScalarMultiplier {

    /**
     * The point multiplied by the scalar.
     */
    EcCurvePoint a(EcCurvePoint point, ie scalar);
}
