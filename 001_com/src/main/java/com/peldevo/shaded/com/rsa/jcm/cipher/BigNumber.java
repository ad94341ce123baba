/*
 * Stores a non-negative integer in a growable little-endian int array and normalizes after every
 * write, so length, compare, equals and hashCode can rely on a nonzero top word and on zero words
 * past length. Addition, subtraction, bit access, shifts and byte conversion work on the words
 * directly. Multiplication, division, modular arithmetic, square roots and random draws convert to
 * BigInteger through toBigInteger, compute there, and return through setBigInteger, which rejects
 * negative results. Temporary and replaced arrays are passed to Zeroizer before they are dropped.
 * Most one-line methods are alternate names that forward to a single implementation, which is
 * where behavior changes belong.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.math.BigInteger;

/**
 * A mutable multi-precision non-negative integer. The value is held as 32-bit words, least
 * significant word first; {@code length} words are in use and the top used word is nonzero.
 *
 * Operations taking a result argument write into it and leave the operands unchanged. The result
 * may be the same object as an operand.
 */
public class BigNumber implements BigNum, JCMCloneable, SensitiveData {

    private static final long serialVersionUID = 1L;

    /**
     * Shared and mutable: any setter called on it would change it for every user.
     */
    public static final BigNumber ONE = new BigNumber(1);

    /** The words, least significant first. May be longer than length. */
    int[] words;

    /** Number of words in use. Zero for the value zero. */
    int length;

    public BigNumber() {
        // Starts with one word so setValue can always store into words[0] without growing.
        words = new int[1];
        length = 0;
    }

    public BigNumber(int value) {
        this();
        setValue(value);
    }

    public BigNumber(byte[] value) {
        this(value, 0, value.length);
    }

    public BigNumber(byte[] value, int offset, int len) {
        this();
        setBytes(value, offset, len);
    }

    public BigNumber(BigNum value) {
        this();
        // Another BigNumber is copied word by word; any other BigNum is read through its
        // big-endian octet string.
        if (value instanceof BigNumber) {
            set((BigNumber) value);
        } else {
            byte[] bytes = value.toOctetString();
            setBytes(bytes, 0, bytes.length);
        }
    }

    // ---------------------------------------------------------------- storage

    private void grow(int wordCount) {
        // Grows only, never shrinks; only the used words are copied because the fresh array starts
        // zeroed, and the old array goes to Zeroizer.wipeInts before it is dropped.
        if (words.length < wordCount) {
            int[] newWords = new int[wordCount];
            System.arraycopy(words, 0, newWords, 0, length);
            Zeroizer.wipeInts(words);
            words = newWords;
        }
    }

    /**
     * Makes room for at least wordCount words without changing the value.
     */
    public void ensureCapacity(int wordCount) {
        grow(wordCount);
    }

    /**
     * Restores the invariant after a write: drops zero top words so length matches the value, then
     * zeroes every word past length. setBit and BitVector.xor OR or XOR into words past length and
     * so depend on those words being zero.
     */
    void normalize() {
        while (length > 0 && words[length - 1] == 0) {
            length--;
        }
        for (int i = length; i < words.length; i++) {
            words[i] = 0;
        }
    }

    BigInteger toBigInteger() {
        if (length == 0) {
            return BigInteger.ZERO;
        }
        // One spare leading byte stays zero so BigInteger reads the bytes as non-negative; e.g.
        // the single word 0x80000000 becomes 00 80 00 00 00, which is 2^31 rather than a negative
        // number.
        byte[] bytes = new byte[length * 4 + 1];
        for (int i = 0; i < length; i++) {
            int w = words[i];
            int pos = bytes.length - 1 - 4 * i;
            bytes[pos] = (byte) w;
            bytes[pos - 1] = (byte) (w >>> 8);
            bytes[pos - 2] = (byte) (w >>> 16);
            bytes[pos - 3] = (byte) (w >>> 24);
        }
        return new BigInteger(bytes);
    }

