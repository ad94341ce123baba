/*
 * Does arbitrary-precision real arithmetic to a precision given in 32-bit words. Each operation
 * converts its operands with toFixed into a java.math.BigInteger scaled by a power of 2^32,
 * computes on that integer, and writes back through store, which sets the result and rounds it
 * once with truncate. The functions add GUARD_WORDS extra fraction words: pi uses Machin's
 * formula, arctan evaluates the exponential series with halving and squaring, the roots use
 * integer roots, and sqrtInto sums cosine and sine together. Operands are read before store
 * writes, so a result object may be this or the other operand.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.math.BigInteger;

/**
 * A binary floating point number of arbitrary size: a non-negative mantissa, a sign and the
 * number of 32-bit mantissa words below the binary point (the exponent). The value is
 * mantissa / 2^(32 * exponent), negated when the sign is set.
 *
 * A precision is a number of fraction words: results are rounded to at most that many words
 * below the binary point, rounding half up on the highest dropped bit.
 */
public class MetadataScanHandler implements JCMCloneable, SensitiveData {

    private static final long serialVersionUID = 1L;

    /**
     * Extra fraction words kept during division and series evaluation, so that truncation in
     * intermediate steps lies below the words kept by the final rounding.
     */
    private static final int GUARD_WORDS = 2;

    /**
     * The magnitude only; the sign is in negative. For example, mantissa 3 with exponent 1 is 3 /
     * 2^32.
     */
    private BigNumber mantissa = new BigNumber();
    private int exponent;
    private boolean negative;

    public MetadataScanHandler() {
    }

    // ---------------------------------------------------------------- fixed point conversion

    /**
     * Returns the value times 2^(32 * words), truncated towards zero.
     */
    private BigInteger toFixed(int words) {
        BigInteger m = mantissa.toBigInteger();
        // The shift is in bits. A negative shift drops fraction bits, so mantissa 5 with exponent
        // 1 at words 0 gives 0.
        int shift = 32 * (words - exponent);
        m = shift >= 0 ? m.shiftLeft(shift) : m.shiftRight(-shift);
        // Negating after the shift makes the truncation go toward zero, so -1.5 at words 0 gives
        // -1, not -2.
        return negative ? m.negate() : m;
    }

    /**
     * Sets the value to fixed / 2^(32 * words).
     */
    private void setFixed(BigInteger fixed, int words) {
        negative = fixed.signum() < 0;
        mantissa.setBigInteger(fixed.abs());
        exponent = words;
        if (mantissa.isZero()) {
            // A zero result is always stored as non-negative, so there is no negative zero.
            negative = false;
        }
    }

    /**
     * Sets result to fixed / 2^(32 * words) rounded to precision fraction words.
     */
    private static void store(BigInteger fixed, int words, int precision, MetadataScanHandler result) {
        result.setFixed(fixed, words);
        result.truncate(precision);
    }

    // ---------------------------------------------------------------- values

    public void setValue(int value) {
        negative = value < 0;
        exponent = 0;
        // Takes the absolute value through BigInteger, so Integer.MIN_VALUE keeps its full
        // magnitude where Math.abs on an int would overflow.
        mantissa.setBigInteger(BigInteger.valueOf(value).abs());
    }

    /**
     * Sets the value to value / 2^32.
     */
    public void setScaledValue(int value) {
        setValue(value);
        // For example, 1 becomes 2^-32 and 2^31 becomes one half.
        exponent = 1;
    }

    /**
     * Sets the value to a copy of the non-negative integer n.
     */
    public void setBigNumber(BigNumber n) {
        negative = false;
        exponent = 0;
        mantissa = (BigNumber) n.clone();
    }

    /**
     * Returns the mantissa itself.
     */
    public BigNumber getMantissa() {
        // The returned object is the live field, so changing it changes this value.
        return mantissa;
    }

    /**
     * Returns the number of fraction words.
     */
    public int getExponent() {
        return exponent;
    }

    /**
     * Returns the number of mantissa words.
     */
    public int getWordLength() {
        return mantissa.getWordCount();
    }

