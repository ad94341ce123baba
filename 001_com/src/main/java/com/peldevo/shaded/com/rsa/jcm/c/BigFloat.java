/*
 * Holds an arbitrary-precision signed floating value as a mantissa, a sign flag and a count of
 * 32-bit fraction words. Public add, subtract, multiply and divide hand the magnitudes to four
 * private helpers, which fill in the result's mantissa and exponent, and the public methods then
 * set the result's sign. Every operation takes a precision in words and a caller-supplied result
 * object, and keeps at most that many fraction words by rounding on the highest dropped bit.
 * Square, cube and fourth roots use Newton iteration. Exp uses a Taylor series on a scaled-down
 * value and then pow, and cosSin uses a Taylor series. Scratch objects are wiped in finally blocks
 * through TemporaryWiper.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 * A class that does floating point arithmetic using numbers of arbitrary size.
 */
public class BigFloat implements JCMCloneable, SensitiveData {

    /** The mantissa. */
    private ie mantissa;
    /** The number of 32-bit words of the mantissa below the binary point. */
    private int exponent;
    /** True if the value is negative. */
    private boolean negative = POSITIVE;

    /**
     * Sign flag values: POSITIVE (false) marks a non-negative value and is the default for negative. The value
     * held is the mantissa divided by 2^(32*exponent), negated when negative is set.
     */
    static final boolean NEGATIVE = true;
    static final boolean POSITIVE = false;

    /**
     * Creates an object.
     * 
     * @param mantissa the mantissa of this floating point number.
     * @param negative true if this floating point number is negative.
     */
    public BigFloat(ie mantissa, boolean negative) {
        // The reference is stored as given, not cloned, so the caller and this object share one
        // mantissa object afterwards.
        this.mantissa = mantissa;
        this.negative = negative;
        // A new object has no fraction words, so the mantissa is read as a whole integer.
        exponent = 0;
    }

    /**
     * Creates an object.
     *
     * @param mantissa the mantissa of this floating point number.
     */
    public BigFloat(ie mantissa) {
        this(mantissa, POSITIVE);
    }

    /**
     * Creates an object.
     */
    public BigFloat() {
        // Each default object gets its own new mantissa, so two default objects never share one.
        this(new ie(), POSITIVE);
    }

    /**
     * Sets the value to a primitive <code>int</code> value.
     * 
     * @param value the new value.
     */
    public void setValue(int value) {
        // Zero leaves the flag false, so setValue(0) gives positive zero, and -7 gives the
        // negative flag with magnitude 7.
        negative = value < 0;
        // Resetting the exponent makes the mantissa read as a whole number, whatever fraction
        // words were set before.
        exponent = 0;
        mantissa.setValue(Math.abs(value));
    }

    /**
     * Sets the value to a primitive <code>int</code> value times 2^-32.
     * 
     * @param value the new value.
     */
    public void setFractionValue(int value) {
        // The sign is taken from the int before its absolute value is stored, as in setValue(int).
        negative = value < 0;
        // One fraction word: 65536 gives 2^16 / 2^32 = 2^-16.
        exponent = 1;
        mantissa.setValue(Math.abs(value));
    }

    /**
     * Sets the value to a deep copy of that from another object.
     * 
     * @param source the object containing the new value.
     */
    public void copyFrom(BigFloat source) {
        // A cloned mantissa replaces the reference instead of being written into the old object,
        // so the mantissa object held before is left as it was.
        mantissa = (ie) source.mantissa.clone();
        negative = source.negative;
        exponent = source.exponent;
    }

    /**
     * Sets the value to a copy of a non-negative big integer.
     * 
     * @param bignum the new absolute value.
     */
    public void setInteger(ie bignum) {
        negative = false;
        exponent = 0;
        // As in copyFrom, the field is replaced by a clone rather than by the caller's object.
        mantissa = (ie) bignum.clone();
    }

    /**
     * Sets this value to that of a signed integer.
     * 
     * @param signedInteger the source value.
     */
    public void setSignedInteger(SignedBigNum signedInteger) {
        // isNonNegative() reports a positive value, so the sign flag is its negation.
        negative = !signedInteger.isNonNegative();
        exponent = 0;
        // The mantissa reference is replaced by whatever copyMagnitude returns; the old mantissa
        // object is not written to.
        mantissa = signedInteger.copyMagnitude();
    }

    /**
     * Gets a deep copy of the mantissa.
     * 
     * @return the mantissa.
     */
    public ie getMantissa() {
        // Callers get a clone rather than the field, so the returned object is never the one this
        // value holds.
        return (ie) mantissa.clone();
    }

    /**
     * Sets the value to the positive power of two 2^positions.
     * 
     * @param positions the power of two.
     */
    public void setPowerOfTwo(int positions) {
        // Sign and exponent are both reset here, so the earlier value of this object only matters
        // through the mantissa object it is given to.
        negative = false;
        // Non-negative powers are whole numbers and need no fraction words.
        if (positions >= 0) {
            exponent = 0;
            mantissa.f(positions);
        } else {
            int shiftRight = -positions;
            // The exponent rounds the shift up to whole words and the mantissa power makes up the
            // rest. For example, -40 gives exponent = 2 and mantissa 2^24, and 2^24 / 2^64 = 2^-40.
            exponent = (shiftRight - 1) / 32 + 1;
            // The outer % 32 turns a shift that is a multiple of 32 into 0. For example, -32 gives
            // exponent = 1 and mantissa power 0, which is 1 / 2^32 = 2^-32.
            mantissa.f((32 - (shiftRight % 32)) % 32);
        }
    }

