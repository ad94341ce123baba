package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 * A complex value whose real and imaginary parts are held as {@link MetadataScanHandler} values.
 */
public class DualFieldElement implements JCMCloneable, SensitiveData {
    private MetadataScanHandler primary;
    private MetadataScanHandler secondary;

    /**
     * Creates an element from the given parts.
     *
     * @param primary   The real part.
     * @param secondary The imaginary part.
     */
    public DualFieldElement(MetadataScanHandler primary, MetadataScanHandler secondary) {
        // The parts are stored by reference. Arithmetic on this element writes into the caller's
        // objects, and clearSensitiveData wipes them.
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Creates an empty complex element.
     */
    public DualFieldElement() {
        this(new MetadataScanHandler(), new MetadataScanHandler());
    }

    /**
     * Sets the real part to {@code value} and the imaginary part to zero.
     *
     * @param value The new real part.
     */
    public void setValue(int value) {
        primary.setValue(value);
        secondary.setValue(0);
    }

    /**
     * Changes this element to a copy of the value of {@code ea}.
     *
     * @param ea The new value to assign to this element.
     */
    public void copyFrom(DualFieldElement ea) {
        // The parts are replaced with clones, so later changes to ea do not reach this element.
        primary = (MetadataScanHandler) ea.primary.clone();
        secondary = (MetadataScanHandler) ea.secondary.clone();
    }

    /**
     * Sets the real part to {@code ieNumber} and the imaginary part to zero.
     *
     * @param ieNumber The new real part.
     */
    public void setBigNumber(BigNumber ieNumber) {
        primary.setBigNumber(ieNumber);
        secondary.setValue(0);
    }

    /**
     * Retrieves the real part.
     *
     * @return The real part.
     */
    public MetadataScanHandler getPrimary() {
        // Returns the live part. Operations write results through these getters.
        return primary;
    }

    /**
     * Retrieves the imaginary part.
     *
     * @return The imaginary part.
     */
    public MetadataScanHandler getSecondary() {
        return secondary;
    }

    /**
     * Adds {@code ea1} to this and stores the result in {@code ea2}.
     *
     * @param ea1       The second addend.
     * @param precision The precision of the result.
     * @param ea2       The destination of the sum.
     */
    public void add(DualFieldElement ea1, int precision, DualFieldElement ea2) {
        primary.addRounded(ea1.getPrimary(), precision, ea2.getPrimary());
        secondary.addRounded(ea1.getSecondary(), precision, ea2.getSecondary());
    }

    /**
     * Subtracts {@code ea1} from this and stores the result in {@code ea2}.
     *
     * @param ea1       The subtrahend.
     * @param precision The precision of the result.
     * @param ea2       The destination of the difference.
     */
    public void subtract(DualFieldElement ea1, int precision, DualFieldElement ea2) {
        primary.subtractRounded(ea1.getPrimary(), precision, ea2.getPrimary());
        secondary.subtractRounded(ea1.getSecondary(), precision, ea2.getSecondary());
    }

    /**
     * Multiplies this by {@code ea1} and stores the result in {@code ea2}.
     *
     * @param ea1       The number to multiply by.
     * @param precision The precision of the result.
     * @param ea2       The destination of the product.
     */
    public void multiply(DualFieldElement ea1, int precision, DualFieldElement ea2) {
        // Computes (a+bi)(c+di) = (ac-bd) + (ad+bc)i. For example, (1+2i)(3+4i) = -5+10i. ea2 must
        // not be this or ea1, because its real part is written before both real parts are read
        // again at line 685.
        MetadataScanHandler u1 = new MetadataScanHandler();
        MetadataScanHandler u2 = new MetadataScanHandler();

        try {
            primary.multiplyRounded(ea1.getPrimary(), precision, u1);
            secondary.multiplyRounded(ea1.getSecondary(), precision, u2);
            u1.subtractRounded(u2, precision, ea2.getPrimary());

            primary.multiplyRounded(ea1.getSecondary(), precision, u1);
            secondary.multiplyRounded(ea1.getPrimary(), precision, u2);
            u1.addRounded(u2, precision, ea2.getSecondary());
        } finally {
            Wipe.clear(u1);
            Wipe.clear(u2);
        }
    }

    /**
     * Multiplies this by the real value {@code u1} and stores the result in {@code ea1}.
     *
     * @param u1        The real number to multiply by.
     * @param precision The precision of the result.
     * @param ea1       The destination of the product.
     */
    public void multiplyByFloat(MetadataScanHandler u1, int precision, DualFieldElement ea1) {
        u1.multiplyRounded(primary, precision, ea1.getPrimary());
        u1.multiplyRounded(secondary, precision, ea1.getSecondary());
    }


    /**
     * Divides this by {@code ea1} and stores the result in {@code ea2}.
     *
     * @param ea1       The divisor.
     * @param precision The precision of the result.
     * @param ea2       The destination of the quotient.
     */
    public void divide(DualFieldElement ea1, int precision, DualFieldElement ea2) {
        DualFieldElement ea3 = new DualFieldElement();
        DualFieldElement ea4 = new DualFieldElement();
        MetadataScanHandler u1 = new MetadataScanHandler();

        try {
            // { Get the norm and multiply by the conjugate. }
            ea1.norm(precision, u1);
            if (u1.isZero()) {
                throw new CryptoException("Can not divide by zero.");
            }
            ea1.conjugateInto(ea3);
            this.multiply(ea3, precision, ea4);

            // { Now scale the real and imaginary parts by the norm. }
            ea4.getPrimary().divideRounded(u1, precision, ea2.getPrimary());
            ea4.getSecondary().divideRounded(u1, precision, ea2.getSecondary());
        } finally {
            Wipe.clear(ea3);
            Wipe.clear(ea4);
            Wipe.clear(u1);
        }
    }

    /**
     * Computes the complex conjugate of this.
     *
     * @param ea1 The destination of the complex conjugate.
     */
    public void conjugateInto(DualFieldElement ea1) {
        // { Conjugate is positive real, negative imaginary. }

        ea1.copyFrom(this);
        // Because copyFrom installs clones, negating here leaves this element's imaginary part
        // intact.
        ea1.getSecondary().negate();
    }

    /**
     * Computes the norm squared of this.
     *
     * @param precision The precision of the result.
     * @param u1        The destination of the norm squared.
     */
    public void norm(int precision, MetadataScanHandler u1) {
        MetadataScanHandler u2 = new MetadataScanHandler();
        MetadataScanHandler u3 = new MetadataScanHandler();

        try {
            // { Norm is the sum of the squares of the real and imaginary parts. }
            primary.multiplyRounded(primary, precision, u2);
            secondary.multiplyRounded(secondary, precision, u3);
            u2.addRounded(u3, precision, u1);
        } finally {
            Wipe.clear(u2);
            Wipe.clear(u3);
        }
    }

    /**
     * Computes this raised to the specified power.
     *
     * @param exponent  The exponent by which this is raised.
     * @param precision The precision of the result.
     * @param ea1       The destination of the power.
     */
    public void power(BigNumber exponent, int precision, DualFieldElement ea1) {
        DualFieldElement ea2 = new DualFieldElement();

        try {
            // ea1 is overwritten before this is read, so ea1 must not be this.
            ea1.setValue(1);

            // Left-to-right square-and-multiply. For exponent 5 (binary 101) the steps are 1, x,
            // x^2, x^4, x^5. The working precision is raised by the exponent's bit length to
            // absorb rounding, then cut back at the end.
            for (int i = exponent.getBitLength() - 1; i >= 0; --i) {
                ea1.multiply(ea1, precision + exponent.getBitLength(), ea2);
                if (exponent.testBit(i)) {
                    ea2.multiply(this, precision + exponent.getBitLength(), ea1);
                } else {
                    ea1.copyFrom(ea2);
                }
            }

            // A zero-length exponent skips the loop and leaves ea1 at exactly 1, so no truncation
            // is needed.
            if (exponent.getBitLength() > 0) {
                ea1.getPrimary().truncate(precision);
                ea1.getSecondary().truncate(precision);
            }
        } finally {
            Wipe.clear(ea2);
        }
    }

    /**
     * Computes the square root of this.
     *
     * @param precision The precision of the result.
     * @param ea1       The destination of the square root.
     */
    public void sqrtInto(int precision, DualFieldElement ea1) {

        DualFieldElement ea2 = new DualFieldElement();
        DualFieldElement ea3 = new DualFieldElement();
        DualFieldElement ea4 = new DualFieldElement();
        DualFieldElement ea5 = new DualFieldElement();
        DualFieldElement ea6 = new DualFieldElement();
        BigNumber ie1 = new BigNumber();
        BigNumber ie2 = new BigNumber();

        try {

            // { Initialize variables. }
            ea5.setValue(1);

            // { Scale the input value to increase precision. }
            int ilen = scaleForPrecision(this, precision, ie2, ea2);

            ea6.copyFrom(ea2);
            ie1.setValue(2);

            // { Loop until convergence. }

            while ((!ea6.getPrimary().getMantissa().isEqualTo(1)
                    && !ea6.getPrimary().isEqualTo(0))
                    || (!ea6.getSecondary().getMantissa().isEqualTo(1)
                    && !ea6.getSecondary().getMantissa().isEqualTo(0))) {
                // ea5 accumulates the sum of the ea6 terms. The divisor ie1 doubles each pass: 2,
                // 4, 8 and so on.
                ea6.add(ea5, ilen, ea3);
                ea5.copyFrom(ea3);
                ea6.multiply(ea2, ilen, ea3);
                ea4.setBigNumber(ie1);
                ea3.divide(ea4, ilen, ea6);
                ie1.shiftLeft(1);
            }
            // ie2 was filled by scaleForPrecision, and raising ea5 to it undoes the scaling
            // applied to the input.
            ea5.power(ie2, precision, ea1);
        } finally {
            Wipe.clear(ea2);
            Wipe.clear(ea3);
            Wipe.clear(ea4);
            Wipe.clear(ea5);
            Wipe.clear(ea6);
            Wipe.clear(ie1);
            Wipe.clear(ie2);
        }
    }

    private int scaleForPrecision(DualFieldElement ea, int precision,
                                  BigNumber ie, DualFieldElement ea1) {
        int ilen = precision;
        // { Get the size of the real and imaginary parts. }
        int apartlen = Math.max(ea.getPrimary().getSignificantBits(),
                ea.getSecondary().getSignificantBits());

        // { Copy the input value to the temp variable so we don't munge it. }
        ea1.copyFrom(ea);

        if (apartlen > 0) {
            // { The value is nonzero, so save the amount of bits in the largest part. }
            ie.setBitLength(apartlen);

            // { Scale both parts by whole 32-bit words. }
            int apartbytelen = (apartlen + (32 - 1)) / 32;
            int numbits = apartbytelen * 32 - apartlen;
            ea1.getPrimary().scaleBy(numbits, apartbytelen);
            ea1.getSecondary().scaleBy(numbits, apartbytelen);
            // { Raise the precision by the number of words added. }
            ilen += apartbytelen;
        } else {
            // A zero value is not scaled, and the precision is returned unchanged.
            ie.setBitLength(0);
        }
        return ilen;
    }

    @Override
    public Object clone() {
        DualFieldElement clone;
        try {
            clone = (DualFieldElement) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new CryptoException(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.",
                    ex
            );
        }
        // The shallow-copied part references are replaced by Cloner.copy results, so the clone
        // does not keep this element's part objects.
        clone.primary = (MetadataScanHandler) Cloner.copy(primary);
        clone.secondary = (MetadataScanHandler) Cloner.copy(secondary);

        return clone;
    }

    @Override
    public void clearSensitiveData() {
        Wipe.clear(primary);
        Wipe.clear(secondary);
    }
}