    /**
     * Returns the number of mantissa bits above the binary point; zero or negative below one.
     */
    public int getSignificantBits() {
        // For example, a mantissa of 2^40 (bit length 41) with exponent 1 gives 41 - 32 = 9.
        return mantissa.getBitLength() - 32 * exponent;
    }

    public boolean isZero() {
        return mantissa.isZero();
    }

    /**
     * Tests whether sign and mantissa match the int value, ignoring the exponent.
     */
    public boolean isEqualTo(int value) {
        if ((value < 0 && !negative) || (value > 0 && negative)) {
            return false;
        }
        // Because the exponent is ignored, mantissa 1 with exponent 1, which is 2^-32, still
        // matches 1. A value of 0 passes the sign test either way.
        return mantissa.equalsInt(Math.abs(value));
    }

    public void makeNegative() {
        negative = true;
    }

    public void negate() {
        negative = !negative;
    }

    /**
     * Multiplies the mantissa by 2^bits and adds words to the exponent.
     */
    public void scaleBy(int bits, int words) {
        // bits and words act independently, so scaleBy(32, 1) leaves the value unchanged.
        mantissa.shiftLeft(bits);
        exponent += words;
    }

    /**
     * Rounds the mantissa so that at most precision words are below the binary point.
     */
    public void truncate(int precision) {
        int drop = exponent - precision;
        if (drop > 0) {
            // The round-up test uses the highest dropped bit, which is the one-half position of
            // the last kept word. Rounding acts on the magnitude, so negative halves round away
            // from zero. When precision is at least the exponent, nothing is dropped and the
            // exponent is not raised.
            boolean roundUp = mantissa.testBit(32 * drop - 1);
            mantissa.shiftRight(32 * drop);
            if (roundUp) {
                mantissa.addInt(1);
            }
            exponent = precision;
        }
        if (mantissa.isZero()) {
            negative = false;
        }
    }

    /**
     * Stores the integer part, truncated towards zero, in result.
     */
    public void copyTo(MutableNumber result) {
        // Truncates toward zero, for example -2.7 gives -2. A zero result gets a cleared sign
        // because signum is 0.
        BigInteger fixed = toFixed(0);
        BigNumber magnitude = new BigNumber();
        magnitude.setBigInteger(fixed.abs());
        result.setAbsolute(magnitude);
        result.setNegative(fixed.signum() < 0);
    }

    /**
     * Stores the value rounded to the nearest integer in result.
     */
    public void roundInto(MutableNumber result) {
        // Keeps one fraction word, whose bit 31 is one half, so 2.5 gives 3 and -2.5 gives -3.
        // Bits below 32 fraction bits are dropped first.
        BigInteger fixed = toFixed(1).abs();
        boolean roundUp = fixed.testBit(31);
        fixed = fixed.shiftRight(32);
        if (roundUp) {
            fixed = fixed.add(BigInteger.ONE);
        }
        BigNumber magnitude = new BigNumber();
        magnitude.setBigInteger(fixed);
        result.setAbsolute(magnitude);
        // The sign is set only for a non-zero result, so -0.3 gives a non-negative 0.
        result.setNegative(negative && fixed.signum() != 0);
    }

    // ---------------------------------------------------------------- arithmetic

    private int commonWords(MetadataScanHandler other) {
        // Aligns on the larger word count so neither operand loses fraction bits before the exact
        // sum or difference.
        return Math.max(exponent, other.exponent);
    }

    public void addRounded(MetadataScanHandler other, int precision, MetadataScanHandler result) {
        int words = commonWords(other);
        store(toFixed(words).add(other.toFixed(words)), words, precision, result);
    }

    public void subtractRounded(MetadataScanHandler other, int precision, MetadataScanHandler result) {
        int words = commonWords(other);
        store(toFixed(words).subtract(other.toFixed(words)), words, precision, result);
    }