    /**
     * Assigns the value of PI.
     * 
     * @param precision the number of significant (floating point) words.
     */
    public void setPi(int precision) {
        // Above 1038 words the request is refused with CryptoException.
        if (precision > 1038) {
            throw new CryptoException("Could not assign PI accurately.");
        }
        // Using precision + 1 words with exponent = precision leaves exactly one word above the binary
        // point for the integer part.
        int[] precisionWords = new int[precision + 1];
        // The array length, precision + 1, is the same word count that is passed to mantissa.b on
        // the next line, so the two must change together.
        PiDigits.toWords(precision, precisionWords);
        mantissa.b(precisionWords, 0, precision + 1);
        negative = false;
        exponent = precision;
    }

    /**
     * Store the value to a signed integer, dropping the fraction words.
     * 
     * @param result the signed integer in which the result will be stored.
     */
    public void truncateInto(SignedBigNum result) {
        // The magnitude is taken from this mantissa before the exponent correction, so the
        // correction acts on the result's magnitude and this object is left unchanged.
        result.setMagnitude(mantissa);
        // The sign is copied even when truncation leaves zero, so -0.5 gives a zero result that
        // still carries the negative flag.
        result.setNegative(negative);
        // A positive exponent means exponent fraction words are dropped, truncating the magnitude. A
        // negative exponent scales the integer up by -exponent words.
        int shift = exponent;
        if (shift > 0) {
            result.getMagnitude().av(shift);
        } else if (shift < 0) {
            result.getMagnitude().at(-shift);
        }
    }

    /**
     * Store the value to a signed integer, rounding off the fraction words.
     * 
     * @param result the signed integer in which the result will be stored.
     */
    public void roundInto(SignedBigNum result) {
        // Same steps as truncateInto up to the rounding decision.
        result.setMagnitude(mantissa);
        result.setNegative(negative);
        int shift = exponent;
        if (shift > 0) {
            result.getMagnitude().av(shift);
            // The highest dropped bit, bit 32*exponent - 1 of the mantissa, decides rounding. With exponent = 1
            // this is bit 31, so a fraction of one half or more rounds the magnitude up, with the
            // sign kept separately.
            int bits = ((32 * shift) - 1);
            // The rounding bit is read from this object's mantissa, which is never shifted, so its
            // bit positions are still the original ones. For example, exponent = 1 with mantissa 3
            // * 2^31 is 1.5: bit 31 is set, so the result is 2, and -1.5 gives -2.
            boolean roundUp = mantissa.testBit(bits);
            if (roundUp) {
                result.getMagnitude().ap(1);
            }
        } else if (shift < 0) {
            result.getMagnitude().at(-shift);
        }
    }

    /**
     * Rounds the mantissa such that the exponent is no greater than
     * the specified value.
     * 
     * @param maxExponent the new exponent.
     */
    void roundToExponent(int maxExponent) {
        // Only ever reduces the exponent; a value already at or below maxExponent is left
        // untouched. Uses the same rounding bit as roundInto(SignedBigNum).
        int shiftRight = exponent - maxExponent;
        // For example, exponent 3 rounded to maxExponent 1 gives shiftRight = 2 and tests bit 63.
        if (shiftRight > 0) {
            boolean roundUp = mantissa.testBit(32 * shiftRight - 1);
            mantissa.av(shiftRight);
            if (roundUp) {
                mantissa.ap(1);
            }
            // The exponent is only written in this branch, so a value with fewer fraction words
            // keeps its own exponent.
            exponent = maxExponent;
        }
    }

    /**
     * Gets the sign.
     * 
     * @return <code>true</code> if this value is positive.
     */
    public boolean isNonNegative() {
        // A zero mantissa can still carry the negative flag, so a false result does not mean
        // non-zero.
        return !negative;
    }

    /**
     * Gets the sign.
     * 
     * @return <code>true</code> if this value is negative.
     */
    public boolean isNegative() {
        return negative;
    }

    /**
     * Gets the sign.
     * 
     * @return <code>true</code> if this value is negative.
     */
    public boolean hasNegativeSign() {
        // Reads the same flag as isNegative(); the arithmetic methods read the sign through this
        // method.
        return negative;
    }

    /**
     * Sets the sign.
     * 
     * @param negative the sign.
     */
    public void setNegative(boolean negative) {
        // Only the flag changes. Setting it on zero gives a negative zero, which equals() treats
        // as different from positive zero.
        this.negative = negative;
    }

    /**
     * Sets the sign positive if it isn't already.
     */
    public void makePositive() {
        negative = false;
    }

    /**
     * Sets the sign negative.
     */
    public void makeNegative() {
        negative = true;
    }

