package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * Represents an element of a Galois field GF(2^128).
 */
public final class GaloisElement128 implements JCMCloneable, SensitiveData, Serializable {

    private static final int rounds = 32;

    private static final int tableWidth = 16;

    /**
     * In the reflected bit order used here, words[3] bit 31 is the x^0 coefficient and words[0]
     * bit 0 is x^127. The top byte 0xe1 encodes 1 + x + x^2 + x^7, the low terms of the reduction
     * polynomial.
     */
    private static final int[] reductionConstant = new int[] { 0, 0, 0, 0xe1000000 };

    private boolean precompute = false;

    /**
     * words[3] holds the first four loaded bytes and words[0] the last four, so a right shift
     * across the array raises every coefficient's degree by one.
     */
    int[] words = new int[4];

    /**
     * table[r][n] holds this element times the 4-bit value n placed at degrees 4r..4r+3. It is
     * allocated only when precomputing and stays null otherwise.
     */
    int[][][] table;

    /**
     * Constructs a new zero element and does not pre-compute anything.
     */
    public GaloisElement128() {
        this(false);
    }

    /**
     * Constructs a new zero element.
     * 
     * @param doPrecompute <code>true</code> to pre-compute lookup table to allow subsequent speedier multiplications,
     *            <code>false</code> to do nothing extra.
     */
    public GaloisElement128(boolean doPrecompute) {
        precompute = doPrecompute;
        if (precompute) {
            table = new int[rounds][tableWidth][4];
        }
    }

