/*
 * Stores a non-negative integer as a little-endian word array plus a used-word count, trimmed by e
 * so the top used word is nonzero and the words above it are zero. Addition, subtraction,
 * comparison and shifts work on the words directly. Multiplication, division, modular power and
 * adding an int convert through BigInteger with g and store the result back with a(BigInteger).
 * Bytes come in through y and go out through B, both big-endian. Comparison, equality, hashing and
 * bit length all depend on the trimmed form.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A mutable multi-precision non-negative integer. The value is held as 32-bit words, least
 * significant word first; {@code b} words are in use and the top used word is nonzero.
 *
 * Operations taking a result argument write into it and leave the operands unchanged; the result
 * may be an operand.
 */
public class ie implements BigNum, JCMCloneable, SensitiveData {

    private static final long serialVersionUID = 1L;

    /** The words, least significant first. May be longer than b. */
    private int[] a;

    /** Number of words in use; zero for the value zero. */
    private int b;

    /**
     * Zero keeps a one-word array, so a[0] can be read and written without a length check.
     */
    public ie() {
        a = new int[1];
        b = 0;
    }

    /**
     * value must not be null; an empty array gives zero.
     */
    public ie(byte[] value) {
        this();
        y(value, 0, value.length);
    }

    // ---------------------------------------------------------------- storage

    private void d(int wordCount) {
        // The array only grows: the low b words move to the new array and the old one is zeroed
        // before it is dropped, while an array that is big enough is kept as it is.
        if (a.length < wordCount) {
            int[] newWords = new int[wordCount];
            System.arraycopy(a, 0, newWords, 0, b);
            Arrays.fill(a, 0);
            a = newWords;
        }
    }

    private void e() {
        // Drops high zero words, then zeroes everything above the new length, restoring the
        // invariant.
        while (b > 0 && a[b - 1] == 0) {
            b--;
        }
        for (int i = b; i < a.length; i++) {
            a[i] = 0;
        }
    }

    private BigInteger g() {
        if (b == 0) {
            return BigInteger.ZERO;
        }
        // One spare leading byte stays zero so BigInteger reads the value as positive: a word
        // 0x80000000 gives 00 80 00 00 00, which is 2^31 and not a negative number.
        byte[] bytes = new byte[b * 4 + 1];
        for (int i = 0; i < b; i++) {
            int w = a[i];
            int pos = bytes.length - 1 - 4 * i;
            bytes[pos] = (byte) w;
            bytes[pos - 1] = (byte) (w >>> 8);
            bytes[pos - 2] = (byte) (w >>> 16);
            bytes[pos - 3] = (byte) (w >>> 24);
        }
        BigInteger value = new BigInteger(bytes);
        Arrays.fill(bytes, (byte) 0);
        return value;
    }

    private void a(BigInteger value) {
        // The word form has no sign, so a negative BigInteger is refused with CryptoException.
        if (value.signum() < 0) {
            throw new CryptoException("Negative result.");
        }
        // A leading sign byte from toByteArray only adds zero bits, which e then trims.
        byte[] bytes = value.toByteArray();
        y(bytes, 0, bytes.length);
        Arrays.fill(bytes, (byte) 0);
    }

    /**
     * Returns the word array itself; the low {@link #J()} words hold the value.
     */
    public int[] cT() {
        // Writing through this array changes the value without trimming it; passing the array back
        // through a(int[], int) resets the length.
        return a;
    }

    /**
     * Returns the number of words in use.
     */
    public int J() {
        return b;
    }

    /**
     * Sets the value from the low count words of source, least significant first.
     */
    public void a(int[] source, int count) {
        b(source, 0, count);
    }

    /**
     * Sets the value from len words of source starting at offset, least significant first.
     */
    public void b(int[] source, int offset, int len) {
        // When the source is this object's own array at offset 0, nothing is copied: only the
        // length is reset, capped at the array size, and then trimmed.
        if (source == a && offset == 0) {
            b = Math.min(len, a.length);
            e();
            return;
        }
        // Any other source is copied into a fresh array of at least one word and the old array is
        // wiped; len may include high zero words, which e trims.
        int[] copy = new int[Math.max(len, 1)];
        System.arraycopy(source, offset, copy, 0, len);
        Arrays.fill(a, 0);
        a = copy;
        b = len;
        e();
    }

    // ---------------------------------------------------------------- assignment

    public void setValue(int value) {
        // A negative int is stored as its unsigned word, so setValue(-1) holds 2^32 - 1.
        Arrays.fill(a, 0);
        a[0] = value;
        b = value == 0 ? 0 : 1;
    }