    /**
     * Flips the sign.
     */
    public void negate() {
        // The flag flips even for zero, so negating zero gives a negative zero.
        negative = !negative;
    }

    /**
     * Sets the exponent.
     * 
     * @param exponent the new exponent.
     */
    public void setExponent(int exponent) {
        // Changing only the exponent rescales the value by 2^32 per step; raising it by 1 divides
        // the value by 2^32.
        this.exponent = exponent;
    }

    /**
     * Gets the length of the mantissa.
     * 
     * @return the length.
     */
    public int getMantissaLength() {
        // The exponent plays no part in this length.
        return mantissa.J();
    }

    /**
     * Gets the exponent.
     * 
     * @return the exponent.
     */
    public int getExponent() {
        return exponent;
    }

    /**
     * Gets the number of mantissa words above the exponent.
     * 
     * @return the number of significant words.
     */
    public int getSignificantWords() {
        // Can be zero or negative for values below one; for example, 3 mantissa words with exponent = 2
        // gives 1.
        return mantissa.J() - exponent;
    }

    /**
     * Gets the number of mantissa bits above the exponent.
     * 
     * @return the number of significant bits.
     */
    public int getSignificantBits() {
        // For example, a 40-bit mantissa with exponent = 1 gives 8.
        return mantissa.getBitLength() - (exponent * 32);
    }

    /**
     * Test the value for zero.
     * 
     * @return true if the value is zero
     */
    public boolean isZero() {
        // Sign and exponent are ignored, so negative zero and zero at any exponent all count as
        // zero.
        return mantissa.isZero();
    }

    /**
     * Tests whether the sign and the mantissa match a signed integer,
     * ignoring the exponent.
     * 
     * @param i the signed integer candidate
     * @return true if sign and mantissa match the candidate.
     */
    public boolean matchesInt(int i) {
        // Zero matches either sign. The exponent is ignored, so matchesInt(1) is true for a mantissa of 1
        // at any exponent; the root loops rely on this to stop when a correction is one unit in
        // its last word.
        if ((i < 0) && !negative || (i > 0) && negative) {
            return false;
        }
        // Only the absolute value of i reaches the mantissa test, so the sign check above must
        // come first.
        return mantissa.j(Math.abs(i));    
    }

    /**
     * Stores the rounded sum of this value and another in the result.
     * 
     * @param otherBigFloat the other value.
     * @param precision the number of significant (floating point) words.
     * @param result the result of the operation.
     * 
     */
    public void add(BigFloat otherBigFloat, int precision, BigFloat result) {
        // Equal signs add magnitudes and keep this sign.
        if (hasNegativeSign() == otherBigFloat.hasNegativeSign()) {
            // addMagnitudes leaves result's sign flag untouched, so the sign is written
            // afterwards.
            addMagnitudes(otherBigFloat, precision, result);
            result.setNegative(hasNegativeSign());
        } else {
            // Mixed signs subtract magnitudes. subtractMagnitudes marks the result negative when |other| is larger,
            // and the xor with this sign corrects it: for -5 + 3, 5 - 3 = 2 is flipped to -2. An
            // exact cancellation leaves zero positive.
            subtractMagnitudes(otherBigFloat, precision, result);
            if (!result.isZero()) {
                result.setNegative(result.hasNegativeSign() ^ hasNegativeSign());
            }
        }

    }

    /**
     * Stores the rounded difference between this value and another in the
     * result.
     * 
     * @param otherBigFloat the other value.
     * @param precision the number of significant (floating point) words.
     * @param result the result of the operation.
     * 
     */
    public void subtract(BigFloat otherBigFloat, int precision, BigFloat result) {
        // Same signs subtract magnitudes. For example, 3 - 5 gives 2 marked negative, which stays
        // negative after the xor with a positive sign.
        if (hasNegativeSign() == otherBigFloat.hasNegativeSign()) {
            subtractMagnitudes(otherBigFloat, precision, result);
            if (!result.isZero()) {
                result.setNegative(result.hasNegativeSign() ^ hasNegativeSign());
            }
        } else {
            // Opposite signs make the difference a sum of magnitudes with the sign of this: 3 -
            // (-5) gives 8, positive.
            addMagnitudes(otherBigFloat, precision, result);
            result.setNegative(hasNegativeSign());
        }
    }

    /**
     * Stores the rounded product of this value and another in the result.
     * 
     * @param otherBigFloat the other value.
     * @param precision the number of significant (floating point) words.
     * @param result the result of the operation.
     * 
     */
    public void multiply(BigFloat otherBigFloat, int precision, BigFloat result) {
        // The helpers work on magnitudes only; the sign is set afterwards from the xor of both
        // signs.
        multiplyRounded(otherBigFloat, precision, result);
        // For example, -2 * 3 gives magnitude 6, and true xor false marks it negative. A zero
        // product also gets the xor sign, so it can be a negative zero.
        result.setNegative(hasNegativeSign() ^ otherBigFloat.hasNegativeSign());
    }

