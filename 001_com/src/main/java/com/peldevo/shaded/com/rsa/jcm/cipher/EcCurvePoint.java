package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A point of an elliptic curve.
 */
interface EcCurvePoint {

    /**
     * The curve of the point.
     */
    EcCurve aS();

    boolean isInfinite();

    /**
     * The x coordinate.
     */
    FiniteFieldElement aU();

    /**
     * The y coordinate.
     */
    FiniteFieldElement aV();

    /**
     * True when the point lies on its curve.
     */
    boolean bg();
}
