package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * This is an abstract base class that is used as the basis for <tt>FieldElement</tt> implementations for
 * binary fields.
 */
public abstract class BinaryFieldElement extends FieldElementBase
{
    // The polynomial X
    private static final BitVector polynomialX = BitVector.valueOf(new int[] { 2 });

    /**
	 * Constructor - cannot be called except from subclass constructors.
	 * 
	 * @param field Field to which this element belongs to.
	 * @param value Value of this element, in polynomial form.
	 */
    BinaryFieldElement(BinaryField field, BitVector value)
    {
        super(field, value);
    }

    @Override
    public boolean isOne()
	{
	    return value.equalsInt(1);
	}

    @Override
    public FieldElement multiply(FieldElement g)
    {
        // Bu rows are multiplied against each set bit of this element's words.
        int elSize = field.getWordCount();
        int [] a = value.toWords(elSize);
        int [][] Bu;

        // Create a lookup table of b shifted left by 0 to 31 bits, where b is the other field element
        {
            Bu = new int[32][];

            // One word more than the field width, so shifting b left by up to 31 bits loses no
            // high bits.
            Bu[0] = (((FieldElementBase) g).value).toWords(elSize + 1);

            for (int i = 1; i < 32; i++)
            {
                Bu[i] = new int[elSize + 1];
                // Each row is the previous one shifted by one bit, so Bu[i] holds b shifted left
                // by i bits.
                MultiPrecisionMath.shiftLeftOne(Bu[i - 1], (elSize + 1), Bu[i]);
            }
        }

        // Scan the bits of the field element and compute the result of the multiply using the table
        int[] c = new int[2 * elSize];
        // Carry-less multiply: each set bit at word shiftIndex, bit bitIndex XORs b shifted by
        // bitIndex into c starting at word shiftIndex. The highest index touched is 2 * elSize -
        // 1, which fits in c.
        for (int shiftIndex = elSize - 1; shiftIndex >= 0; shiftIndex--)
        {
            for (int bitIndex = 31; bitIndex >= 0; bitIndex--)
            {
                if ((a[shiftIndex] & (1 << bitIndex)) != 0)
                {
                    // Unrolled inner loop.
                    int idx = elSize;

                    // Peels one and then two words so the remaining count of elSize + 1 words is a
                    // multiple of four. For example, with elSize = 5 the two-word step runs and
                    // the loop then handles words 3 down to 0.
                    if ((idx & 1) == 0)
                    {
                        // Java evaluates the left index before the right side, so both sides use
                        // the same idx and the decrement only affects the next statement.
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];  // Order of operations very important.
                    }
                    if ((idx & 2) == 0)
                    {
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];
                    }
                    // The three inner decrements plus the loop's own decrement step four words per
                    // pass. The loop ends at idx = -1.
                    for (; idx >= 0; idx--)
                    {
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx--];
                        c[idx + shiftIndex] ^= Bu[bitIndex][idx];
                    }
                }
            }
        }

        // Reduce the result if necessary
        BitVector b = BitVector.fromWords(c, c.length);
        // The product can span 2 * elSize words and must be brought back to the field size.
        reduce(b);

        //  Instantiate result object and return it
        return factory.fromElement(b);
    }

    /** {@inheritDoc} */
    @Override
    public FieldElement square()
    {
        // Squaring in a binary field has no cross terms: bit i moves to bit 2i. For example, X + 1
        // (0x3) squares to X^2 + 1 (0x5).
        int elSize = field.getWordCount();
        int[] a = value.toWords(elSize);
        int[] c = new int[elSize * 2];
        int ka = 0;

        // Each 32-bit input word becomes two output words. Each table lookup spreads one byte over
        // 16 bits.
        for (int i = 0; i < elSize; i++)
        {
            // Read 32-bits of the field element and expand to 64 bits in c array. Put
            // 16 bits in each 32-bit
            c[ka] = SquareTable.TABLE[a[i] & 0xff];
            c[ka] |= (SquareTable.TABLE[(a[i] >>> 8) & 0xff]) << 16;
            ka++;
            c[ka] = SquareTable.TABLE[(a[i] >>> 16) & 0xff];
            // An unsigned shift by 24 already leaves a value of 0 to 255, so no mask is needed.
            c[ka++] |= (SquareTable.TABLE[(a[i] >>> 24)]) << 16;
        }

        BitVector b = BitVector.fromWords(c, c.length);
        reduce(b);
        return factory.fromElement(b);
    }

    /** {@inheritDoc} */
    @Override
    public FieldElement invert()
    {
        // Zero has no inverse, and the loop below can only finish when u reaches 1.
        if (this.isZero())
        {
            throw new CryptoException("Inversion of zero is not valid.");
        }

        // Extended Euclid over GF(2)[X]. Invariant: x1 times this element equals u, and x2 times
        // it equals v, modulo the field polynomial. When u becomes 1, x1 is the inverse.
        BitVector u = (BitVector) this.value.clone();
        BitVector v = field.getPolynomial();
        BitVector x1 = BitVector.valueOf(new int[] {1});
        BitVector x2 = BitVector.valueOf(new int[] {0});

        while (!u.equalsInt(1))
        {
            // The bit-length difference is the degree difference. Adding v shifted by j cancels
            // u's top bit, so the degree strictly drops.
            int j = u.getBitLength() - v.getBitLength();
            if (j < 0)
            {
                // Swap u and v
                BitVector swap = u;
                u = v;
                v = swap;

                // Swap x1 and x2
                swap = x1;
                x1 = x2;
                x2 = swap;

                // After the swap u is the longer value, so the shift is non-negative.
                j = -j;
            }

            // Subtract j places of v from u and x2 from x1
            BitVector bvTmp = (BitVector) v.clone();
            bvTmp.shiftLeft(j);
            u.add(bvTmp);

            BitVector bvTmp2 = (BitVector) x2.clone();
            bvTmp2.shiftLeft(j);
            x1.add(bvTmp2);

            SensitiveDataClearer.clear(bvTmp);
            SensitiveDataClearer.clear(bvTmp2);
        }

        // x1 is returned, so it is not cleared.
        SensitiveDataClearer.clear(u);
        SensitiveDataClearer.clear(v);
        SensitiveDataClearer.clear(x2);

        return factory.fromElement(x1);
    }

    /**
     * Returns <tt>true</tt> if this element polynomial plus X is coprime to the field polynomial, i.e. the two
     * do not have a common factor.
     * 
     * @return <tt>true</tt> if this element polynomial plus X is coprime to the field polynomial, i.e. the two
     * do not have a common factor.
     */
    public boolean isCoprimeToX()
    {
        // Operate on a copy of the field element
        BitVector a = (BitVector) value.clone();

        // Add X
        a.add(polynomialX);

        // Get field polynomial
        BitVector f = field.getPolynomial();

        // Euclid's algorithm: when a reaches zero, f holds the gcd. The two are coprime only when
        // that gcd is 1.
        while (!a.isZero())
        {
            // Calculate j = deg(a(X)) - deg(f(X))
            int j = a.getBitLength() - f.getBitLength();
            if (j < 0)
            {
                // If j < 0 swap a and f
                BitVector swap = a;
                a = f;
                f = swap;
                j = -j;
            }

            // Subtract j places of f from a element
            BitVector bvTmp = (BitVector) f.clone();
            bvTmp.shiftLeft(j);
            a.add(bvTmp);
        }

        return f.equalsInt(1);
    }

    /**
     * Internal method to perform value reduction when needed.
     * 
     * @param b Bit vector to reduce.
     */
    void reduce(BitVector b)
    {
        // b is reduced in place. m is the field degree in bits and W is the number of words it
        // occupies.
        int m =  field.getFieldSize();
        int k = field.getTableBlocks();
        int W = BitUtil.wordCount(m);
        // Start bit of the reduction, m rounded down to a multiple of four. For example, m = 163
        // gives g = 160, W = 6 and m % 32 = 3.
        int g = (m/4) * 4;
        int[] tc = b.getWords();
        // Row index is (v << 4) | nibble, so the table needs 16 rows for each of the k + 1 nibble
        // positions.
        int[][] gu = field.getReductionTable();

		// Reduce using the field's lookup table, reading 4 bits at a time starting at bit g,
		// and adding the selected table row to the W words of the value.
		
		int rIndex1 = g;
        int i = W - 1;
        int[] gurow;

        // The switch on W % 4 peels the leftover top words so the inner loop always XORs groups of
        // four down to word 0.
        switch (W%4)
        {
            case 0:
			{
                // W is a multiple of 4
                for (int v=0; v<=k; v++)
                {
                    // rIndex1 is always a multiple of four, so a nibble never straddles two words.
                    gurow = gu[((v << 4) | ((tc[rIndex1 / 32] >>> (rIndex1 & 0x1f)) & 0xf))];
                    for (i = W - 1; i > 0;)
                    {
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                    }
                    rIndex1 += 4;
                }
                break;
            }

            case 1:
			{
                // W leaves a remainder of 1 word
                for (int v=0; v<=k; v++)
                {
                    gurow = gu[((v << 4) | ((tc[rIndex1 / 32] >>> (rIndex1 & 0x1f)) & 0xf))];
                    i = W - 1;
                    tc[i] ^= (gurow[i--]);
                    for(; i > 0;)
                    {
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                    }
                    rIndex1 += 4;
                }
                break;
            }

			case 2:
			{
                // W leaves a remainder of 2 words
                for (int v=0; v<=k; v++)
                {
                    gurow = gu[((v << 4) | ((tc[rIndex1 / 32] >>> (rIndex1 & 0x1f)) & 0xf))];
                    i = W - 1;
                    tc[i] ^= (gurow[i--]);
                    tc[i] ^= (gurow[i--]);
                    for (; i > 0;)
                    {
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                    }
                    rIndex1 += 4;
                }
                break;
            }

            case 3:
			{
                // W leaves a remainder of 3 words
                for (int v=0; v<=k; v++)
                {
                    gurow = gu[((v << 4) | ((tc[rIndex1 / 32] >>> (rIndex1 & 0x1f)) & 0xf))];
                    i = W - 1;
                    tc[i] ^= (gurow[i--]);
                    tc[i] ^= (gurow[i--]);
                    tc[i] ^= (gurow[i--]);
                    for (; i > 0;)
                    {
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                        tc[i] ^= (gurow[i--]);
                    }
                    rIndex1 += 4;
                }
                break;
            }
        }
        // Bits at and above bit m in the top word W - 1 are cleared; m % 32 is the count of used
        // bits there.
        BitUtil.clearTopBitStatic(tc, W, m % 32);

        b.setWords(tc, tc.length);
    }

}