    /**
     * Stores the rounded quotient of this value and another in the result.
     * 
     * @param otherBigFloat the other value.
     * @param precision the number of significant (floating point) words.
     * @param result the result of the operation.
     * 
     */
    public void divide(BigFloat otherBigFloat, int precision, BigFloat result) {
        // divideRounded ignores the signs; the quotient's sign follows the same xor rule as
        // multiply.
        divideRounded(otherBigFloat, precision, result);
        result.setNegative(hasNegativeSign() ^ otherBigFloat.hasNegativeSign());
    }

    /**
     * Square root
     * 
     * @param precision the number of significant (floating point) words.
     * @param root the positive square root of the source value x, such that
     *            x = root^2 (root * root).
     */
    public void sqrt(int precision, BigFloat root) {
        // root is overwritten before this value is read again, so root must be a different object
        // from this.
        BigFloat xSquared = new BigFloat();
        BigFloat xSquaredMinusY = new BigFloat();
        BigFloat derivative = new BigFloat();
        try {

            // Checked before any work. A negative zero also throws, since only the flag is tested.
            if (isNegative()) {
                // The throw happens inside the try, so the three scratch objects are still wiped
                // by the finally block.
                throw new CryptoException("No square root for this value.");
            }

            // The starting guess is 2 raised to half the bits above the binary point; a value near
            // 2^100 starts at 2^50.
            int log2SourceRoughly = (mantissa.getBitLength() - (exponent * 32)) / 2;
            // setPowerOfTwo replaces root's sign and exponent, so whatever root held before plays
            // no part in the guess.
            root.setPowerOfTwo(log2SourceRoughly); // guess, rough order of
            // magnitude

            for (;;) {
                // Newton step: the correction is root^2 - this divided by a quantity built from
                // root. xSquared and derivative are reused as scratch for the correction and the
                // new root.
                root.multiply(root, precision, xSquared);
                // xSquaredMinusY holds root^2 minus this, which is positive when the guess is too
                // large.
                xSquared.subtract(this, precision, xSquaredMinusY);
                // derivative starts as a copy of root, so the mantissa step on the next line
                // changes that copy and root stays intact.
                derivative.copyFrom(root);
                derivative.mantissa.as(1);
                xSquaredMinusY.divide(derivative, precision, xSquared);
                // Stops once the correction is a single word of 1 or 0, ignoring its exponent and
                // sign; that last correction is not applied.
                if ((xSquared.mantissa.J() == 1) && (xSquared.mantissa.intValue() <= 1)) {
                    break;
                }
                // The correction has the sign of root^2 minus this, because derivative is built
                // from the positive root. Subtracting it lowers root when root^2 is too large and
                // raises it otherwise.
                root.subtract(xSquared, precision, derivative);
                // root takes the corrected value only after the subtraction has been done into
                // derivative, so root is never both input and output of one step.
                root.copyFrom(derivative);
            }

        } finally {
            // Only the local scratch objects are wiped; root keeps the result.
            TemporaryWiper.clear(xSquared);
            TemporaryWiper.clear(xSquaredMinusY);
            TemporaryWiper.clear(derivative);
        }
    }

    /**
     * Cube root
     * 
     * @param precision the number of significant words.
     * @param root the result, which is its cube root.
     */
    public void cbrt(int precision, BigFloat root) {
        // These four scratch objects take turns holding root^2, root^3, root^3 minus this, the
        // divisor and the correction, so their names fit only some steps.
        BigFloat difference = new BigFloat();
        BigFloat step = new BigFloat();
        BigFloat power = new BigFloat();
        BigFloat derivative = new BigFloat();

        try {
            // Negative inputs are allowed here: the guess takes this value's sign.
            int log2SourceRoughly = (mantissa.getBitLength() - (exponent * 32)) / 3;
            root.setPowerOfTwo(log2SourceRoughly); // guess, rough order of
            // magnitude
            root.setNegative(hasNegativeSign());

            // The loop body repeats this setup, so both copies must change together.
            root.multiply(root, precision, step);
            // power becomes root cubed, from root times root^2.
            root.multiply(step, precision, power);
            // difference holds root^3 minus this.
            power.subtract(this, precision, difference);
            // power keeps root^2, because step is about to be changed in place and then
            // overwritten by the correction.
            power.copyFrom(step);
            step.mantissa.as(1);
            // derivative is the sum of step, after its mantissa step, and power; both come from
            // root^2.
            step.add(power, precision, derivative);
            // The correction lands in step, replacing the root^2 it held, which is no longer
            // needed.
            difference.divide(derivative, precision, step);
            // Same stop rule as the square root: a correction with mantissa 1 or zero ends the
            // loop without being applied.
            while (!step.matchesInt(1) && !step.isZero()) {
                // The corrected root goes into difference first and is then copied back, so root
                // is never both operand and result of one call.
                root.subtract(step, precision, difference);
                root.copyFrom(difference);
                root.multiply(root, precision, step);
                root.multiply(step, precision, power);
                power.subtract(this, precision, difference);
                power.copyFrom(step);
                step.mantissa.as(1);
                step.add(power, precision, derivative);
                difference.divide(derivative, precision, step);
            }

        } finally {
            TemporaryWiper.clear(difference);
            TemporaryWiper.clear(step);
            TemporaryWiper.clear(power);
            TemporaryWiper.clear(derivative);
        }
    }