    /**
     * Sets the value to a copy of other.
     */
    public void c(ie other) {
        // Copying onto itself would change nothing, so the method returns early.
        if (other == this) {
            return;
        }
        d(other.b);
        System.arraycopy(other.a, 0, a, 0, other.b);
        for (int i = other.b; i < a.length; i++) {
            a[i] = 0;
        }
        b = other.b;
    }

    /**
     * Sets the value from len bytes at offset, most significant first.
     */
    public void y(byte[] input, int offset, int len) {
        // Four bytes per word, rounded up: 5 bytes need 2 words.
        int count = (len + 3) / 4;
        d(Math.max(count, 1));
        Arrays.fill(a, 0);
        for (int i = 0; i < len; i++) {
            // Byte i counts back from the end of the range. For bytes 01 02 03 04 05, the last
            // four fill a[0] as 0x02030405 and the first becomes a[1] = 0x01.
            a[i >>> 2] |= (input[offset + len - 1 - i] & 0xff) << ((i & 3) << 3);
        }
        b = count;
        // Leading zero bytes are trimmed away, and len 0 gives zero.
        e();
    }

    /**
     * Sets the value to 2^n.
     */
    public void f(int n) {
        setValue(0);
        // n >>> 5 picks the word and n & 31 picks the bit: f(37) sets a[1] = 1 << 5 and b = 2.
        int w = n >>> 5;
        d(w + 1);
        a[w] = 1 << (n & 31);
        b = w + 1;
    }

    // ---------------------------------------------------------------- conversion

    /**
     * Returns the shortest big-endian byte string of the value, one zero byte for zero.
     */
    @Override
    public byte[] toOctetString() {
        // Bits are rounded up to bytes: a 9-bit value gives 2 bytes, and zero gives the single
        // byte 0.
        int len = (getBitLength() + 7) / 8;
        byte[] out = new byte[len == 0 ? 1 : len];
        B(out, 0, out.length);
        return out;
    }

    /**
     * Writes the low len bytes of the value to output at offset, most significant first and
     * padded with zeros.
     */
    public void B(byte[] output, int offset, int len) {
        for (int i = 0; i < len; i++) {
            int w = i >>> 2;
            // Words at or above b read as 0, which zero-pads when len is larger; when len is
            // smaller, the high bytes are dropped.
            int v = w < b ? (a[w] >>> ((i & 3) << 3)) & 0xff : 0;
            output[offset + len - 1 - i] = (byte) v;
        }
    }

    public int intValue() {
        // Returns only the low word as a Java int, so values of 2^31 and above come back negative
        // or truncated.
        return b == 0 ? 0 : a[0];
    }

    // ---------------------------------------------------------------- bits and tests

    @Override
    public int getBitLength() {
        if (b == 0) {
            return 0;
        }
        // Full words below the top plus the top word's significant bits: b = 2 with a[1] = 1 gives
        // 32 + 1 = 33.
        return (b - 1) * 32 + 32 - Integer.numberOfLeadingZeros(a[b - 1]);
    }

    public boolean testBit(int index) {
        int w = index >>> 5;
        // A negative index, or one above the used words, reads as 0.
        if (index < 0 || w >= b) {
            return false;
        }
        return ((a[w] >>> (index & 31)) & 1) != 0;
    }

    public boolean isZero() {
        return b == 0;
    }

    /**
     * Tests whether the value equals the non-negative int value.
     */
    public boolean j(int value) {
        if (value == 0) {
            return b == 0;
        }
        // Any nonzero int fits in one word, so equality needs b == 1.
        return b == 1 && a[0] == value;
    }

