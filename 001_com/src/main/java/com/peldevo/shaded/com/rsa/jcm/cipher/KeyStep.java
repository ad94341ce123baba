/*
 * Declares the single step that fills order from the curve in domain, with the other numbers
 * passed as working values.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Counts the points of a curve derived from a seed: sets order to the number of points, using
 * bound and max as working limits and cofactor as scratch.
 */
interface KeyStep {

    void apply(CurveParams2 domain, BigNumber bound, BigNumber max, BigNumber cofactor, BigNumber order);
}