    /**
     * Quartic root
     * 
     * @param precision the number of significant words.
     * @param root the result, which is its quartic root.
     */
    public void fourthRoot(int precision, BigFloat root) {
        BigFloat xSquared = new BigFloat();
        BigFloat xSquaredMinusY = new BigFloat();
        BigFloat xSquaredSquaredMinusY = new BigFloat();
        BigFloat four = new BigFloat();
        try {
            // Negative values are refused, as for the square root.
            if (isNegative()) {
                throw new CryptoException("No quartic root for this value.");
            }

            // A quarter of the bits above the binary point: a value near 2^100 starts at 2^25.
            int log2Rough = (mantissa.getBitLength() - (exponent * 32)) / 4;
            root.setPowerOfTwo(log2Rough);

            // xSquared = root^2.
            root.multiply(root, precision, xSquared);
            // root^4 goes into xSquaredSquaredMinusY; the next line turns it into root^4 minus
            // this, stored in xSquaredMinusY.
            xSquared.multiply(xSquared, precision, xSquaredSquaredMinusY);
            xSquaredSquaredMinusY.subtract(this, precision, xSquaredMinusY);
            // four receives root^3, from root^2 times root, before its mantissa step.
            xSquared.multiply(root, precision, four);
            four.mantissa.as(2);
            // The correction overwrites xSquared, whose root^2 has already been used for root^4
            // and root^3.
            xSquaredMinusY.divide(four, precision, xSquared);
            // Same stop rule as the cube root: a correction of mantissa 1 or zero ends the loop
            // without being applied.
            while (!xSquared.matchesInt(1) && !xSquared.isZero()) {
                // As in the cube root, the new root goes through xSquaredMinusY before it is
                // copied back into root.
                root.subtract(xSquared, precision, xSquaredMinusY);
                root.copyFrom(xSquaredMinusY);
                root.multiply(root, precision, xSquared);
                xSquared.multiply(xSquared, precision, xSquaredSquaredMinusY);
                xSquaredSquaredMinusY.subtract(this, precision, xSquaredMinusY);
                xSquared.multiply(root, precision, four);
                four.mantissa.as(2);
                xSquaredMinusY.divide(four, precision, xSquared);
            }
        } finally {
            TemporaryWiper.clear(xSquared);
            TemporaryWiper.clear(xSquaredMinusY);
            TemporaryWiper.clear(xSquaredSquaredMinusY);
            TemporaryWiper.clear(four);
        }
    }

    /**
     * Raises the value to the power of a large integer. If the power is
     * zero, then the result is 1.
     * 
     * @param power the power of the value.
     * @param precision the number of significant words.
     * @param result the result, which will be <tt>this</tt> to the power of
     *            <tt>power</tt>, rounded to the given precision.
     */
    public void pow(ie power, int precision, BigFloat result) {
        BigFloat temp = new BigFloat();
        try {
            // result is set to 1 before this is ever read, so passing this as result would replace
            // the base before it is used.
            result.setValue(1);
            // bit is the length of the power. For power 5, binary 101, the loop runs i = 2, 1, 0:
            // 1 squared times x gives x, then x squared gives x^2, then x^4 times x gives x^5.
            int bit = power.getBitLength();
            // Intermediate steps keep one extra word per bit of the power; precision 4 with a
            // 64-bit power works at 68 words. Only the final result is rounded to precision.
            int fringe = precision + bit;

            // square-and-multiply, most significant bit first
            for (int i = bit - 1; i >= 0; --i) {
                // Square into temp, then either multiply back into result or copy, so each pass
                // ends with the value in result.
                result.multiply(result, fringe, temp);
                if (power.testBit(i)) {
                    temp.multiply(this, fringe, result);
                } else {
                    // Copying the square back keeps the running value in result for the next pass.
                    result.copyFrom(temp);
                }
            }
            // A zero power skips both the loop and the rounding, leaving exactly 1.
            if (bit > 0) {
                result.roundToExponent(precision);
            }
        } finally {
            TemporaryWiper.clear(temp);
        }
    }

