/*
 * Hands out point arithmetic helpers as new instances on each call: a MontgomeryLadder built with
 * true by createOps or false by createAltOps, neither of which reads its curve argument, or a
 * DualScalarMultiplier.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class CurveFactory {
    public static PointMultiplier createOps(Curve curve) {
        return new MontgomeryLadder(true);
    }

    public static PointMultiplier createAltOps(Curve curve) {
        return new MontgomeryLadder(false);
    }

    public static PointCombiner createCombiner() {
        return new DualScalarMultiplier();
    }
}