    void setBigInteger(BigInteger value) {
        // A negative BigInteger result, e.g. from subtractInt going below zero, surfaces here as a
        // CryptoException before anything is written, so this number keeps its old value.
        if (value.signum() < 0) {
            throw new CryptoException("Negative result.");
        }
        // Any leading zero sign byte that toByteArray adds contributes no bits, and normalize
        // trims a top word it leaves empty.
        byte[] bytes = value.toByteArray();
        setBytes(bytes, 0, bytes.length);
        Zeroizer.wipeBytes(bytes);
    }

    /**
     * Returns the word array itself; only the first {@link #getWordCount()} words hold the value.
     */
    public int[] getWords() {
        return words;
    }

    public int[] getDigits() {
        return words;
    }

    public int getWordCount() {
        return length;
    }

    public int getSize() {
        return length;
    }

    /**
     * Returns a copy of the used words.
     */
    public int[] toIntArray() {
        int[] result = new int[length];
        System.arraycopy(words, 0, result, 0, length);
        return result;
    }

    /**
     * Sets the value from the first count words of source, least significant first.
     */
    public void setWords(int[] source, int count) {
        // When source is this number's own array the words are already in place, so only length is
        // set, capped at the array size, and then trimmed.
        if (source == words) {
            length = Math.min(count, words.length);
            normalize();
            return;
        }
        grow(count);
        System.arraycopy(source, 0, words, 0, count);
        // Clears words past count so high words from an earlier, longer value cannot reappear.
        for (int i = count; i < words.length; i++) {
            words[i] = 0;
        }
        length = count;
        normalize();
    }

    public void setDigits(int[] source, int count) {
        setWords(source, count);
    }

    // ---------------------------------------------------------------- assignment

