/*
 * Reuses BigNumber's storage and normalization for GF(2) polynomials and adds word-level access,
 * bounded rotation and XOR addition. Factories build vectors from bytes or from copied word
 * arrays. Word getters return copies trimmed or zero-padded to a requested count. Direct writes to
 * the word array must be followed by setLength and normalize, because bit length, comparison and
 * XOR read only the first length words and expect the words past them to be zero.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;

/**
 * A vector of bits, least significant word first: the value of a binary field element, a
 * polynomial over GF(2) whose bit i is the coefficient of x^i. Adding two vectors is their
 * exclusive or.
 *
 * The word array may be written directly; {@link #setLength(int)} and {@link #normalize()} then
 * bring the used length up to date.
 */
public class BitVector extends BigNum2 {

    private static final long serialVersionUID = 1L;

    public BitVector() {
        super();
    }

    public BitVector(BigNum value) {
        super(value);
    }

    // ---------------------------------------------------------------- factories

    public static BitVector create() {
        return new BitVector();
    }

    public static BitVector newInstance() {
        return new BitVector();
    }

    public static BitVector zero() {
        return new BitVector();
    }

    /**
     * Returns a zero vector with room for wordCount words.
     */
    public static BitVector allocate(int wordCount) {
        BitVector v = new BitVector();
        // resize only reserves capacity; the value stays zero with length 0.
        v.resize(wordCount);
        return v;
    }

    /**
     * Returns the vector of len bytes at offset, most significant byte first.
     */
    public static BitVector fromBytes(byte[] bytes, int offset, int len) {
        BitVector v = new BitVector();
        v.setBytes(bytes, offset, len);
        return v;
    }

    public static BitVector fromInts(int[] words) {
        return fromWords(words, 0, words.length);
    }

    public static BitVector valueOf(int[] words) {
        return fromInts(words);
    }

    public static BitVector fromWords(int[] words, int count) {
        return fromWords(words, 0, count);
    }

    /**
     * Returns the vector of count words starting at words[offset].
     */
    public static BitVector fromWords(int[] words, int offset, int count) {
        BitVector v = new BitVector();
        int[] copy = new int[Math.max(count, 1)];
        System.arraycopy(words, offset, copy, 0, count);
        v.setWords(copy, count);
        return v;
    }

    // ---------------------------------------------------------------- words

    /**
     * Makes room for wordCount words, keeping the value.
     */
    public void resize(int wordCount) {
        ensureCapacity(wordCount);
    }

    /**
     * Declares the first wordCount words of the array as used, after they were written
     * directly. Call {@link #normalize()} to drop zero top words.
     */
    public void setLength(int wordCount) {
        ensureCapacity(wordCount);
        // Unlike setWordCount, this leaves zero top words in place until normalize runs, so
        // getBitLength and compare can misreport the value in between.
        length = wordCount;
    }

    public void setWordCount(int wordCount) {
        setLength(wordCount);
        normalize();
    }

    @Override
    public void normalize() {
        super.normalize();
    }

    public int getWord(int index) {
        // Words past the used length read as zero without touching the array.
        return index < length ? words[index] : 0;
    }

    public void setWord(int index, int value) {
        ensureCapacity(index + 1);
        words[index] = value;
        if (index >= length) {
            length = index + 1;
        }
        // Storing 0 in the top word shrinks length through normalize.
        normalize();
    }

    public int[] getWordArray() {
        return getWords();
    }

    /**
     * Returns a new array of count words holding the low words of the vector.
     */
    public int[] getWords(int count) {
        int[] copy = new int[count];
        // Copies at most the used words; a larger count pads with zeros and a smaller one drops
        // the high words.
        System.arraycopy(words, 0, copy, 0, Math.min(count, length));
        return copy;
    }

    public int[] copyWords(int count) {
        return getWords(count);
    }

    public int[] toWordArray(int count) {
        return getWords(count);
    }

    public int[] toWords(int count) {
        return getWords(count);
    }

    public int[] toIntArray(int count) {
        return getWords(count);
    }

    /**
     * Rotates bits 0 .. top left by one place: bit i goes to i + 1 and bit top to 0.
     */
    public void cyclicShift(int top) {
        cyclicShiftBy(1, top);
    }

    /**
     * Rotates bits 0 .. top left by n places.
     */
    public void cyclicShiftBy(int n, int top) {
        int size = top + 1;
        // Brings n into 0 .. top, so a negative n rotates right; e.g. top 3 and n -1 give n 3.
        n = ((n % size) + size) % size;
        if (n == 0) {
            return;
        }
        // Worked example, top 3 (4 bits), value 1001, n 1: high is 1001 >> 3 = 1, the shift gives
        // 10010, clearing bits from 4 up gives 0010, and XOR with high gives 0011.
        BitVector high = (BitVector) clone();
        high.shiftRight(size - n);
        shiftLeft(n);
        // Clears the bits pushed past top, working from the highest bit down so setBit shrinks
        // length as it goes.
        for (int i = getBitLength() - 1; i >= size; i--) {
            setBit(i, 0);
        }
        // high holds only bits below n, and the shifted value has those bits clear, so XOR acts as
        // OR here.
        xor(high);
    }

    // ---------------------------------------------------------------- GF(2) addition

    /**
     * Adds other in GF(2): this = this xor other.
     */
    public void xor(BitVector other) {
        int max = Math.max(length, other.length);
        ensureCapacity(max);
        // Words from this.length up are zero by the invariant, so XOR simply copies other's words
        // there.
        for (int i = 0; i < other.length; i++) {
            words[i] ^= other.words[i];
        }
        length = max;
        // Equal vectors cancel to zero, and normalize drops every zero top word.
        normalize();
    }

    public void add(BitVector other) {
        xor(other);
    }
}
