/*
 * Read-only view of a curve point: its curve, its coordinates, whether it is the point at
 * infinity, and whether it satisfies the curve equation.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A point of an elliptic curve.
 */
interface EcCurvePoint {

    /**
     * The curve of the point.
     */
    EcCurve getCurve();

    boolean isInfinite();

    /**
     * The x coordinate.
     */
    FiniteFieldElement getX();

    /**
     * The y coordinate.
     */
    FiniteFieldElement getY();

    /**
     * True when the point lies on its curve.
     */
    boolean isOnCurve();
}