    public void multiplyRounded(MetadataScanHandler other, int precision, MetadataScanHandler result) {
        // Each operand keeps its own scale, so the exact product has exponent + other.exponent
        // words, for example 1 + 2 = 3, before store rounds it.
        BigInteger product = toFixed(exponent).multiply(other.toFixed(other.exponent));
        store(product, exponent + other.exponent, precision, result);
    }

    public void divideRounded(MetadataScanHandler other, int precision, MetadataScanHandler result) {
        // Checked first; otherwise BigInteger.divide would throw ArithmeticException instead of
        // CryptoException.
        if (other.isZero()) {
            throw new CryptoException("Division by zero.");
        }
        int words = precision + GUARD_WORDS;
        // Scaling the dividend by words + other.exponent leaves a quotient with words fraction
        // words. BigInteger.divide truncates it toward zero before store rounds it.
        BigInteger dividend = toFixed(words + other.exponent);
        BigInteger quotient = dividend.divide(other.toFixed(other.exponent));
        store(quotient, words, precision, result);
    }

    // ---------------------------------------------------------------- functions

    /**
     * Stores pi in this value, to precision words.
     */
    public void computePi(int precision) {
        int words = precision + GUARD_WORDS;
        // one is the fixed-point 1.0 at words fraction words.
        BigInteger one = BigInteger.ONE.shiftLeft(32 * words);
        // Machin: pi = 16 atan(1/5) - 4 atan(1/239)
        BigInteger pi = arctanInverse(5, one).shiftLeft(4).subtract(arctanInverse(239, one).shiftLeft(2));
        store(pi, words, precision, this);
    }