    public void setValue(int value) {
        // The whole array is cleared, not just the used words. A negative int is kept as its
        // unsigned 32-bit pattern, e.g. -1 becomes 0xFFFFFFFF with length 1.
        length = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] = 0;
        }
        words[0] = value;
        length = value == 0 ? 0 : 1;
    }

    public void set(BigNumber other) {
        if (other == this) {
            return;
        }
        // Copies other's used words and zeroes the rest, so the result is normalized whenever
        // other is, without calling normalize.
        grow(other.length);
        System.arraycopy(other.words, 0, words, 0, other.length);
        for (int i = other.length; i < words.length; i++) {
            words[i] = 0;
        }
        length = other.length;
    }

    public void copyFrom(BigNumber other) {
        set(other);
    }

    public void assign(BigNumber other) {
        set(other);
    }

    /**
     * Sets the value from len bytes, most significant first.
     */
    public void setBytes(byte[] input, int offset, int len) {
        // Four bytes per word, rounded up, and at least one word so words[0] exists even for len
        // 0.
        int count = (len + 3) / 4;
        grow(Math.max(count, 1));
        for (int i = 0; i < words.length; i++) {
            words[i] = 0;
        }
        // Byte i, counted from the least significant end, goes to word i / 4 at bit 8 * (i % 4);
        // e.g. bytes 01 02 03 04 05 give words[0] = 0x02030405 and words[1] = 0x01.
        for (int i = 0; i < len; i++) {
            int bytePos = len - 1 - i;
            words[i >>> 2] |= (input[offset + bytePos] & 0xff) << ((i & 3) << 3);
        }
        length = count;
        normalize();
    }

    public void setOctetString(byte[] input, int offset, int len) {
        setBytes(input, offset, len);
    }

    public void setFromBytes(byte[] input, int offset, int len) {
        setBytes(input, offset, len);
    }

    // ---------------------------------------------------------------- conversion

    /**
     * Returns the value as the shortest big-endian byte string, one zero byte for zero.
     */
    @Override
    public byte[] toOctetString() {
        // Uses the minimal byte count, e.g. 255 gives the single byte FF and 256 gives 01 00.
        int len = (getBitLength() + 7) / 8;
        return toByteArray(len == 0 ? 1 : len);
    }

    /**
     * Returns the low len bytes of the value, most significant first, padded with zeros.
     */
    public byte[] toByteArray(int len) {
        byte[] out = new byte[len];
        writeTo(out, 0, len);
        return out;
    }

    /**
     * Writes the low len bytes of the value to output at offset, most significant first.
     */
    public void writeTo(byte[] output, int offset, int len) {
        // Bytes past the used words read as zero, so a larger len pads on the left; a smaller len
        // keeps only the low bytes and drops the rest without error.
        for (int i = 0; i < len; i++) {
            int wordIndex = i >>> 2;
            int b = wordIndex < length ? (words[wordIndex] >>> ((i & 3) << 3)) & 0xff : 0;
            output[offset + len - 1 - i] = (byte) b;
        }
    }

    public int intValue() {
        // Returns the low word as a signed int, so a word with its top bit set comes out negative.
        return length == 0 ? 0 : words[0];
    }

    // ---------------------------------------------------------------- bits

    @Override
    public int getBitLength() {
        if (length == 0) {
            return 0;
        }
        // Counts all full words below the top plus the significant bits of the top word; e.g.
        // words {x, 1} give 32 + 1 = 33.
        return (length - 1) * 32 + 32 - Integer.numberOfLeadingZeros(words[length - 1]);
    }

    public int getBit(int index) {
        int w = index >>> 5;
        // Negative indexes, and bits at or past the used words, read as 0.
        if (index < 0 || w >= length) {
            return 0;
        }
        return (words[w] >>> (index & 31)) & 1;
    }

    public boolean testBit(int index) {
        return getBit(index) != 0;
    }

    /**
     * Sets bit index to the low bit of value.
     */
    public void setBit(int index, int value) {
        int w = index >>> 5;
        // Setting a bit grows the array and extends length; clearing a bit past length does
        // nothing because that bit is already zero.
        if ((value & 1) != 0) {
            grow(w + 1);
            // OR is enough because words past the old length are zero.
            words[w] |= 1 << (index & 31);
            if (w >= length) {
                length = w + 1;
            }
        } else if (w < length) {
            words[w] &= ~(1 << (index & 31));
            // Clearing the top bit may leave a zero top word, which normalize drops.
            normalize();
        }
    }

    public void setBit(int index) {
        setBit(index, 1);
    }

    /**
     * Sets the value to 2^n.
     */
    public void setPowerOfTwo(int n) {
        // Example: n = 40 gives words {0, 0x100} with length 2.
        setValue(0);
        setBit(n, 1);
    }

    /**
     * Sets the value to 2^n, the number one bit longer than n bits.
     */
    public void setBitLength(int n) {
        setPowerOfTwo(n);
    }

    public void shiftLeft(int bits) {
        if (length == 0 || bits == 0) {
            return;
        }
        int wordShift = bits >>> 5;
        int bitShift = bits & 31;
        // One extra word catches the bits pushed out of the top, and normalize drops it if it
        // stays zero; the fresh array never shares words with the old one, which is wiped after
        // the copy.
        int newLength = length + wordShift + 1;
        int[] result = new int[Math.max(newLength, words.length)];
        for (int i = length - 1; i >= 0; i--) {
            int w = words[i];
            if (bitShift == 0) {
                result[i + wordShift] = w;
            } else {
                // Each word spills its top bitShift bits into the next higher word. bitShift 0
                // needs its own branch because a Java shift by 32 leaves w unchanged instead of
                // giving zero.
                result[i + wordShift + 1] |= w >>> (32 - bitShift);
                result[i + wordShift] |= w << bitShift;
            }
        }
        Zeroizer.wipeInts(words);
        words = result;
        length = newLength;
        normalize();
    }

    public void shiftRight(int bits) {
        if (length == 0 || bits == 0) {
            return;
        }
        int wordShift = bits >>> 5;
        int bitShift = bits & 31;
        // Shifting past every used word leaves zero.
        if (wordShift >= length) {
            setValue(0);
            return;
        }
        int newLength = length - wordShift;
        // Works in place from the low end: each step reads only words at index i + wordShift or
        // above, which have not been overwritten yet.
        for (int i = 0; i < newLength; i++) {
            int low = words[i + wordShift] >>> bitShift;
            // The bitShift test avoids a shift by 32, which Java treats as a shift by 0; the top
            // word has no higher neighbor and takes zeros instead.
            int high = (bitShift != 0 && i + wordShift + 1 < length)
                    ? words[i + wordShift + 1] << (32 - bitShift) : 0;
            words[i] = low | high;
        }
        length = newLength;
        // Besides trimming, normalize clears the old high words that the loop left above the new
        // length.
        normalize();
    }

    // ---------------------------------------------------------------- tests

    public boolean isZero() {
        // Relies on normalization: zero is exactly length 0.
        return length == 0;
    }

    public boolean isOdd() {
        return (intValue() & 1) != 0;
    }

    /**
     * Tests whether the value equals the non-negative int value.
     */
    public boolean equalsInt(int value) {
        // Zero matches only length 0, and other values must fit in one word; a negative value
        // matches the word with the same bit pattern.
        if (value == 0) {
            return length == 0;
        }
        return length == 1 && words[0] == value;
    }

    public boolean equalsValue(int value) {
        return equalsInt(value);
    }

    public boolean isEqual(int value) {
        return equalsInt(value);
    }

    public boolean isEqualTo(int value) {
        return equalsInt(value);
    }

    /**
     * Returns -1, 0 or 1 as this value is less than, equal to or greater than other.
     */
    public int compare(BigNumber other) {
        // Among normalized values a longer one is always larger, so only equal lengths need a word
        // scan.
        if (length != other.length) {
            return length < other.length ? -1 : 1;
        }
        for (int i = length - 1; i >= 0; i--) {
            if (words[i] != other.words[i]) {
                // Words are compared as unsigned 32-bit numbers by widening to long, starting from
                // the most significant word.
                return (words[i] & 0xffffffffL) < (other.words[i] & 0xffffffffL) ? -1 : 1;
            }
        }
        return 0;
    }

    public int compareTo(BigNumber other) {
        return compare(other);
    }

    public int compareWith(BigNumber other) {
        return compare(other);
    }

    public boolean isBelow(BigNumber other) {
        return compare(other) < 0;
    }

    // ---------------------------------------------------------------- arithmetic in place

    public void add(BigNumber other) {
        add(other, this);
    }

    public void addInPlace(BigNumber other) {
        add(other, this);
    }

    /**
     * Adds the non-negative int value to this number.
     */
    public void addInt(int value) {
        // value is widened as unsigned, so e.g. -1 adds 2^32 - 1.
        setBigInteger(toBigInteger().add(BigInteger.valueOf(value & 0xffffffffL)));
    }

    public void add(int value) {
        addInt(value);
    }

    public void subtract(BigNumber other) {
        subtract(other, this);
    }

    public void subtractInto(BigNumber other) {
        subtract(other, this);
    }

    public void subtractInt(int value) {
        setBigInteger(toBigInteger().subtract(BigInteger.valueOf(value & 0xffffffffL)));
    }

    public void subtract(int value) {
        subtractInt(value);
    }

    public void multiplySmall(int value) {
        setBigInteger(toBigInteger().multiply(BigInteger.valueOf(value & 0xffffffffL)));
    }

    // ---------------------------------------------------------------- arithmetic into a result

    /**
     * result = this + other.
     */
    public void add(BigNumber other, BigNumber result) {
        // Builds the sum in a new array one word longer than the longer operand, which lets result
        // alias an operand; e.g. 0xFFFFFFFF + 1 gives sum words {0, 1}.
        int max = Math.max(length, other.length);
        int[] sum = new int[max + 1];
        long carry = 0;
        for (int i = 0; i < max; i++) {
            long a = i < length ? words[i] & 0xffffffffL : 0;
            long b = i < other.length ? other.words[i] & 0xffffffffL : 0;
            long s = a + b + carry;
            sum[i] = (int) s;
            carry = s >>> 32;
        }
        sum[max] = (int) carry;
        // setWords copies and normalizes, dropping the top word when no carry came out.
        result.setWords(sum, max + 1);
        Zeroizer.wipeInts(sum);
    }

    public void addInto(BigNumber other, BigNumber result) {
        add(other, result);
    }

    /**
     * result = this - other. Throws if other is greater than this.
     */
    public void subtract(BigNumber other, BigNumber result) {
        // Checked first, so a failing call leaves result untouched; because this is at least
        // other, other never has more used words than this.
        if (compare(other) < 0) {
            throw new CryptoException("Negative result.");
        }
        int[] diff = new int[length];
        long borrow = 0;
        for (int i = 0; i < length; i++) {
            long a = words[i] & 0xffffffffL;
            long b = i < other.length ? other.words[i] & 0xffffffffL : 0;
            long d = a - b - borrow;
            diff[i] = (int) d;
            // A negative long difference means a borrow, and its low 32 bits are already the right
            // word. Example: 0x100000000 - 1 gives word 0 as 0xFFFFFFFF with a borrow, then 1 - 0
            // - 1 = 0 for word 1.
            borrow = d < 0 ? 1 : 0;
        }
        result.setWords(diff, length);
        Zeroizer.wipeInts(diff);
    }

    /**
     * result = this * other.
     */
    public void multiply(BigNumber other, BigNumber result) {
        // Here and below, both operands are read into BigInteger before result is written, so
        // result may be the same object as an operand.
        result.setBigInteger(toBigInteger().multiply(other.toBigInteger()));
    }

    public void multiplyInto(BigNumber other, BigNumber result) {
        multiply(other, result);
    }

    /**
     * result = this ^ exponent.
     */
    public void pow(int exponent, BigNumber result) {
        result.setBigInteger(toBigInteger().pow(exponent));
    }

    /**
     * quotient = this / divisor and remainder = this mod divisor.
     */
    public void divide(BigNumber divisor, BigNumber quotient, BigNumber remainder) {
        // A zero divisor makes BigInteger throw ArithmeticException, not CryptoException.
        BigInteger[] qr = toBigInteger().divideAndRemainder(divisor.toBigInteger());
        quotient.setBigInteger(qr[0]);
        remainder.setBigInteger(qr[1]);
    }

    public void divideWithRemainder(BigNumber divisor, BigNumber quotient, BigNumber remainder) {
        divide(divisor, quotient, remainder);
    }

    /**
     * result = this mod modulus.
     */
    public void mod(BigNumber modulus, BigNumber result) {
        // BigInteger.mod never returns a negative value, so setBigInteger accepts the result; the
        // modulus must be positive.
        result.setBigInteger(toBigInteger().mod(modulus.toBigInteger()));
    }

    public void reduceInto(BigNumber modulus, BigNumber result) {
        mod(modulus, result);
    }

    /**
     * result = value mod this.
     */
    public void reducePow(BigNumber value, BigNumber result) {
        // The roles are reversed here: this is the modulus and value is the number reduced.
        value.mod(this, result);
    }

    /**
     * result = gcd(this, other).
     */
    public void gcd(BigNumber other, BigNumber result) {
        result.setBigInteger(toBigInteger().gcd(other.toBigInteger()));
    }

    // ---------------------------------------------------------------- modular arithmetic

    public void modAdd(BigNumber other, BigNumber modulus, BigNumber result) {
        BigInteger m = modulus.toBigInteger();
        result.setBigInteger(toBigInteger().add(other.toBigInteger()).mod(m));
    }

    /**
     * result = (this - other) mod modulus.
     */
    public void modSubtract(BigNumber other, BigNumber modulus, BigNumber result) {
        BigInteger m = modulus.toBigInteger();
        // The difference may be negative before the reduction; BigInteger.mod maps it into 0 ..
        // modulus - 1, e.g. (3 - 5) mod 7 = 5.
        result.setBigInteger(toBigInteger().subtract(other.toBigInteger()).mod(m));
    }

    public void subtractMod(BigNumber other, BigNumber modulus, BigNumber result) {
        modSubtract(other, modulus, result);
    }

    /**
     * result = -value mod this; this is the modulus.
     */
    public void modNegate(BigNumber value, BigNumber result) {
        // Example: modulus 7 and value 3 give 4; value 0 gives 0.
        BigInteger m = toBigInteger();
        result.setBigInteger(value.toBigInteger().negate().mod(m));
    }

    public void modMultiply(BigNumber other, BigNumber modulus, BigNumber result) {
        BigInteger m = modulus.toBigInteger();
        result.setBigInteger(toBigInteger().multiply(other.toBigInteger()).mod(m));
    }

    public void modSquare(BigNumber modulus, BigNumber result) {
        BigInteger a = toBigInteger();
        result.setBigInteger(a.multiply(a).mod(modulus.toBigInteger()));
    }

    /**
     * result = this / divisor mod modulus.
     */
    public void modDivide(BigNumber divisor, BigNumber modulus, BigNumber result) {
        BigInteger m = modulus.toBigInteger();
        BigInteger inverse;
        try {
            // An inverse exists only when divisor and modulus share no factor; otherwise
            // BigInteger throws ArithmeticException, which is rethrown as CryptoException, e.g.
            // for divisor 2 and modulus 4.
            inverse = divisor.toBigInteger().modInverse(m);
        } catch (ArithmeticException e) {
            throw new CryptoException("Divisor not invertible.");
        }
        result.setBigInteger(toBigInteger().multiply(inverse).mod(m));
    }

    /**
     * result = this^-1 mod modulus.
     */
    public void modInverse(BigNumber modulus, BigNumber result) {
        try {
            result.setBigInteger(toBigInteger().modInverse(modulus.toBigInteger()));
        } catch (ArithmeticException e) {
            throw new CryptoException("Value not invertible.");
        }
    }

    /**
     * result = this^exponent mod modulus.
     */
    public void modExp(BigNumber exponent, BigNumber modulus, BigNumber result) {
        result.setBigInteger(toBigInteger().modPow(exponent.toBigInteger(), modulus.toBigInteger()));
    }

    public void modPow(BigNumber exponent, BigNumber modulus, BigNumber result) {
        modExp(exponent, modulus, result);
    }

    /**
     * result = a square root of this modulo the odd prime modulus. Throws when there is none.
     */
    public void modSqrt(BigNumber modulus, BigNumber result) {
        BigInteger p = modulus.toBigInteger();
        // Reducing first lets a value at or above the modulus be passed in.
        BigInteger a = toBigInteger().mod(p);
        // Zero is its own root and would fail the Euler test below, which expects 1.
        if (a.signum() == 0) {
            result.setValue(0);
            return;
        }
        BigInteger pMinus1 = p.subtract(BigInteger.ONE);
        // Euler's criterion: a^((p - 1) / 2) is 1 exactly when a is a nonzero square modulo an odd
        // prime.
        if (!a.modPow(pMinus1.shiftRight(1), p).equals(BigInteger.ONE)) {
            throw new CryptoException("No square root.");
        }
        // On odd p, bit 1 set means p = 3 mod 4, where a^((p + 1) / 4) is a root; e.g. p = 7 and a
        // = 2 give 2^2 = 4, and 4^2 = 16 = 2 mod 7.
        if (p.testBit(1)) {
            // p = 3 mod 4
            result.setBigInteger(a.modPow(p.add(BigInteger.ONE).shiftRight(2), p));
            return;
        }
        // Tonelli-Shanks
        int s = pMinus1.getLowestSetBit();
        // Writes p - 1 as q * 2^s with q odd; e.g. p = 13 gives s = 2 and q = 3.
        BigInteger q = pMinus1.shiftRight(s);
        // Searches upward from 2 for a non-square z, whose Euler value is p - 1 rather than 1; an
        // odd prime always has one, so the loop ends.
        BigInteger z = BigInteger.valueOf(2);
        while (z.modPow(pMinus1.shiftRight(1), p).equals(BigInteger.ONE)) {
            z = z.add(BigInteger.ONE);
        }
        // c generates the power-of-two part, r is the running root guess, and t = r^2 / a measures
        // how far r is from a root.
        BigInteger c = z.modPow(q, p);
        BigInteger r = a.modPow(q.add(BigInteger.ONE).shiftRight(1), p);
        BigInteger t = a.modPow(q, p);
        int m = s;
        // Each pass finds the least i with t^(2^i) = 1, then multiplies r by b = c^(2^(m - i -
        // 1)). This makes m strictly smaller each time, and t reaching 1 means r^2 = a.
        while (!t.equals(BigInteger.ONE)) {
            int i = 0;
            BigInteger t2 = t;
            while (!t2.equals(BigInteger.ONE)) {
                t2 = t2.multiply(t2).mod(p);
                i++;
            }
            BigInteger b = c.modPow(BigInteger.ONE.shiftLeft(m - i - 1), p);
            r = r.multiply(b).mod(p);
            c = b.multiply(b).mod(p);
            t = t.multiply(c).mod(p);
            m = i;
        }
        result.setBigInteger(r);
    }

    /**
     * result = a square root of this modulo 2^k. This must be odd and 1 mod 8.
     */
    public void sqrtModPowerOfTwo(int k, BigNumber result) {
        BigInteger a = toBigInteger();
        // All k low bits set, used to cut the final root to k bits.
        BigInteger mask = BigInteger.ONE.shiftLeft(k).subtract(BigInteger.ONE);
        // Odd squares are always 1 mod 8, so any other value has no root; the mod 8 test already
        // implies the odd test.
        if (!a.testBit(0) || a.and(BigInteger.valueOf(7)).intValue() != 1) {
            throw new CryptoException("No square root.");
        }
        // Lift x^2 = a from mod 8 upwards one bit at a time.
        BigInteger x = BigInteger.ONE;
        // If x^2 = a mod 2^i, then x or x + 2^(i - 1) works mod 2^(i + 1): for odd x and i >= 3
        // the added term changes x^2 by exactly 2^i mod 2^(i + 1). Example: a = 17, k = 5: x = 1
        // passes mod 16, fails mod 32, becomes 9, and 81 = 17 mod 32.
        for (int i = 3; i < k; i++) {
            BigInteger modulus = BigInteger.ONE.shiftLeft(i + 1);
            if (!x.multiply(x).subtract(a).mod(modulus).equals(BigInteger.ZERO)) {
                x = x.add(BigInteger.ONE.shiftLeft(i - 1));
            }
        }
        // For k of 3 or less the loop never runs and the root is 1 masked to k bits.
        result.setBigInteger(x.and(mask));
    }

    // ---------------------------------------------------------------- random values

    /**
     * Sets this to a random value below bound.
     */
    public void randomBelow(SecureRandom random, BigNumber bound) {
        BigInteger b = bound.toBigInteger();
        // Draws 64 more bits than the bound needs, so reducing modulo the bound skews the
        // distribution only slightly; the result lies in 0 .. bound - 1.
        int byteLen = (b.bitLength() + 7) / 8 + 8;
        byte[] bytes = new byte[byteLen];
        random.nextBytes(bytes);
        setBigInteger(new BigInteger(1, bytes).mod(b));
        Zeroizer.wipeBytes(bytes);
    }

    public void setRandom(SecureRandom random, BigNumber bound) {
        randomBelow(random, bound);
    }

    public void randomize(SecureRandom random, BigNumber bound) {
        randomBelow(random, bound);
    }

    // ---------------------------------------------------------------- object

    @Override
    public void clearSensitiveData() {
        // Setting length to 0 makes the number read as zero, whatever the array holds.
        Zeroizer.wipeInts(words);
        length = 0;
    }

    @Override
    public Object clone() {
        try {
            BigNumber copy = (BigNumber) super.clone();
            // super.clone copies only the array reference, so the array is cloned to keep the copy
            // independent.
            copy.words = words.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Any BigNumber subclass holding the same value is equal, e.g. a BitVector and a BigNum2
        // with the same words.
        if (!(other instanceof BigNumber)) {
            return false;
        }
        return compare((BigNumber) other) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the used words, so it agrees with equals, which also ignores spare capacity.
        int h = 0;
        for (int i = 0; i < length; i++) {
            h = 31 * h + words[i];
        }
        return h;
    }
}
