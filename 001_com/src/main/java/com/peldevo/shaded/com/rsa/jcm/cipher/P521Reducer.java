/*
 * A field element for the prime 2^521 - 1. Its reduce shifts the bits above position 520 down and
 * adds them to the rest until the value fits in 521 bits, after which at most one subtraction of
 * the modulus remains.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Element of the field of p = 2^521 - 1, reduced by adding the bits above 521 to the low bits.
 */
public class P521Reducer extends ArithmeticBase {

    private static final long serialVersionUID = 1L;

    private static final int BITS = 521;

    P521Reducer(BinaryField field) {
        super(field);
    }

    P521Reducer(BinaryField field, BigNum2 value) {
        super(field, value);
    }

    /**
     * Since 2^521 = 1 mod p, v = high * 2^521 + low reduces to high + low.
     */
    @Override
    public void reduce(BigNum2 v) {
        while (v.getBitLength() > BITS) {
            // high is a shifted clone, so v still holds its low 521 bits for the clearing below.
            BigNum2 high = (BigNum2) v.clone();
            high.shiftRight(BITS);
            for (int i = v.getBitLength() - 1; i >= BITS; i--) {
                v.setBit(i, 0);
            }
            // The sum can carry past bit 520 again, which is why the loop repeats.
            v.add(high);
            high.clearSensitiveData();
        }
        // After the loop v < 2^521 = p + 1, so v is at most p and one subtraction suffices; a v
        // equal to p becomes 0.
        if (v.compare(modulus) >= 0) {
            v.subtract(modulus);
        }
    }
}
