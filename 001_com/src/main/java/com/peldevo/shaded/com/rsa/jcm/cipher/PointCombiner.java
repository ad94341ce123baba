/*
 * Declares one operation that takes two points, each paired with a BigNum2 scalar, and returns a
 * single EcPoint.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

public interface PointCombiner extends Serializable {
    EcPoint combinePoints(EcPoint P, BigNum2 kx, EcPoint Q, BigNum2 ky);
}
