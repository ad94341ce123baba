/*
 * Read-only, serializable view of a curve equation: coefficients a and b, the field they belong
 * to, and the class of a.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

/**
 * The equation of a curve: its coefficients a and b and the field they belong to.
 */
public interface CurveEquation extends Serializable {

    FieldElement getA();

    FieldElement getB();

    BinaryField getField();

    /**
     * Returns the class of the coefficient a (see {@link CurveParams2#getCurveClass()}).
     */
    int getCoefficientType();

    FieldElement getCoefficientA();
}
