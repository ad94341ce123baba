/*
 * Represents a signed integer as a BigNumber magnitude plus a separate sign flag. Arithmetic works
 * on the magnitudes, then sets the sign of a caller-supplied result object. add, subtract and
 * multiply follow the usual sign rules, while multiplyMod divides and adjusts the remainder for a
 * negative quotient. Because the sign is stored apart, zero can carry either sign; compareTo
 * treats both as equal, but equals and hashCode tell them apart.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

public class MutableNumber implements JCMCloneable, SensitiveData
{
    public static final boolean DEBUG_CHECKS = false;
    /**
     * Absolute value; shared by reference when given to the two-argument constructor or returned
     * by getMagnitude.
     */
    private BigNumber magnitude;
    /**
     * Sign flag, independent of the magnitude, so a zero magnitude may still be marked negative.
     */
    private boolean negative;
    static final boolean ENABLED = true;
    
    @Override
	public void clearSensitiveData() {
        this.negative = false;
        this.magnitude.clearSensitiveData();
    }
    
    /**
     * Keeps the given BigNumber itself rather than a copy, so later changes to it show through.
     */
    public MutableNumber(final BigNumber magnitude, final boolean negative) {
        this.negative = false;
        this.magnitude = magnitude;
        this.negative = negative;
    }
    
    public MutableNumber() {
        this.negative = false;
        this.magnitude = new BigNumber();
    }
    
    public MutableNumber(final int value) {
        this.negative = false;
        this.magnitude = new BigNumber(value);
    }
    
    public void setValue(final int n) {
        this.negative = (n < 0);
        this.magnitude.setValue(Math.abs(n));
    }
    
    public void assign(final MutableNumber other) {
        this.magnitude = (BigNumber)other.magnitude.clone();
        this.negative = other.negative;
    }
    
    public void setAbsolute(final BigNumber value) {
        this.negative = false;
        this.magnitude = (BigNumber)value.clone();
    }
    
    public BigNumber getMagnitudeCopy() {
        return (BigNumber)this.magnitude.clone();
    }
    
    /**
     * Returns the live magnitude, so changing it changes this number; getMagnitudeCopy returns a
     * clone instead.
     */
    public BigNumber getMagnitude() {
        return this.magnitude;
    }
    
    public boolean isEven() {
        return !this.magnitude.isOdd();
    }
    
    public boolean isOdd() {
        return this.magnitude.isOdd();
    }
    
    /**
     * True for zero unless its sign flag is set.
     */
    public boolean isPositive() {
        return !this.negative;
    }
    
    public boolean isNegative() {
        return this.negative;
    }
    
    public boolean hasNegativeSign() {
        return this.negative;
    }
    
    public void setNegative(final boolean negative) {
        this.negative = negative;
    }
    
    public void makePositive() {
        this.negative = false;
    }
    
    public void makeNegative() {
        this.negative = true;
    }
    
    public void negate() {
        this.negative = !this.negative;
    }
    
    public boolean isZero() {
        return this.magnitude.isZero();
    }
    
    /**
     * Reports whether this number equals value, sign included: -3 matches a negative number of
     * magnitude 3. For value 0 neither sign check fires, so zero matches whatever its flag.
     */
    public boolean testBit(final int value) {
        if (value < 0 && !this.negative || value > 0 && this.negative) {
            return false;
        }
        return this.magnitude.equalsValue(Math.abs(value));
    }
    
    /**
     * Same signs add the magnitudes; opposite signs subtract the smaller magnitude from the larger
     * and take the larger one's sign. Example: -5 + 3 gives magnitude 2, negative. Equal
     * magnitudes with opposite signs give zero carrying this number's sign.
     */
    public void add(final MutableNumber mutableNumber, final MutableNumber mutableNumber2) {
        if (this.negative == mutableNumber.negative) {
            this.magnitude.add(mutableNumber.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = this.negative;
        }
        else if (this.magnitude.compareTo(mutableNumber.magnitude) >= 0) {
            this.magnitude.subtract(mutableNumber.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = this.negative;
        }
        else {
            mutableNumber.magnitude.subtract(this.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = mutableNumber.negative;
        }
    }
    
    /**
     * Opposite signs add the magnitudes under this sign, so 5 - (-3) = 8. Same signs subtract,
     * flipping the sign when the argument is larger: 3 - 5 gives magnitude 2, negative.
     */
    public void subtract(final MutableNumber mutableNumber, final MutableNumber mutableNumber2) {
        if (this.negative != mutableNumber.negative) {
            this.magnitude.add(mutableNumber.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = this.negative;
        }
        else if (this.magnitude.compareTo(mutableNumber.magnitude) >= 0) {
            this.magnitude.subtract(mutableNumber.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = this.negative;
        }
        else {
            mutableNumber.magnitude.subtract(this.magnitude, mutableNumber2.magnitude);
            mutableNumber2.negative = !this.negative;
        }
    }
    
    public void multiply(final MutableNumber mutableNumber, final MutableNumber mutableNumber2) {
        this.magnitude.multiply(mutableNumber.magnitude, mutableNumber2.magnitude);
        mutableNumber2.negative = (this.negative ^ mutableNumber.negative);
    }
    
    /**
     * Divides this by mutableNumber, putting the quotient in mutableNumber2 and the remainder in
     * mutableNumber3. If the quotient is negative and the remainder nonzero, the remainder becomes
     * the divisor magnitude minus the remainder, and the quotient magnitude grows by one. Example:
     * -7 by 2 gives 3 r 1 on magnitudes, then quotient -4 and remainder 1, since -4*2 + 1 = -7.
     */
    public void multiplyMod(final MutableNumber mutableNumber, final MutableNumber mutableNumber2, final MutableNumber mutableNumber3) {
        this.magnitude.divide(mutableNumber.magnitude, mutableNumber2.magnitude, mutableNumber3.magnitude);
        mutableNumber2.negative = (this.negative ^ mutableNumber.negative);
        if (mutableNumber2.negative && !mutableNumber3.getMagnitude().isZero()) {
            // The clone is needed because the subtraction writes into the remainder's own
            // magnitude.
            final BigNumber remainder = (BigNumber)mutableNumber3.magnitude.clone();
            mutableNumber.magnitude.subtract(remainder, mutableNumber3.magnitude);
            mutableNumber2.magnitude.addInt(1);
        }
        mutableNumber3.negative = false;
    }
    
    /**
     * A negative value is subtracted from the modulus modulo the modulus, so -3 with modulus 7
     * gives 4; otherwise the magnitude is reduced directly.
     */
    public void mod(final BigNumber modulus, final BigNumber result) {
        if (this.negative) {
            modulus.subtractMod(this.magnitude, modulus, result);
        }
        else {
            this.magnitude.mod(modulus, result);
        }
    }
    
    /**
     * Shallow clone plus a separate copy of the magnitude, so the clone and the original do not
     * share the BigNumber.
     */
    @Override
    public Object clone() {
        MutableNumber mutableNumber;
        try {
            mutableNumber = (MutableNumber)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", ex);
        }
        mutableNumber.magnitude = (BigNumber)Cloner.copy(this.magnitude);
        return mutableNumber;
    }
    
    /**
     * Zero equals zero whatever the sign flags, and zero against a nonzero is decided by the
     * nonzero's sign. Same-sign nonzeros compare magnitudes, reversed for negatives: -5 against -3
     * gives -1.
     */
    public int compareTo(final MutableNumber mutableNumber) {
        if (this.isZero() && mutableNumber.isZero()) {
            return 0;
        }
        if (!this.isZero() && !mutableNumber.isZero()) {
            if (mutableNumber.negative != this.negative) {
                if (!this.negative) {
                    return 1;
                }
                return -1;
            }
            else {
                int n = this.magnitude.compareTo(mutableNumber.magnitude);
                if (this.negative) {
                    n *= -1;
                }
                return n;
            }
        }
        else if (this.isZero()) {
            if (!mutableNumber.negative) {
                return -1;
            }
            return 1;
        }
        else {
            if (!this.negative) {
                return 1;
            }
            return -1;
        }
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MutableNumber)) {
            return false;
        }
        final MutableNumber mutableNumber = (MutableNumber)o;
        return this.negative == mutableNumber.negative && this.magnitude.equals(mutableNumber.magnitude);
    }
    
    /**
     * Complements the magnitude's hash for negatives, which keeps it consistent with equals, since
     * equals also tells the signs apart.
     */
    @Override
    public int hashCode() {
        int hashCode = this.magnitude.hashCode();
        if (this.negative) {
            hashCode ^= 0xFFFFFFFF;
        }
        return hashCode;
    }
}
