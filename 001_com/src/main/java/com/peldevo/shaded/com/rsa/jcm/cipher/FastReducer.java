/*
 * Reduces a BigNum2 of up to 16 32-bit words modulo the modulus held by ArithmeticBase, and writes
 * the result back into the same object. A value of exactly 8 words gets at most one subtraction,
 * and a shorter one is left as it is. A longer one is copied into a 16-word scratch array, and
 * each of its 8 low words is rebuilt as a fixed signed sum of itself and chosen high words, with a
 * signed carry rippling from word 0 up to word 7. The carry left above word 7 is cancelled by
 * adding or subtracting the modulus repeatedly, and a last comparison keeps the result below the
 * modulus.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Fast modulo reducer - will handle only specific curves.
 * @exclude
 */
public class FastReducer
    extends ArithmeticBase
{
    /**
     * Largest input size in words and the size of the scratch array; an input longer than this
     * makes System.arraycopy throw IndexOutOfBoundsException.
     */
    private static final int WORDS = 16;
    /**
     * Word count of a reduced value; the word-by-word rebuild and the modulus add and subtract
     * loops work on exactly this many words.
     */
    private static final int HALF_WORDS = 8;

    /**
     * Both constructors only hand their arguments to ArithmeticBase, which supplies the modulus
     * that reduce compares and subtracts against.
     */
    FastReducer(BinaryField field)
    {
        super(field);
    }

    FastReducer(BinaryField field, BigNum2 c)
    {
        super(field, c);
    }

    /**
     * Perform fast module reduction
     * @param v  value to be reduced
     */
    @Override
    public void reduce(BigNum2 v)
    {
        /*
           Note: This accesses the BigNum2's word array directly.
         */

        int[] words = v.getWords();
        // The word array taken from v is only read, as the source of the copy below; the result
        // reaches v only through setWords and subtract at the end.
        int length = v.getWordCount();

        // An 8-word value gets one subtraction at most, so it ends below the modulus only when it
        // started below twice the modulus; for example, modulus plus 5 becomes 5.
        if (length == HALF_WORDS)
        {
            switch (v.compare(modulus))
            {
                case -1: // v < modulus
                    return;
                // Equal input subtracts to zero, the same step that the greater case takes.
                case 0: // v == modulus
                    v.subtract(modulus);
                    return;
                default: // v > modulus
                    v.subtract(modulus);
                    return;
            }
        }
        else if (length < HALF_WORDS)
        {
            // Fewer than 8 words is taken as already reduced and returned without a comparison
            // against the modulus.
            return;
        }
        // Java zero-fills the array, so for inputs of 9 to 15 words the missing high words count
        // as zero in the sums below.
        int[] tmp = new int[WORDS];
        System.arraycopy(words, 0, tmp, 0, length);

        // Each low word is rebuilt from sums and differences of the high words;
        // sNN holds the signed carry/borrow passed on to the next word.
        int t1, t3, t4, t5;

        // word 0
        t1 = tmp[8];
        // Word 0 starts from its own value rather than from a carry: tmp[0] + tmp[8] + tmp[9] -
        // tmp[11] - tmp[12] - tmp[13] - tmp[14]. Each low block reads only its own low word and
        // high words 8 to 15, so writing each result back into tmp in place never spoils a later
        // block.
        t3 = tmp[0];
        t4 = t3 + t1;
        // Branch-free unsigned test t4 < t1, which is the carry out of t3 + t1: when the top bits
        // differ it takes t1's top bit, otherwise the sign of the difference of the low 31 bits.
        // Example: t1 = 0xFFFFFFFF and t3 = 1 give t4 = 0, the top bits differ, t1's top bit is 1,
        // so the carry is 1.
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s01 = t5;

        t1 = tmp[9];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        // Carries are counted rather than kept as a flag; with two additions and four subtractions
        // in word 0, the running count ends between -4 and 2.
        int s02 = t5 + (s01);

        t1 = tmp[11];
        t3 = t4;
        t4 = t3 - t1;
        // Same test with the roles swapped: for t4 = t3 - t1, the borrow is t3 < t4 unsigned.
        // Example: t3 = 0 and t1 = 1 give t4 = 0xFFFFFFFF, so the borrow is 1 and the count drops
        // by one.
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s03 = s02 - t5;

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s04 = s03 - t5;

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s05 = s04 - t5;

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s06 = s05 - t5;
        tmp[0] = t4;

        // word 1
        t1 = tmp[1];
        // The signed carry from word 0 enters as the first addend, taken as its 32-bit pattern, so
        // a negative carry c is added as c + 2^32.
        t3 = s06;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        // The (s06 >> 31) term takes off that extra 2^32: it is -1 when the incoming carry is
        // negative and 0 otherwise. Example: c = -1 and tmp[1] = 5 give t4 = 4 with an unsigned
        // carry of 1, and 1 + (-1) = 0 is the right carry for 5 - 1.
        int s07 = t5 + ((s06 >> 31));

        t1 = tmp[9];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s08 = t5 + (s07);

        t1 = tmp[10];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s09 = t5 + (s08);

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s10 = s09 - t5;

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s11 = s10 - t5;

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s12 = s11 - t5;

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s13 = s12 - t5;
        tmp[1] = t4;

        // word 2
        t1 = tmp[2];
        t3 = s13;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s14 = t5 + ((s13 >> 31));

        t1 = tmp[10];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s15 = t5 + (s14);

        t1 = tmp[11];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s16 = t5 + (s15);

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s17 = s16 - t5;

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s18 = s17 - t5;

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s19 = s18 - t5;
        tmp[2] = t4;

        // word 3
        t1 = tmp[3];
        t3 = s19;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s20 = t5 + ((s19 >> 31));

        t1 = tmp[11];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s21 = t5 + (s20);

        // A doubled term is added as two separate steps, each with its own carry test, since one
        // step handles a single 32-bit addend.
        t1 = tmp[11];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s22 = t5 + (s21);

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s23 = t5 + (s22);

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s24 = t5 + (s23);

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s25 = t5 + (s24);

        t1 = tmp[8];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s26 = s25 - t5;

        t1 = tmp[9];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s27 = s26 - t5;

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s28 = s27 - t5;
        tmp[3] = t4;

        // word 4
        t1 = tmp[4];
        t3 = s28;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s29 = t5 + ((s28 >> 31));

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s30 = t5 + (s29);

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s31 = t5 + (s30);

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s32 = t5 + (s31);

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s33 = t5 + (s32);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s34 = t5 + (s33);

        t1 = tmp[9];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s35 = s34 - t5;

        t1 = tmp[10];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s36 = s35 - t5;
        tmp[4] = t4;

        // word 5
        t1 = tmp[5];
        t3 = s36;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s37 = t5 + ((s36 >> 31));

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s38 = t5 + (s37);

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s39 = t5 + (s38);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s40 = t5 + (s39);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s41 = t5 + (s40);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s42 = t5 + (s41);

        t1 = tmp[10];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s43 = s42 - t5;

        t1 = tmp[11];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s44 = s43 - t5;
        tmp[5] = t4;

        // word 6
        t1 = tmp[6];
        t3 = s44;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s45 = t5 + ((s44 >> 31));

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s46 = t5 + (s45);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s47 = t5 + (s46);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s48 = t5 + (s47);

        t1 = tmp[14];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s49 = t5 + (s48);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s50 = t5 + (s49);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s51 = t5 + (s50);

        t1 = tmp[8];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s52 = s51 - t5;

        t1 = tmp[9];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s53 = s52 - t5;
        tmp[6] = t4;

        // word 7
        t1 = tmp[7];
        t3 = s53;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s54 = t5 + ((s53 >> 31));

        t1 = tmp[8];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s55 = t5 + (s54);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s56 = t5 + (s55);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s57 = t5 + (s56);

        t1 = tmp[15];
        t3 = t4;
        t4 = t3 + t1;
        t5 = (t1 & (t1 ^ t4) | (t4 & 0x7fffffff) - (t1 & 0x7fffffff) & ~(t1 ^ t4)) >>> 31;
        int s58 = t5 + (s57);

        t1 = tmp[10];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s59 = s58 - t5;

        t1 = tmp[11];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s60 = s59 - t5;

        t1 = tmp[12];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s61 = s60 - t5;

        t1 = tmp[13];
        t3 = t4;
        t4 = t3 - t1;
        t5 = (t4 & (t4 ^ t3) | (t3 & 0x7fffffff) - (t4 & 0x7fffffff) & ~(t4 ^ t3)) >>> 31;
        int s62 = s61 - t5;
        tmp[7] = t4;

        // s62 is the signed carry above word 7, so the value now stands as the 8 words in tmp plus
        // overflow times 2^256; words 8 to 15 of tmp are no longer used.
        int overflow = s62;

        if (overflow != 0)
        { // bring the carry back to zero by adding or subtracting the modulus

            // Only the first 8 words of the modulus array are passed to the add and subtract calls
            // below.
            int n[] = modulus.getWords();

            // A negative carry means the value is below the 8 stored words, so the modulus is
            // added; a positive one means it is above them, so the modulus is subtracted. Each
            // call's return value is added to overflow, and the step repeats until overflow
            // reaches zero.
            if (overflow < 0)
            {
                overflow += MultiPrecisionMath.add(tmp, HALF_WORDS, n, HALF_WORDS, tmp);
                while (overflow != 0)
                {
                    overflow += MultiPrecisionMath.add(tmp, HALF_WORDS, n, HALF_WORDS, tmp);
                }
            }
            else
            {
                overflow += MultiPrecisionMath.subtract(tmp, HALF_WORDS, n, HALF_WORDS, tmp);
                while (overflow != 0)
                {
                    overflow += MultiPrecisionMath.subtract(tmp, HALF_WORDS, n, HALF_WORDS, tmp);
                }
            }
        }

        // Only the 8 low words of tmp become the new value of v.
        v.setWords(tmp, HALF_WORDS);

        // One final subtraction brings a result equal to or just above the modulus into range; a
        // result equal to the modulus becomes zero.
        if (v.compare(modulus) >= 0)
        {
            v.subtract(modulus);
        }
    }
}
