/*
 * Computes k0·P0 + k1·P1 in one pass: both scalars are read two bits at a time, and a 4×4 table of
 * precomputed sums i·P0 + j·P1 is indexed by each pair of digits. The accumulator is doubled twice
 * per step before the matching table entry is added. The static multiply is a shortcut that builds
 * a fresh instance for each call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class DualScalarMultiplier implements PointCombiner
{
    /**
     * Two bits per window, so each digit is 0 to 3 and the table is tableWidth × tableWidth
     * entries.
     */
    private static final int windowWidth = 2;
    private static final int tableWidth = 1 << windowWidth;

    public static EcPoint multiply(EcPoint ecPoint0, BigNum2 bigNum0, EcPoint ecPoint1, BigNum2 bigNum1)
    {
        return new DualScalarMultiplier().combinePoints(ecPoint0, bigNum0, ecPoint1, bigNum1);
    }

    @Override
    public EcPoint combinePoints(EcPoint ecPoint0, BigNum2 bigNum0, EcPoint ecPoint1, BigNum2 bigNum1)
    {
        // Swaps the pairs so that bigNum0 has the larger bit length, since the loop count is taken
        // from bigNum0 alone.
        if (bigNum0.getBitLength() < bigNum1.getBitLength())
        {
            EcPoint ecPointc = ecPoint0;
            ecPoint0 = ecPoint1;
            ecPoint1 = ecPointc;
            BigNum2 bigNumc = bigNum0;
            bigNum0 = bigNum1;
            bigNum1 = bigNumc;
        }
        EcPoint[][] table = buildTable(ecPoint0, ecPoint1);
        BigNum2 bigNum03 = (BigNum2) bigNum0.clone();
        bigNum03.mod(ecPoint0.getCurve().getOrder(), bigNum0);
        BigNum2 bigNum13 = (BigNum2) bigNum1.clone();
        bigNum13.mod(ecPoint1.getCurve().getOrder(), bigNum1);
        // Starts at the identity, the point at infinity of the first point's curve.
        EcPoint curPoint = ecPoint0.getCurve().getBasePoint().getInfinity();
        // Processes both scalars two bits at a time, most significant first.
        for (int i = ((bigNum0.getBitLength() + 1) / 2) - 1; i >= 0; i--)
        {
            // j and k are the 2-bit digits at bits 2i and 2i+1; for a 5-bit bigNum0 the loop runs
            // i = 2, 1, 0 and so covers bits 0 to 5.
            int j = (bigNum0.getBit((2 * i) + 1) << 1) | bigNum0.getBit(2 * i);
            int k = (bigNum1.getBit((2 * i) + 1) << 1) | bigNum1.getBit(2 * i);
            // Doubling twice shifts the sum left by one digit, then table[j][k] adds j·P0 + k·P1
            // for this digit pair.
            curPoint = curPoint.twice().twice().add(table[j][k]);
        }
        return curPoint;
    }

    private static EcPoint[][] buildTable(EcPoint ecPoint0, EcPoint ecPoint1)
    {
        // Entry [i][j] is i·P0 + j·P1; row and column 0 use multiplication by zero, so a zero
        // digit adds the identity.
        EcPoint[][] ecPointArray0 = new EcPoint[tableWidth][tableWidth];
        BigNum2 bigNum0 = new BigNum2(0);
        BigNum2 bigNum1 = new BigNum2(1);
        BigNum2 bigNum2 = new BigNum2(2);
        BigNum2 bigNum3 = new BigNum2(3);
        EcPoint[] ecPointArray1 = new EcPoint[tableWidth];
        ecPointArray1[0] = ecPoint0.multiply(bigNum0);
        ecPointArray1[1] = ecPoint0.multiply(bigNum1);
        ecPointArray1[2] = ecPoint0.multiply(bigNum2);
        ecPointArray1[3] = ecPoint0.multiply(bigNum3);
        EcPoint[] ecPointArray2 = new EcPoint[tableWidth];
        ecPointArray2[0] = ecPoint1.multiply(bigNum0);
        ecPointArray2[1] = ecPoint1.multiply(bigNum1);
        ecPointArray2[2] = ecPoint1.multiply(bigNum2);
        ecPointArray2[3] = ecPoint1.multiply(bigNum3);
        for (int i = 0; i < tableWidth; i++)
        {
            for (int j = 0; j < tableWidth; j++)
            {
                EcPoint p = ecPointArray1[i];
                EcPoint ecPointPlus = ecPointArray2[j];
                ecPointArray0[i][j] = p.add(ecPointPlus);
            }
        }

        return ecPointArray0;
    }
}