    /**
     * Returns atan(1/x) in fixed point with the given one.
     */
    private static BigInteger arctanInverse(int x, BigInteger one) {
        // Sums atan(1/x) = 1/x - 1/(3x^3) + 1/(5x^5) - ... by dividing term by x² per step and
        // then by n. n = 3 gives (3 >> 1) & 1 = 1 (subtract), and n = 5 gives 0 (add). The loop
        // stops once term truncates to zero.
        BigInteger xx = BigInteger.valueOf((long) x * x);
        BigInteger term = one.divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        int n = 1;
        while (term.signum() != 0) {
            term = term.divide(xx);
            n += 2;
            BigInteger t = term.divide(BigInteger.valueOf(n));
            sum = ((n >> 1) & 1) == 1 ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }

    /**
     * Stores e raised to this value in result: the Taylor series of the value divided by a power
     * of two, squared back up.
     */
    public void arctan(int precision, MetadataScanHandler result) {
        // Uses e^x = (e^(x / 2^scale))^(2^scale). Dividing by 2^scale makes the series argument
        // small; for example, the value 3 has 2 significant bits, so scale is 10 and x = 3/1024.
        int scale = Math.max(0, getSignificantBits() + 8);
        // Huge negative arguments need enough words to hold e^value at all.
        int extraWords = negative ? (int) (Math.abs(toFixed(0).doubleValue()) / 22.18) + 1 : 0;
        // Word count grows with scale so the repeated squarings have extra fraction bits to work
        // with.
        int words = precision + GUARD_WORDS + extraWords + (scale + 31) / 32 + 1;
        BigInteger one = BigInteger.ONE.shiftLeft(32 * words);
        BigInteger x = toFixed(words).shiftRight(scale);
        BigInteger sum = one;
        BigInteger term = one;
        for (int k = 1; term.signum() != 0; k++) {
            // Each term is the previous one times x, divided by k, giving x^k/k!. The series stops
            // when a term truncates to zero.
            term = term.multiply(x).shiftRight(32 * words).divide(BigInteger.valueOf(k));
            sum = sum.add(term);
        }
        for (int i = 0; i < scale; i++) {
            // Squaring scale times raises the sum to the power 2^scale, undoing the earlier
            // division of x.
            sum = sum.multiply(sum).shiftRight(32 * words);
        }
        store(sum, words, precision, result);
    }

    /**
     * Stores the positive square root in root.
     */
    public void sqrt(int precision, MetadataScanHandler root) {
        // Negative non-zero values are rejected, while zero passes even with its sign set.
        if (negative && !isZero()) {
            throw new CryptoException("No square root for this value.");
        }
        int words = precision + GUARD_WORDS;
        // Scaling by 2 * words makes the integer square root carry exactly words fraction words,
        // since sqrt(v · 2^(64w)) = sqrt(v) · 2^(32w). BigInteger.sqrt rounds down.
        BigInteger r = toFixed(2 * words).sqrt();
        store(r, words, precision, root);
    }

    /**
     * Stores the real cube root in root.
     */
    public void cbrt(int precision, MetadataScanHandler root) {
        int words = precision + GUARD_WORDS;
        // Works on the magnitude at 3 * words, so the root has words fraction words. The sign is
        // reattached at the end, because the cube root of a negative value is negative.
        BigInteger v = toFixed(3 * words).abs();
        // The start value is above the true root, so Newton steps only decrease. The loop stops
        // when a step no longer decreases or reaches zero, which also keeps r non-zero as a
        // divisor.
        BigInteger r = BigInteger.ONE.shiftLeft(v.bitLength() / 3 + 1);
        while (true) {
            BigInteger next = r.shiftLeft(1).add(v.divide(r.multiply(r))).divide(BigInteger.valueOf(3));
            if (next.compareTo(r) >= 0 || next.signum() == 0) {
                break;
            }
            r = next;
        }
        // Steps down until r^3 is no longer above v. For example, v = 0 goes from 2 to 1, the loop
        // breaks on next = 0, and this step takes r from 1 to 0.
        while (r.pow(3).compareTo(v) > 0) {
            r = r.subtract(BigInteger.ONE);
        }
        store(negative ? r.negate() : r, words, precision, root);
    }

    /**
     * Stores cos(this) and sin(this) as the real and imaginary parts of pair, that is e^(i·this).
     */
    public void sqrtInto(int precision, DualFieldElement pair) {
        int words = precision + GUARD_WORDS;
        BigInteger one = BigInteger.ONE.shiftLeft(32 * words);
        BigInteger x = toFixed(words);
        BigInteger cos = BigInteger.ZERO;
        BigInteger sin = BigInteger.ZERO;
        BigInteger term = one;
        // term is x^n/n!, and n mod 4 sends it to +cos, +sin, -cos, -sin in turn. For example, n =
        // 2 subtracts x²/2 from cos. The series ends once term truncates to zero.
        for (int n = 0; term.signum() != 0; n++) {
            switch (n & 3) {
                case 0:
                    cos = cos.add(term);
                    break;
                case 1:
                    sin = sin.add(term);
                    break;
                case 2:
                    cos = cos.subtract(term);
                    break;
                default:
                    sin = sin.subtract(term);
                    break;
            }
            term = term.multiply(x).shiftRight(32 * words).divide(BigInteger.valueOf(n + 1));
        }
        store(cos, words, precision, pair.getPrimary());
        store(sin, words, precision, pair.getSecondary());
    }

    public void sqrt(int precision, DualFieldElement pair) {
        // Same computation as sqrtInto, chosen over the other sqrt overload when the argument is a
        // DualFieldElement.
        sqrtInto(precision, pair);
    }

    // ---------------------------------------------------------------- object

    @Override
    public void clearSensitiveData() {
        mantissa.clearSensitiveData();
        exponent = 0;
        negative = false;
    }

    @Override
    public Object clone() {
        try {
            MetadataScanHandler copy = (MetadataScanHandler) super.clone();
            // super.clone copies the field reference, so this gives the copy its own mantissa
            // instead of sharing the mutable one.
            copy.mantissa = (BigNumber) mantissa.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataScanHandler)) {
            return false;
        }
        MetadataScanHandler other = (MetadataScanHandler) o;
        int words = commonWords(other);
        // Compares values, not representations, so mantissa 1 with exponent 0 equals mantissa 2^32
        // with exponent 1.
        return toFixed(words).equals(other.toFixed(words));
    }

    @Override
    public int hashCode() {
        return mantissa.hashCode() ^ (negative ? -1 : 0);
    }
}