    /**
     * Computes e raised to this value: a Taylor series on the value scaled
     * down by whole words, whose sum is then raised back by the scale.
     * 
     * @param precision the number of significant words.
     * @param result the result.
     */
    public void exp(int precision, BigFloat result) {
        ie exp = new ie();
        ie denOrder = new ie();
        BigFloat term = new BigFloat();
        BigFloat nxterm = new BigFloat();
        BigFloat temp = new BigFloat();
        BigFloat sum = new BigFloat();
        BigFloat x = new BigFloat();
        try {

            sum.setValue(1);
            // x is this value scaled down by 2^(32*s), where s is the number of words above the
            // binary point, and exp holds 2^(32*s). The series runs with k = precision + s + 1
            // fraction words.
            int k = scaleDown(this, precision, exp, x) + 1;
            // The series starts at the term x, because the constant term 1 is already in sum.
            term.copyFrom(x);

            // order starts at 2 because the term after x is x^2 / 2.
            int order = 2;
            denOrder.setValue(order);
            // Taylor series 1 + x + x^2/2! + ...: each term is the previous one times x divided by
            // the next order. The loop ends when a term rounds to zero at k words.
            while (!term.mantissa.isZero()) {
                // sum is the accumulator
                // term is the current term.
                term.add(sum, k, nxterm);
                sum.copyFrom(nxterm);
                // compute next term
                term.multiply(x, k, nxterm);
                // setInteger loads the order as a positive BigFloat with exponent 0, so it can be
                // passed to divide.
                temp.setInteger(denOrder);
                nxterm.divide(temp, k, term);
                // denOrder is updated only after this pass has used it as the divisor.
                denOrder.ap(1);
            }

            // Undoes the scaling via e^v = (e^(v / 2^m))^(2^m); two whole words above the binary
            // point raise the sum to 2^64.
            sum.pow(exp, precision, result);

        } finally {
            TemporaryWiper.clear(exp);
            TemporaryWiper.clear(denOrder);
            TemporaryWiper.clear(term);
            TemporaryWiper.clear(nxterm);
            TemporaryWiper.clear(temp);
            TemporaryWiper.clear(sum);
            TemporaryWiper.clear(x);
        }
    }

    /**
     * Scales a value down by its whole words above the exponent.
     * 
     * @param source the source value.
     * @param precision the number of significant words.
     * @param power receives the power applied to undo the scaling.
     * @param scaled the scaled-down source value.
     * @return the result's desired floating point precision.
     */
    private int scaleDown(BigFloat source, int precision, ie power, BigFloat scaled) {
        int k = precision;
        int shift = source.getSignificantWords();
        scaled.copyFrom(source);
        if (shift > 0) {
            power.f(shift * 32);
            k += shift;
            // Adding to the exponent divides by 2^(32*shift) without touching the mantissa.
            scaled.exponent += shift;
        } else
            power.f(0);
        return k;
    }

    /**
     * Scales the mantissa and adds to the exponent.
     * 
     * @param multiplier the argument for scaling the mantissa.
     * @param exponentDelta the amount added to the exponent.
     */
    public void scale(int multiplier, int exponentDelta) {
        mantissa.as(multiplier);
        exponent += exponentDelta;
    }

    /**
     * Computes sine and cosine.
     * 
     * @param precision the floating point precision in words.
     * @param pair receives the cosine (cos) and the sine (sin).
     */
    public void cosSin(int precision, CosSinPair pair) {
        BigFloat term = new BigFloat();
        BigFloat z = new BigFloat();
        BigFloat temp = new BigFloat();
        ie factOrder = new ie();
        try {
            // cos starts with its n = 0 term, 1. z holds the current term x^n / n!, starting at n
            // = 1.
            pair.cos().setValue(1);
            pair.sin().setValue(0);
            // z starts at x, the n = 1 term, and factOrder = 1, so the first pass adds x to sin.
            z.copyFrom(this);
            factOrder.setValue(1);
            // Ends when a term rounds to zero at precision + 1 words.
            while (!z.isZero()) {
                // n mod 4 picks the series and sign: 0 adds to cos, 1 adds to sin, 2 subtracts
                // from cos, 3 subtracts from sin. This matches cos = 1 - x^2/2! + x^4/4! and sin =
                // x - x^3/3! + x^5/5!.
                int m = factOrder.intValue() & 3;
                switch (m) {
                    case 0:
                        z.add(pair.cos(), precision + 1, temp);
                        pair.cos().copyFrom(temp);
                        break;
                    case 1:
                        z.add(pair.sin(), precision + 1, temp);
                        pair.sin().copyFrom(temp);
                        break;
                    case 2:
                        pair.cos().subtract(z, precision + 1, temp);
                        pair.cos().copyFrom(temp);
                        break;
                    case 3:
                        pair.sin().subtract(z, precision + 1, temp);
                        pair.sin().copyFrom(temp);
                        break;
                }
                factOrder.ap(1);
                // z is multiplied by x and then divided by factOrder after its update, which turns
                // x^n/n! into the next term for the following pass.
                z.multiply(this, precision + 1, temp);
                // As in exp, setInteger turns the order into a positive BigFloat divisor with
                // exponent 0.
                term.setInteger(factOrder);
                temp.divide(term, precision + 1, z);
            }

            // Work is done at one extra word and rounded back to precision only at the end.
            pair.cos().roundToExponent(precision);
            pair.sin().roundToExponent(precision);

        } finally {
            TemporaryWiper.clear(term);
            TemporaryWiper.clear(z);
            TemporaryWiper.clear(temp);
            TemporaryWiper.clear(factOrder);
        }
    }

