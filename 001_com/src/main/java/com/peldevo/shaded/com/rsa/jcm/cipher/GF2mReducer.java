/*
 * Reduces a polynomial of up to 2m−1 bits over GF(2), packed into 32-bit words, back below degree
 * m, where m is the field size. Each bit at position p ≥ m is XORed into positions p−m and p−m+t,
 * with t the field's middle term, in two folds. The first fold takes the bits from m−1+m/2 upward;
 * since that fold can land bits at positions up to m−2+t, the second fold then takes what remains
 * from bit m up to m−2+m/2. The result is written back with the field's word length.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class GF2mReducer extends BinaryFieldElementInverse
{
    GF2mReducer(BinaryField binaryField0, BitVector bitVector)
    {
        super(binaryField0, bitVector);
    }

    @Override
    void reduce(BitVector bitVector0)
    {
        int overflow;
        // Twice the word count of an m-bit value, which is room for an unreduced product.
        int bufferWords = BitUtil.wordCount(this.field.getFieldSize()) << 1;
        int wordLength = this.field.getWordLength();
        int[] words = bitVector0.getWords(bufferWords);
        int middleTerm = this.field.getMiddleTerm();
        int[] high = new int[wordLength + 1];
        int[] shifted = new int[wordLength + 1];
        // For m = 163: start bit 162 + 81 = 243, so highStart is word 7 and highBit is 19, and
        // highLength is (324 >>> 5) − 7 + 1 = 4 words.
        int highStart = ((this.field.getFieldSize() - 1) + (this.field.getFieldSize() >>> 1)) >>> 5;
        int highLength = (((this.field.getFieldSize() << 1) - 2) >>> 5) - highStart + 1;
        int highBit = (this.field.getFieldSize() - 1 + (this.field.getFieldSize() >>> 1)) % 32;
        high[highLength] = 0;
        System.arraycopy(words, highStart, high, 0, highLength);
        // Drops the bits of the first word that lie below m−1+m/2, so only the top part is folded
        // here.
        high[0] = (high[0] >>> highBit) << highBit;
        // Bits from m−1+m/2 land at m/2−1+t, the x^t image; termStart, termEnd and termBit locate
        // that span in words and bits.
        int termStart = ((this.field.getFieldSize() >>> 1) - 1 + middleTerm) >>> 5;
        int termEnd = ((this.field.getFieldSize() - 2) + middleTerm) >>> 5;
        int termBit = (((this.field.getFieldSize() >>> 1) - 1) + middleTerm) % 32;
        shifted[highLength] = 0;
        // Aligns the extracted bits to termBit by shifting left or right by the difference; a left
        // shift can spill into the extra word kept at index highLength.
        if (highBit < termBit)
        {
            int carry = MultiPrecisionMath.shiftLeft(high, highLength - 1, termBit - highBit,
                    shifted);
            if (carry != 0)
            {
                shifted[highLength] = carry;
            }
        }
        else
        {
            MultiPrecisionMath.shiftRightCopy(high, highLength - 1,
                    highBit - termBit, shifted);
        }
        for (int k = termEnd - termStart; k >= 0; k--)
        {
            words[termStart + k] ^= shifted[k];
        }
        // The same bits also land at m/2−1, the image of the constant term.
        int lowStart = (this.field.getFieldSize() >>> 1) - 1 >>> 5;
        int lowEnd = (this.field.getFieldSize() - 2) >>> 5;
        int lowBit = ((this.field.getFieldSize() >>> 1) - 1) % 32;
        shifted[lowEnd] = 0;
        if (highBit <= lowBit)
        {
            overflow = MultiPrecisionMath.shiftLeftAtOffset(high, highLength - 1,
                    lowBit - highBit, shifted, lowStart);
            if (overflow != 0)
            {
                shifted[lowEnd] = overflow;
            }
        }
        else
        {
            MultiPrecisionMath.shiftRightAtOffset(high, highLength - 1, highBit -
                    lowBit, shifted, lowStart);
        }
        for (int k = lowStart; k <= lowEnd; k++)
        {
            words[k] ^= shifted[k];
        }
        // Removes the bits from m−1+m/2 up, now that both images of them have been XORed in.
        BitUtil.clearHighBits(words, ((this.field.getFieldSize() - 1) + (this.field.getFieldSize() >>> 1) >>> 5) + 1, (((this.field.getFieldSize()
                - 1) + (this.field.getFieldSize() >>> 1)) % 32));
        // Copies the remaining bits from m through m−2+m/2, shifted down by m, into high starting
        // at bit 0.
        int topWord = this.field.getFieldSize() >>> 5;
        MultiPrecisionMath.shiftRightFrom(words, topWord, (((this.field.getFieldSize()
                - 2) + (this.field.getFieldSize() >>> 1)) >>> 5) - topWord, this.field.getFieldSize() % 32, high);
        int halfWords = BitUtil.wordCount((this.field.getFieldSize() >>> 1)
                - 1);
        int termWord = middleTerm >>> 5;
        int termLast = ((this.field.getFieldSize() >>> 1) - 2) + middleTerm >>> 5;
        int termShift = middleTerm % 32;
        shifted[termLast] = 0;
        // XORs that part in again at offset t, with any overflow word written to termLast.
        int carryOut = MultiPrecisionMath.shiftLeftAtOffset(high, halfWords - 1,
                termShift, shifted, termWord);
        if (carryOut != 0)
        {
            shifted[termLast] = carryOut;
        }
        for (int k = termWord; k <= termLast; k++)
        {
            words[k] ^= shifted[k];
        }
        // And once at offset 0 for the constant term.
        for (int k = (this.field.getFieldSize() >>> 1) - 2 >>> 5; k >= 0; k--)
        {
            words[k] ^= high[k];
        }
        // Finally clears every bit at or above m in the top word, leaving a value of degree below
        // m.
        BitUtil.clearHighBits(words, wordLength, this.field.getFieldSize() % 32);
        bitVector0.setWords(words, wordLength);
    }
}
