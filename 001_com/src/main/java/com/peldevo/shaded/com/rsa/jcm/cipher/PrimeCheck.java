/*
 * Domain validator that treats parameters with a zero generator as degenerate, and passes a field
 * when PrimeTester2.isPrime, given 4, accepts a number built from the field size.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class PrimeCheck extends AbstractDomainValidator {

    @Override
    public boolean isDegenerate(CurveParams2 params)
    {
        return params.getGenerator().isZero();
    }

    @Override
    boolean validateCurve(BinaryField field, SecureRandom random)
    {
        BigNum2 q = new BigNum2(field.getFieldSize());

        return PrimeTester2.isPrime(4, q, random);
    }

}
