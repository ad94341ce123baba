package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class CurvePointCheck extends AbstractDomainValidator
{
    public boolean isDegenerate(CurveParams2 params)
    {
        // The sum works out to 4·A^3 + 27·G^2: a12 is 4A^3, and 3·b16 + b4 + b2 is 24G^2 + 2G^2 + G^2.
        FieldElement a3 = params.getCurveA().square().multiply(params.getCurveA());
        FieldElement b2 = params.getGenerator().square();
        FieldElement a6 = a3.add(a3);
        FieldElement a12 = a6.add(a6);
        FieldElement b4 = b2.add(b2);
        FieldElement b8 = b4.add(b4);
        FieldElement b16 = b8.add(b8);
        return a12.add(b16.add(b16).add(b16).add(b4).add(b2)).isZero();
    }

    boolean validateCurve(BinaryField field, SecureRandom rand)
    {
        // Uses 4 probable-prime rounds. A field that is not a CurveParams throws
        // ClassCastException.
        return PrimeTester2.isProbablePrime(4, ((CurveParams)field).getOrder(), rand);
    }
}
