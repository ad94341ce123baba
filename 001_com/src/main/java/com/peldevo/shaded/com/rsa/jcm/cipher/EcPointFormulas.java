/*
 * Computes 3*t1^2 + a*t3^4 over the curve's field, where a is the curve coefficient, and uses a
 * cheaper form when the coefficient type is one of three known classes. Each variant builds the
 * value from squares, additions and at most one multiplication. Each one clears its intermediates
 * in a finally block, so temporaries are wiped even when an operation throws.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

final class EcPointFormulas {

    static FieldElement selectFormula(Curve curve, FieldElement t1, FieldElement t2, FieldElement t3) {
        // Any coefficient type other than the three named classes falls back to the general form,
        // which reads a from the curve parameters.
        int flag = curve.getCurveParams().getCoefficientType();
        switch (flag) {
        case CurveParams2.CLASS_ZERO:

            return cube(t1, t3);
        case CurveParams2.CLASS_ONE:

            return scaledQuartic(t1, t3);
        case CurveParams2.CLASS_ORDER:

            return mixedTerm(t1, t3);
        default:

            return generalFormula(curve, t1, t2, t3);
        }
    }

    static FieldElement generalFormula(Curve curve, FieldElement t1, FieldElement t2, FieldElement t3) {
        FieldElement t5 = null;
        FieldElement t6 = null;
        FieldElement t7 = null;
        FieldElement t8 = null;
        FieldElement t9 = null;
        FieldElement t10 = null;
        try {
            t5 = t3.square();
            t6 = t5.square();
            t7 = curve.getCurveParams().getCoefficientA().multiply(t6);
            t8 = t1.square();
            // Tripling is done by adding t8 to itself and then once more; t1 = 2, t3 = 1 and a = 5
            // give 5 + 12 = 17.
            t9 = t8.add(t8);
            t10 = t9.add(t8);
            return t7.add(t10);
        } finally {

            // Locals still null because an earlier step threw are skipped by clear's null check;
            // the returned sum is held by no cleared local.
            SensitiveDataClearer.clear(t5);
            SensitiveDataClearer.clear(t6);
            SensitiveDataClearer.clear(t7);
            SensitiveDataClearer.clear(t8);
            SensitiveDataClearer.clear(t9);
            SensitiveDataClearer.clear(t10);
        }
    }

    /**
     * Returns 3*t1^2, which is the general form with the a*t3^4 term dropped.
     */
    static FieldElement cube(FieldElement t1, FieldElement t3) {
        FieldElement t8 = null;
        FieldElement t9 = null;
        try {
            t8 = t1.square();
            t9 = t8.add(t8);
            return t9.add(t8);
        } finally {

            SensitiveDataClearer.clear(t8);
            SensitiveDataClearer.clear(t9);
        }
    }

    /**
     * Same as the general form with the coefficient multiplication left out, that is, with a taken
     * as one.
     */
    static FieldElement scaledQuartic(FieldElement t1, FieldElement t3) {
        FieldElement t5 = null;
        FieldElement t6 = null;
        FieldElement t8 = null;
        FieldElement t9 = null;
        FieldElement t10 = null;
        try {
            t5 = t3.square();
            t6 = t5.square();
            t8 = t1.square();
            t9 = t8.add(t8);
            t10 = t9.add(t8);
            return t6.add(t10);
        } finally {

            SensitiveDataClearer.clear(t5);
            SensitiveDataClearer.clear(t6);
            SensitiveDataClearer.clear(t8);
            SensitiveDataClearer.clear(t9);
            SensitiveDataClearer.clear(t10);
        }
    }

    /**
     * Returns 3*(t1 + t3^2)*(t1 - t3^2) = 3*(t1^2 - t3^4), which is the general form with a = -3;
     * t1 = 3 and t3 = 1 give 3*4*2 = 24 = 3*(9 - 1).
     */
    static FieldElement mixedTerm(FieldElement t1, FieldElement t3) {
        FieldElement t5 = null;
        FieldElement t8 = null;
        FieldElement t9 = null;
        FieldElement t10 = null;
        FieldElement t11 = null;
        try {
            t5 = t3.square();
            t8 = t1.add(t5);
            t9 = t1.subtract(t5);
            t10 = t8.multiply(t9);
            t11 = t10.add(t10);
            return t11.add(t10);
        } finally {

            SensitiveDataClearer.clear(t5);
            SensitiveDataClearer.clear(t8);
            SensitiveDataClearer.clear(t9);
            SensitiveDataClearer.clear(t10);
            SensitiveDataClearer.clear(t11);
        }
    }
}
