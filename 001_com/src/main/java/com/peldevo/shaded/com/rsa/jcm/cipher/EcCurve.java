package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * An elliptic curve over a field.
 */
interface EcCurve {

    /**
     * The encoded x and y of the curve's base point, or null when it has none.
     */
    byte[][] getBasePointData();

    /**
     * The field of the curve.
     */
    FiniteField getField();

    /**
     * The point (x, y) of this curve.
     */
    EcCurvePoint createPoint(FiniteFieldElement x, FiniteFieldElement y);

    /**
     * The scalar multiplication of this curve's points.
     */
    EcScalarMultiplier getMultiplier();
}