    /**
     * Compares with other: -1, 0 or 1.
     */
    public int q(ie other) {
        // With trimmed lengths, more words means a larger value, so only equal lengths need a word
        // scan.
        if (b != other.b) {
            return b < other.b ? -1 : 1;
        }
        for (int i = b - 1; i >= 0; i--) {
            if (a[i] != other.a[i]) {
                // Words are compared as unsigned values by widening them to long.
                return (a[i] & 0xffffffffL) < (other.a[i] & 0xffffffffL) ? -1 : 1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- shifts

    /**
     * Shifts left by bits bits.
     */
    public void as(int bits) {
        if (b == 0 || bits == 0) {
            return;
        }
        int wordShift = bits >>> 5;
        int bitShift = bits & 31;
        // One extra word catches the bits shifted out of the top; e trims it if it stays unused.
        int newLength = b + wordShift + 1;
        int[] result = new int[Math.max(newLength, a.length)];
        for (int i = b - 1; i >= 0; i--) {
            int w = a[i];
            if (bitShift == 0) {
                result[i + wordShift] = w;
            } else {
                // Each word splits across two: with bitShift 4, its top 4 bits go to the next word
                // up and the rest shift left in place.
                result[i + wordShift + 1] |= w >>> (32 - bitShift);
                result[i + wordShift] |= w << bitShift;
            }
        }
        Arrays.fill(a, 0);
        a = result;
        b = newLength;
        e();
    }

    /**
     * Shifts left by whole words.
     */
    public void at(int wordCount) {
        as(wordCount * 32);
    }

    /**
     * Shifts right by whole words, dropping the low words.
     */
    public void av(int wordCount) {
        if (wordCount <= 0) {
            return;
        }
        // Dropping as many words as are used, or more, leaves zero.
        if (wordCount >= b) {
            setValue(0);
            return;
        }
        System.arraycopy(a, wordCount, a, 0, b - wordCount);
        for (int i = b - wordCount; i < b; i++) {
            a[i] = 0;
        }
        b -= wordCount;
    }

    // ---------------------------------------------------------------- arithmetic

    /**
     * Adds the non-negative int value.
     */
    public void ap(int value) {
        // value is read as unsigned 32 bits, so ap(-1) adds 2^32 - 1.
        a(g().add(BigInteger.valueOf(value & 0xffffffffL)));
    }

    /**
     * Subtracts other from this value. Throws if other is greater.
     */
    public void t(ie other) {
        // Runs m with this object as the result, which works because m builds the difference in
        // its own array first.
        m(other, this);
    }

    /**
     * result = this + other.
     */
    public void l(ie other, ie result) {
        int max = Math.max(b, other.b);
        // One spare word takes the final carry: 0xFFFFFFFF + 1 gives a[0] = 0 and a[1] = 1.
        int[] sum = new int[max + 1];
        long carry = 0;
        for (int i = 0; i < max; i++) {
            long x = i < b ? a[i] & 0xffffffffL : 0;
            long y = i < other.b ? other.a[i] & 0xffffffffL : 0;
            long s = x + y + carry;
            sum[i] = (int) s;
            carry = s >>> 32;
        }
        sum[max] = (int) carry;
        // The result is written only once the sum is complete, so result may be this object or
        // other.
        result.b(sum, 0, max + 1);
    }

    /**
     * result = this - other. Throws if other is greater than this.
     */
    public void m(ie other, ie result) {
        // Checked before anything is written, so on failure the result is unchanged.
        if (q(other) < 0) {
            throw new CryptoException("Negative result.");
        }
        int[] diff = new int[Math.max(b, 1)];
        long borrow = 0;
        for (int i = 0; i < b; i++) {
            long x = a[i] & 0xffffffffL;
            long y = i < other.b ? other.a[i] & 0xffffffffL : 0;
            long d = x - y - borrow;
            diff[i] = (int) d;
            // Borrow is 1 when the word difference went negative; because this >= other, no borrow
            // is left after the top word.
            borrow = d < 0 ? 1 : 0;
        }
        result.b(diff, 0, b);
    }

    /**
     * result = this * other.
     */
    public void o(ie other, ie result) {
        result.a(g().multiply(other.g()));
    }

    /**
     * quotient = this / divisor, remainder = this mod divisor.
     */
    public void j(ie divisor, ie quotient, ie remainder) {
        // A zero divisor makes BigInteger throw ArithmeticException. If quotient and remainder are
        // the same object, it ends up holding the remainder.
        BigInteger[] qr = g().divideAndRemainder(divisor.g());
        quotient.a(qr[0]);
        remainder.a(qr[1]);
    }

    /**
     * result = this^exponent mod modulus.
     */
    public void k(ie exponent, ie modulus, ie result) {
        // A zero modulus makes BigInteger.modPow throw ArithmeticException.
        result.a(g().modPow(exponent.g(), modulus.g()));
    }

    // ---------------------------------------------------------------- object

    @Override
    public void clearSensitiveData() {
        Arrays.fill(a, 0);
        b = 0;
    }

    @Override
    public Object clone() {
        try {
            ie copy = (ie) super.clone();
            // The words are copied, so the clone and the original change independently.
            copy.a = a.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ie && q((ie) other) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < b; i++) {
            // Only the used words are hashed, which matches equals on trimmed values.
            h = 31 * h + a[i];
        }
        return h;
    }
}
