package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

/**
 * An interface for classes that deal with the creation of Elliptic Curve points.
 */
public interface PointFactory extends Serializable
{

    /**
     * Constructs a new element with the default value.
     *
     * @return the newly constructed element
     */
    public abstract FieldElement newPoint();

    /**
     * Constructs an element from the given number.
     *
     * @param x the number from which to build the element
     * @return the newly constructed element
     */
    public abstract FieldElement fromEncoding(BigNum2 x);

    /**
     * Constructs an element from the specified byte array.
     *
     * @param bytes the encoding of the element
     * @param offset the offset of the encoding in the array
     * @param length the length of the encoding
     * @return the element that was constructed
     */
    public abstract FieldElement fromBytes(byte[] bytes, int offset, int length);

    /**
     * Constructs the generator element.
     *
     * @return the element being constructed
     */
    public abstract FieldElement newGenerator();

    /**
     * Constructs an element from a bit vector.
     *
     * @param bv the bit vector from which to build the element
     * @return the constructed element
     */
    public FieldElement fromElement(BitVector bv);

    /**
     * Constructs an element from a copy of the given number.
     */
    public default FieldElement createElement(BigNumber value) {
        return fromEncoding(new BigNum2(value));
    }

    public default FieldElement newElement(BigNumber value) {
        return createElement(value);
    }

    public default FieldElement toFieldElement(BigNumber value) {
        return createElement(value);
    }

    public default FieldElement fromBigNum(BigNum2 value) {
        return createElement(value);
    }

    public default FieldElement fromBits(BitVector bv) {
        return fromElement(bv);
    }

    /**
     * Constructs the element zero.
     */
    public default FieldElement zero() {
        return newPoint();
    }

    /**
     * Constructs the element one.
     */
    public default FieldElement one() {
        return newGenerator();
    }

}