    /**
     * Writes only result's mantissa and exponent; the caller sets the sign.
     */
    private void addMagnitudes(BigFloat otherBigFloat, int precision, BigFloat result) {
        // Declared before the try so the finally block can reach the clone and wipe it.
        ie shiftedMantissa = null;
        try {
            int p, exponentDelta;
            ie mantissa;

            // Adds magnitudes. The operand with fewer fraction words is copied and moved up by the
            // difference, so both share the larger exponent; neither operand is modified.
            exponentDelta = this.exponent - otherBigFloat.exponent;

            // Equal exponents take this branch with p = 0.
            if (exponentDelta >= 0) {
                p = exponentDelta;
                shiftedMantissa = (ie) otherBigFloat.mantissa.clone();
                mantissa = this.mantissa;
                // From here on, exponentDelta holds the larger exponent, which is the result's
                // exponent before rounding.
                exponentDelta = this.exponent;
            } else {
                p = -exponentDelta;
                shiftedMantissa = (ie) this.mantissa.clone();
                mantissa = otherBigFloat.mantissa;
                exponentDelta = otherBigFloat.exponent;
            }

            shiftedMantissa.at(p);
            // The local variable mantissa hides the field and names the operand that is not
            // cloned; the sum is written straight into result.mantissa.
            shiftedMantissa.l(mantissa, result.mantissa);

            // Keeps at most precision fraction words. For example, exponent 5 with precision = 3 drops 2 words and
            // rounds on bit 63, the highest dropped bit.
            int shiftRight = exponentDelta - precision;
            if (shiftRight > 0) {
                boolean roundUp = result.mantissa.testBit(32 * shiftRight - 1);
                result.mantissa.av(shiftRight);
                if (roundUp) {
                    result.mantissa.ap(1);
                }
                result.exponent = precision;
            } else {
                result.exponent = exponentDelta;
            }

        } finally {
            TemporaryWiper.clear(shiftedMantissa);
        }
    }

    /**
     * Unlike addMagnitudes, this sets result's sign flag, but only to record which magnitude was
     * larger; the caller turns that into the real sign.
     */
    private void subtractMagnitudes(BigFloat other, int precision, BigFloat result) {
        // These new objects are replaced by clones a few lines below; the finally block wipes
        // whatever objects the variables hold at that point.
        BigFloat abs = new BigFloat();
        BigFloat bbs = new BigFloat();
        ie bigNumToShift;
        try {
            int p, exponentDelta;

            // Subtracts magnitudes on copies of both operands, aligned as in addMagnitudes.
            exponentDelta = exponent - other.exponent;
            // abs holds the clone of other and bbs the clone of this.
            abs = (BigFloat) other.clone();
            bbs = (BigFloat) this.clone();
            if (exponentDelta >= 0) {
                p = exponentDelta;
                bigNumToShift = abs.mantissa;
                exponentDelta = this.exponent;
            } else {
                p = -exponentDelta;
                bigNumToShift = bbs.mantissa;
                exponentDelta = other.exponent;
            }

            // Only the clone with the smaller exponent is passed through at(p), so neither operand
            // is modified.
            bigNumToShift.at(p);
            // Larger minus smaller. The sign flag records which was larger, positive when |this|
            // >= |other|, so equal values give positive zero.
            if (bbs.mantissa.q(abs.mantissa) >= 0) {
                bbs.mantissa.m(abs.mantissa, result.mantissa);
                result.makePositive();
            } else if (bbs.mantissa.q(abs.mantissa) < 0) {
                abs.mantissa.m(bbs.mantissa, result.mantissa);
                result.makeNegative();
            }

            // Rounding to precision follows the same steps as in addMagnitudes.
            int shiftRight = exponentDelta - precision;
            if (shiftRight > 0) {
                boolean roundUp = result.mantissa.testBit((32 * shiftRight) - 1);
                result.mantissa.av(shiftRight);
                if (roundUp) {
                    result.mantissa.ap(1);
                }
                result.exponent = precision;
            } else {
                result.exponent = exponentDelta;
            }
        } finally {
            TemporaryWiper.clear(bbs);
            TemporaryWiper.clear(abs);
        }
    }

    /**
     * Writes result's mantissa and exponent but not its sign, which multiply sets afterwards.
     */
    private void multiplyRounded(BigFloat other, int precision, BigFloat result) {
        mantissa.o(other.mantissa, result.mantissa);
        // Fraction words add under multiplication; 2 and 3 give 5 before rounding to precision.
        int exponentDelta = exponent + other.exponent;

        // For example, exponent 5 with precision 3 gives shiftRight = 2 and rounds on bit 63.
        int shiftRight = exponentDelta - precision;
        if (shiftRight > 0) {
            boolean roundUp = result.mantissa.testBit(32 * shiftRight - 1);
            result.mantissa.av(shiftRight);
            if (roundUp) {
                result.mantissa.ap(1);
            }
            result.exponent = precision;
        } else {
            result.exponent = exponentDelta;
        }
    }

