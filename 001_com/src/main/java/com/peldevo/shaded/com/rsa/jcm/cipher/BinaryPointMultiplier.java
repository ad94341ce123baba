/*
 * Evaluates a polynomial at a field element: the multiplier's bit vector supplies the 0/1
 * coefficients, and the point comes from the curve's octet string. createField and multiply each
 * build a field of the same size with a null second argument, so any state held by the input field
 * is not reused.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class BinaryPointMultiplier extends SeededGenerator
{
    BinaryPointMultiplier(CurveParameters2 curve, SecureRandom rand)
    {
        super(curve, rand);
    }

    @Override
    DomainParams2 createField(DomainParams2 fclass)
    {
        return EllipticCurve2.create(fclass.getFieldSize(), null);
    }

    @Override
    FieldElement multiply(FieldElement offset, CurveParameters curve, int rndOff,
                                 int siglen)
    {
        final DomainParams2 field =
            EllipticCurve2.create(offset.getCurveDomain().getFieldSize(), null);
        final BitVector scalar = offset.getField();
        FieldElement accum = field.getArithmetic().zero();
        final FieldElement curveB = field.getArithmetic().one();

        // The element is read from siglen bytes of the curve's octet string, starting at rndOff.
        FieldElement fe =
            field.getArithmetic().fromBytes(curve.getOctetString(), rndOff,
                siglen);
        // Horner evaluation over the scalar bits, most significant first.
        for (int index = scalar.getWordCount() - 1; index >= 0; index--)
        {
            int w = scalar.getWord(index);
            for (int bit = 31; bit >= 0; bit--)
            {
                // Leading zero bits leave accum at zero, since zero times fe stays zero. For low
                // bits 101 the trace is 1, then 1·fe, then fe·fe + 1, giving fe² + 1.
                accum = accum.multiply(fe);
                if (((w >>> bit) & 1) == 1)
                {
                    accum = accum.add(curveB);
                }
            }
        }
        return accum;
    }
}
