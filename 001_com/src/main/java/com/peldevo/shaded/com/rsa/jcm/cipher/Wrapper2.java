/*
 * Gives the parameter checks for binary-field curves their field size, 2^m, encoded as a BigNum2
 * from its big-endian bytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.math.BigInteger;

/**
 * Checks generated curves over binary fields; the field of degree m has 2^m elements.
 */
class Wrapper2 extends AbstractParamsBuilder {

    Wrapper2(CurveParamsFactory factory, CurveParameters2 validator, AlgConfig basePoints) {
        super(factory, validator, basePoints);
    }

    @Override
    BigNum2 extractCurveParam(Curve curve) {
        // Example: m = 3 gives the single byte 0x08.
        return new BigNum2(BigInteger.ONE.shiftLeft(curve.getField().getFieldSize()).toByteArray());
    }
}