    private void divideRounded(BigFloat divisor, int precision, BigFloat result) {
        ie dividendBigNum = new ie();
        ie remainderBigNum = new ie();
        try {
            dividendBigNum.c(mantissa);
            // Moves the dividend so the quotient has precision + 1 fraction words, computed as the
            // fraction words of this plus the shift minus those of the divisor. For example, precision = 4
            // with 1 and 2 fraction words gives a shift of 6 and 5 quotient words.
            int shiftBigNum = precision + divisor.exponent - exponent + 1;
            // A shift of zero or less happens when this has at least precision + 1 more fraction
            // words than the divisor; the dividend is then moved the other way.
            if (shiftBigNum > 0) {
                dividendBigNum.at(shiftBigNum);
            } else {
                dividendBigNum.av(-shiftBigNum);
            }
            // The remainder goes into a local object that is wiped in the finally block and never
            // read.
            dividendBigNum.j(divisor.mantissa, result.mantissa, remainderBigNum);

            // The extra word only supplies the rounding bit, and the remainder is discarded, so
            // division always ends with exactly precision fraction words.
            boolean roundUp = result.mantissa.testBit(31);
            result.mantissa.av(1);
            if (roundUp) {
                result.mantissa.ap(1);
            }
            // This line runs on every call, so a quotient always has exponent = precision, unlike
            // the other helpers, which can end with fewer fraction words.
            result.exponent = precision;
        } finally {
            TemporaryWiper.clear(dividendBigNum);
            TemporaryWiper.clear(remainderBigNum);
        }
    }

    /**
     * Creates a deep copy of this object.
     * 
     * @return a deep clone
     */
    @Override
    public Object clone() {
        BigFloat result;
        try {
            // The CloneNotSupportedException branch is wrapped in a CryptoException, so callers
            // never see a checked exception from clone().
            result = (BigFloat) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", ex);
        }
        // super.clone() is shallow, so the mantissa reference is replaced instead of being shared
        // with this object.
        result.mantissa = (ie) CloneSupport.cloneOrNull(mantissa);
        return result;
    }

    /**
     * Clears this object.
     */
    @Override
    public void clearSensitiveData() {
        // Resets to the non-negative, zero-exponent state; the mantissa is cleared in place, not
        // replaced.
        negative = POSITIVE;
        exponent = 0;
        // The mantissa object is cleared in place, so any other reference to it, such as the one
        // kept by the constructor, sees the cleared value too.
        mantissa.clearSensitiveData();
    }

    /**
     * Compares this value with another. Zero compares equal to zero
     * regardless of sign.
     * 
     * @param o The object being compared to this object
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object.
     */
    public int compareTo(BigFloat o) {

        // Zero equals zero whatever the sign flags.
        if (this.isZero() && o.isZero()) {
            return 0;
        }

        // Once this test passes, exactly one side is zero.
        if (this.isZero() || o.isZero()) {
            if (o.isZero()) {
                // Against zero, only the sign of the non-zero side matters.
                return !negative ? 1 : -1;
            }
            if (this.isZero()) {
                return !o.negative ? -1 : 1;
            }
        }

        // With neither side zero, different signs decide the order: any positive value is greater
        // than any negative one.
        if (o.negative != negative) {
            return !negative ? 1 : -1;
        }
        int result = 1;
        ie anchor1 = (ie) mantissa.clone();
        ie anchor2 = (ie) o.mantissa.clone();
        // Copies are aligned to the larger exponent so the mantissas compare as values.
        int delta = exponent - o.exponent;
        if (delta > 0) {
            anchor2.at(delta);
        } else if (delta < 0) {
            anchor1.at(-delta);
        }
        // The value from q is passed on, so callers should test only its sign.
        result = anchor1.q(anchor2);
        // When both are negative, the larger magnitude is the smaller value.
        if (negative) {
            // For two negatives, the larger magnitude is the smaller value.
            result *= -1;
        }
        return result;
    }

    /**
     * Compares this object against the specified object. The result is true
     * if both have the same sign and equal mantissas once aligned to the same
     * exponent.
     * 
     * @param obj the object with which to compare
     * @return true if the objects are equal, else false
     */
    @Override
    public boolean equals(Object obj) {

        // null fails the instanceof test, so equals(null) returns false.
        if (!(obj instanceof BigFloat)) {
            return false;
        }

        BigFloat o = (BigFloat) obj;

        // Unlike compareTo(BigFloat), the sign flags must match, so zeros with different flags are unequal here.
        if (negative != o.negative) {
            return false;
        }

        ie anchor1 = (ie) mantissa.clone();
        ie anchor2 = (ie) o.mantissa.clone();
        // Alignment makes equal values with different exponents equal, such as mantissa 1 with exponent =
        // 0 and mantissa 2^32 with exponent = 1.
        int delta = exponent - o.exponent;
        if (delta > 0) {
            anchor2.at(delta);
        } else if (delta < 0) {
            anchor1.at(-delta);
        }
        // The exponents themselves are not compared; only the aligned mantissas and the signs
        // decide equality.
        return anchor1.equals(anchor2);
    }

    /**
     * Returns a hash code computed from the mantissa, the sign and the
     * exponent.
     * 
     * @return the hash code of this object
     */
    @Override
    public int hashCode() {
        // The hash mixes the mantissa's hash with the sign and then the exponent; exponent = 2
        // xors in 62.
        int hash = mantissa.hashCode() ^ (0);
        if (negative) {
            // Xoring with 0xffffffff inverts every bit, so a negative value hashes to the
            // complement of the same positive one before the exponent is mixed in.
            hash ^= 0xffffffff;
        }
        hash ^= exponent * 31;
        return hash;
    }
}
