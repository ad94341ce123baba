/*
 * Produces the index array describing multiplication in a normal basis of a binary field, either
 * from a precomputed table or by linear algebra over GF(2). Each NormalBasis instance is an m×m
 * bit matrix stored as m row BitVectors. Computation builds the rows g^(2^i) and g·g^(2^i),
 * inverts the first matrix by elimination, and multiplies to express each product in the normal
 * basis. Set bits are then read back along rotated positions.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Bit matrix over GF(2), one row per field bit, used to derive the
 * multiplication table of a normal basis.
 */
final class NormalBasis
{
    private final DomainParams2 field;

    private final BitVector[] rows;


    private NormalBasis(DomainParams2 field)
    {
        this.field = field;
        this.rows = new BitVector[field.getFieldSize()];
    }

    static int[] basisFor(EllipticCurve2 curve)
    {
        final int[] result = NormalBasisTable.lookup(curve.getFieldSize());
        if (result != null)
        {
            return result;
        }

        return NormalBasis.computeNormalBasis(curve);
    }

    private static int[] computeNormalBasis(EllipticCurve2 curve)
    {
        final int m = curve.getFieldSize();
        final NormalBasis a = new NormalBasis(curve);
        final NormalBasis b = new NormalBasis(curve);

        // Word value 2 sets bit 1 alone, so g is the element whose only set bit is at position 1.
        final BitVector q = BitVector.fromWords(new int[] { 2, }, 1);
        final FieldElement g = curve.getBaseArithmetic().fromBits(q);
        FieldElement g2i = curve.getBaseArithmetic().fromBits(q);

        // Rows of a are g^(2^i), rows of b are g * g^(2^i).
        for (int i = 0; i < m; ++i)
        {
            a.rows[i] = g2i.getField();
            b.rows[i] = g.multiply(g2i).getField();
            g2i = g2i.square();
        }

        // triangularize reduces a in place while returning its inverse; a is not used after this
        // line. Row i of c is row i of b times a⁻¹.
        final NormalBasis c = b.multiply(a.triangularize());

        // Collect up to two set positions per rotated column.
        int index = 0;
        // Each of the m columns contributes up to two positions, written in column order.
        final int[] result = new int[2 * m - 1];
        for (int j = 0; j < m; ++j)
        {
            int count = 0;
            for (int i = 0; i < m && count < 2; ++i)
            {
                // Indices are rotated by j modulo m. For m = 5, j = 1 and i = 0, the code tests
                // row 4 at bit 4.
                final int b1 = (m - j) % m;
                final int c1 = (i - j) < 0 ?
                        (i - j) + m :
                        (i - j);

                if (c.rows[c1].testBit(b1))
                {
                    result[index++] = i;
                    ++count;
                }
            }
        }
        return result;
    }

    private static NormalBasis identity(DomainParams2 field)
    {
        final NormalBasis result = new NormalBasis(field);
        for (int i = 0; i < field.getFieldSize(); ++i)
        {
            final BitVector r = BitVector.create();
            // Row i holds only bit i, placed in word i/32 at bit i%32.
            r.setWord(i / 32, 1 << (i % 32));
            result.rows[i] = r;
        }
        return result;
    }

    /**
     * Gauss-Jordan elimination over GF(2); returns the inverse while reducing
     * this matrix in place.
     */
    private NormalBasis triangularize()
    {
        final NormalBasis result = NormalBasis.identity(this.field);
        for (int i = 0; i < this.field.getFieldSize(); ++i)
        {
            final int pi = i / 32;
            final int pb = i % 32;
            // tb equals i; it is the same bit addressed directly for testBit.
            final int tb = pi * 32 + pb;

            int sj = i;
            while (sj < this.field.getFieldSize())
            {
                // Looks for the first row at or below i that has bit i set, to use as the pivot.
                if (((rows[sj].getWord(pi) >>> pb) & 1) == 0)
                {
                    ++sj;
                    continue;
                }
                if (i != sj)
                {
                    BitVector t = rows[i];
                    rows[i] = rows[sj];
                    rows[sj] = t;
                    t = result.rows[i];
                    result.rows[i] = result.rows[sj];
                    result.rows[sj] = t;
                }
                // Clears bit i from every other row, above as well as below the pivot. If no pivot
                // exists, the column is left as is.
                for (int j = 0; j < this.field.getFieldSize(); ++j)
                {
                    if (j == i || !rows[j].testBit(tb))
                    {
                        continue;
                    }
                    rows[j].xor(rows[i]);
                    result.rows[j].xor(result.rows[i]);
                }
                break;
            }
        }
        return result;
    }

    private NormalBasis multiply(NormalBasis other)
    {
        final NormalBasis result = new NormalBasis(field);
        final int fieldSize = field.getFieldSize();
        for (int i = 0; i < fieldSize; ++i)
        {
            result.rows[i] = other.apply(this.rows[i]);
        }

        return result;
    }

    /**
     * Returns x times this matrix over GF(2): the XOR of every row whose index is a set bit of x.
     */
    private BitVector apply(BitVector x)
    {
        final BitVector result = BitVector.create();
        final int fieldSize = this.field.getFieldSize();
        for (int i = 0; i < fieldSize; ++i)
        {
            if (x.testBit(i))
            {
                result.xor(rows[i]);
            }
        }
        return result;
    }

}
