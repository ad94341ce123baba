package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * An elliptic curve over a field.
 */
interface gt {

    /**
     * The encoded x and y of the curve's base point, or null when it has none.
     */
    byte[][] co();

    /**
     * The field of the curve.
     */
    dg au();

    /**
     * The point (x, y) of this curve.
     */
    dk createPoint(jd x, jd y);

    /**
     * The scalar multiplication of this curve's points.
     */
    eh getMultiplier();
}