    /**
     * Loads the element with data from a byte array. The bytes <code>data[offset]</code> through
     * <code>data[offset+15]</code> will be loaded into <code>this</code> element.
     * 
     * @param data a byte array containing the bytes with the desired data
     * @param offset the offset into <code>data</code> where the desired bytes begin
     */
    public void loadBytes(byte[] data, int offset) {
        // we store the bytes in reverse order
        words[3] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);
        // The first byte needs no 0xff mask, because shifting left by 24 pushes its sign-extension
        // bits out of the int. data must hold at least offset + 16 bytes or the reads throw
        // ArrayIndexOutOfBoundsException.
        offset += 4;
        words[2] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);
        offset += 4;
        words[1] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);
        offset += 4;
        words[0] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);

        // The table depends on the element's value, so every load rebuilds all 32 rounds.
        if (precompute) {
            buildTable();
        }
    }

    /**
     * Resets the element to zero.
     */
    public void reset() {
        // Only words are zeroed; a precomputed table still describes the previous value until the
        // next loadBytes.
        words[0] = 0;
        words[1] = 0;
        words[2] = 0;
        words[3] = 0;
    }

    /**
     * Xors another element with this element. Assigns result to this element.
     * 
     * @param other the element to xor
     */
    public void xor(GaloisElement128 other) {
        words[0] ^= other.words[0];
        words[1] ^= other.words[1];
        words[2] ^= other.words[2];
        words[3] ^= other.words[3];
    }

    /**
     * Construct the lookup table for quick computation of the product of this element and another element.
     */
    private void buildTable() {
        // Each round covers four consecutive degrees. Round r sets entry 8 to this * x^(4r), then
        // entries 4, 2 and 1 to x^(4r+1), x^(4r+2) and x^(4r+3). The next round continues from
        // entry 1 times x.
        for (int round = 0; round < rounds; round++) {
            if (round == 0) {
                // Round 0 starts from a copy, so the table never shares the words array that
                // loadBytes and reset overwrite.
                table[round][8] = ArrayCopier.copyInts(words);
            } else {
                mulX(table[round - 1][1], table[round][8]);
            }

            mulX(table[round][8], table[round][4]);
            mulX(table[round][4], table[round][2]);
            mulX(table[round][2], table[round][1]);

            // Fill the other entries as xors of the single-bit ones: bit 2 gives 3, bit 4 gives 5
            // to 7, bit 8 gives 9 to 15. Entry 0 is never written and stays zero. For example,
            // table[r][10] = table[r][8] ^ table[r][2].
            for (int bit = 2; bit < tableWidth; bit += bit) {
                for (int subbit = 1; subbit < bit; subbit++) {
                    table[round][bit + subbit][0] = table[round][bit][0] ^ table[round][subbit][0];
                    table[round][bit + subbit][1] = table[round][bit][1] ^ table[round][subbit][1];
                    table[round][bit + subbit][2] = table[round][bit][2] ^ table[round][subbit][2];
                    table[round][bit + subbit][3] = table[round][bit][3] ^ table[round][subbit][3];
                }
            }
        }
    }

    /**
     * Computes the product of this element and another element. Assigns result to the <code>result</code> element.
     * 
     * @param x the other element
     * @param result the product
     */
    public void multiply(GaloisElement128 x, GaloisElement128 result) {
        int t3, t2, t1, t0;

        // The table is read unconditionally, so this element must have been built with precompute
        // and loaded through loadBytes. x's words go into locals first and this element's words
        // are never read, so result may be x or this.
        t3 = x.words[3];
        t2 = x.words[2];
        t1 = x.words[1];
        t0 = x.words[0];
        // The low nibble of words[3] covers degrees 28 to 31, which is round 7. words[2], words[1]
        // and words[0] are offset by 8, 16 and 24 rounds. For example, nibble 0xA in words[3] adds
        // this * (x^28 + x^30).
        int n3 = t3 & 0xf;
        int n2 = t2 & 0xf;
        int n1 = t1 & 0xf;
        int n0 = t0 & 0xf;

        result.words[0] = table[7][(n3)][0] ^ table[15][(n2)][0] ^ table[23][(n1)][0] ^ table[31][(n0)][0];
        result.words[1] = table[7][(n3)][1] ^ table[15][(n2)][1] ^ table[23][(n1)][1] ^ table[31][(n0)][1];
        result.words[2] = table[7][(n3)][2] ^ table[15][(n2)][2] ^ table[23][(n1)][2] ^ table[31][(n0)][2];
        result.words[3] = table[7][(n3)][3] ^ table[15][(n2)][3] ^ table[23][(n1)][3] ^ table[31][(n0)][3];

        // Each further nibble steps one round lower; with the first step this covers all 8 nibbles
        // of each word, 32 lookups in all.
        for (int byt = 6; byt >= 0; byt--) {
            t3 >>>= 4;
            t2 >>>= 4;
            t1 >>>= 4;
            t0 >>>= 4;
            n3 = t3 & 0xf;
            n2 = t2 & 0xf;
            n1 = t1 & 0xf;
            n0 = t0 & 0xf;

            result.words[0] ^=
                    table[byt][n3][0] ^ table[byt + 8][n2][0] ^ table[byt + 16][n1][0] ^ table[byt + 24][n0][0];
            result.words[1] ^=
                    table[byt][n3][1] ^ table[byt + 8][n2][1] ^ table[byt + 16][n1][1] ^ table[byt + 24][n0][1];
            result.words[2] ^=
                    table[byt][n3][2] ^ table[byt + 8][n2][2] ^ table[byt + 16][n1][2] ^ table[byt + 24][n0][2];
            result.words[3] ^=
                    table[byt][n3][3] ^ table[byt + 8][n2][3] ^ table[byt + 16][n1][3] ^ table[byt + 24][n0][3];
        }
    }

    /**
     * Multiplies the provided element by field element "x" and puts result in <code>result</code>.
     * 
     * @param element the element to multiply by "x"
     * @param result the result of the multiplication by "x"
     */
    private static void mulX(int[] element, int[] result) {
        // element and result must be distinct arrays. shiftRight reads input[3] after writing
        // result[3], and the parity test reads element[0] after the shift.
        shiftRight(element, result);

        // if element is odd, reduce result by XORing with reductionConstant
        if ((element[0] & 1) != 0) {
            // The shifted-out x^127 coefficient becomes x^128, which is replaced by the low terms
            // in reductionConstant; only the top word changes.
            result[3] ^= reductionConstant[3];
        }
    }

    /**
     * Shifts all coefficients of <code>input</code> one bit position to the right and puts result in
     * <code>result</code>.
     * 
     * @param input the input element
     * @param result the resulting element, shifted one bit position to the right
     */
    private static void shiftRight(int[] input, int[] result) {
        result[3] = input[3] >>> 1;

        result[2] = input[2] >>> 1;
        // Bit 0 of each higher-index word carries into bit 31 of the next lower one. Bit 0 of
        // input[0] is dropped here and handled by the reduction in mulX.
        result[2] |= input[3] << 31;

        result[1] = input[1] >>> 1;
        result[1] |= input[2] << 31;

        result[0] = input[0] >>> 1;
        result[0] |= input[1] << 31;
    }

    /**
     * Returns the octet string representation of the element.
     * 
     * @return 16-byte octet string representation of this element
     */
    public byte[] toOctetString() {
        // words[3] goes to bytes 0-3 and words[0] to bytes 12-15, the same word order loadBytes
        // uses.
        byte[] result = new byte[16];

        // words are already in reverse order
        ByteUtil.putInt(words[0], result, 12);
        ByteUtil.putInt(words[1], result, 8);
        ByteUtil.putInt(words[2], result, 4);
        ByteUtil.putInt(words[3], result, 0);

        return result;
    }

    /**
     * Returns the hash code of the element.
     * 
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Only words count, matching equals; the table and the precompute flag play no part in
        // either. The int sums may overflow, which only wraps the hash.
        int code = 0;

        code += words[0] * 3;
        code += words[1] * 3;
        code += words[2] * 3;
        code += words[3] * 3;

        return code;
    }

    /**
     * Returns <code>true</code> if the provided object is equal to this element. The object must be a
     * <code>GaloisElement128</code> having equal-valued words.
     * 
     * @param other the object to compare to
     * @return <code>true</code> if the objects are equal, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GaloisElement128)) {
            return false;
        }

        GaloisElement128 elem = (GaloisElement128) other;

        if (words[0] == elem.words[0] && words[1] == elem.words[1] && words[2] == elem.words[2]
                && words[3] == elem.words[3]) {
            return true;
        }

        return false;
    }

    /**
     * Clears any sensitive data from this object.
     */
    @Override
    public void clearSensitiveData() {
        // clear words array
        reset();

        // clear table
        if (table != null) {
            // Every table row is zeroed in place. The precompute flag and the arrays stay, so a
            // later loadBytes rebuilds the table into them.
            for (int rd = 0; rd < table.length; rd++) {
                for (int el = 0; el < table[0].length; el++) {
                    SensitiveDataClearer.clearInts(table[rd][el]);
                }
            }
        }
    }

    @Override
    public Object clone() {
        try {
            // shallow copy
            GaloisElement128 elem = (GaloisElement128) super.clone();

            // clone words
            elem.words = ArrayCopier.copyInts(words);

            // clone table
            if (table != null) {
                // Uses the constructor's fixed dimensions and copies each row, so the clone shares
                // no arrays with this element.
                elem.table = new int[rounds][tableWidth][4];
                for (int rd = 0; rd < table.length; rd++) {
                    for (int el = 0; el < table[0].length; el++) {
                        elem.table[rd][el] = ArrayCopier.copyInts(table[rd][el]);
                    }
                }
            }

            return elem;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
