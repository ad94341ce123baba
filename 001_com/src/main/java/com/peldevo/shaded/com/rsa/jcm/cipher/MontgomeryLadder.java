/*
 * Multiplies an elliptic-curve point by a scalar k by scanning the bits of 3k and k together from
 * the top, doubling at each step. Each replaced intermediate point is wiped at once. The scalar
 * copies, -P and f1 are wiped in the finally block.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class MontgomeryLadder
    implements PointMultiplier
{

    public MontgomeryLadder(boolean reduceInput)
    {
        this.reduceInput = reduceInput;
    }

    /**
     * Example with k = 5: 3k = 15 (1111) has bit length 4, so i runs 2 then 1. At i = 2, P doubles
     * to 2P and both bits are 1, so nothing is added. At i = 1 it doubles to 4P, and bit 1 is set
     * in 15 but not in 5, so P is added, giving 5P. For k = 1, 3k = 3 has bit length 2, the loop
     * stops at once and a copy of P is returned.
     */
    public EcPoint multiply(EcPoint p, BigNum2 s)
    {
        // An infinite input point comes back as the same object, not a copy.
        if(p.isInfinite())
            return p;
        if(s.isZero())
            return p.getCurve().getPointFactory().createInfinity();
        BigNum2 scalar;
        // With reduceInput the scalar is first taken modulo the curve order, so a multiple of the
        // order yields the point at infinity at the next check.
        if(reduceInput)
        {
            scalar = new BigNum2();
            s.mod(p.getCurve().getOrder(), scalar);
        } else
        {
            scalar = (BigNum2)s.clone();
        }
        if(scalar.isZero())
            return p.getCurve().getPointFactory().createInfinity();
        BigNum2 doubled = new BigNum2();
        BigNum2 tripled = new BigNum2();
        scalar.add(scalar, doubled);
        doubled.add(scalar, tripled);
        EcPoint temp = null;
        EcPoint negP = p.negate();
        EcPoint f1 = (EcPoint)p.clone();
        EcPoint f2 = (EcPoint)p.clone();
        int bitlen = tripled.getBitLength();
        try
        {
            // Double at each bit; add P or -P where the bits of 3k and k differ
            int i = bitlen - 2;
            do
            {
                if(i <= 0)
                    break;
                temp = f2;
                f2 = temp.twice();
                temp.clearSensitiveData();
                if(tripled.testBit(i) && !scalar.testBit(i))
                {
                    temp = f2;
                    f2 = temp.add(f1);
                    temp.clearSensitiveData();
                }
                if(!tripled.testBit(i) && scalar.testBit(i))
                {
                    temp = f2;
                    f2 = temp.add(negP);
                    temp.clearSensitiveData();
                }
                i--;
            } while(true);
            // temp holds the result after the loop, and the finally block leaves it alone.
            temp = f2;
            f2 = null;
        }
        finally
        {
            SensitiveDataClearer.clear(scalar);
            SensitiveDataClearer.clear(doubled);
            SensitiveDataClearer.clear(tripled);
            SensitiveDataClearer.clear(negP);
            SensitiveDataClearer.clear(f1);
        }
        return temp;
    }

    private boolean reduceInput;
}
