/*
 * Abstract base for the curve helpers of one field type. Subclasses supply the field prime,
 * recover y from x and its low bit, produce a base point of order n by scaling a random point, and
 * test a curve's base point. The random source is fixed at construction.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Base of the curve helpers of one field type: square roots on the curve and base points.
 */
abstract class CurveSupport {

    final SecureRandom random;

    CurveSupport(SecureRandom random) {
        this.random = random;
    }

    /**
     * Returns the prime of a prime field.
     */
    abstract BigNumber getFieldPrime(FieldDomain domain);

    /**
     * Returns the y with the given low bit for which (x, y) is on the curve.
     */
    public abstract FieldElement recoverY(CurveEquation domain, FieldElement x, int lsb);

    /**
     * Returns a point of order n on the curve, h times a random point.
     */
    public abstract GroupElement generateBasePoint(CurveEquation domain, BigNumber h, BigNumber n);

    /**
     * Tests whether the curve's base point satisfies its equation.
     */
    abstract boolean isOnCurve(Curve c);
}
