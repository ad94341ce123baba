/*
 * Holds the arithmetic shared by binary field elements whose value is a bit vector. Addition,
 * subtraction and negation work as exclusive or on copies, scalar multiples go by parity, division
 * runs through the subclass's invert and multiply, and octet encodings take (m + 7) / 8 bytes.
 * Results are made through the field's factory, so operands stay unchanged; of these methods only
 * readOctetString, reduce and clearSensitiveData change an element in place.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * Base of the elements of a binary field GF(2^m). The value is a bit vector, known to subclasses
 * both as {@code bits} and as {@code value}; addition is exclusive or. Only the field's words are
 * kept: higher words left over by a reduction are dropped when an element is made.
 */
public abstract class FieldElementBase implements FieldElement {

    private static final long serialVersionUID = 1L;

    /** The field. */
    protected final EllipticCurve2 field;

    /** The value. */
    protected BitVector bits;

    /** The value; the same object as {@link #bits}. */
    protected BitVector value;

    /** The factory that makes the results of operations. */
    protected PointFactory factory;

    FieldElementBase(BinaryField field, BitVector value) {
        // The field must be an EllipticCurve2 object, or the cast throws ClassCastException.
        this.field = (EllipticCurve2) field;
        int words = this.field.getWordCount();
        // Extra words are cut off, not reduced, so a value longer than the field keeps only its
        // low words.
        if (value.getWordCount() > words) {
            value.setWordCount(words);
        }
        this.bits = value;
        this.value = value;
        this.factory = this.field.getFieldOps();
    }

    /**
     * Reduces b modulo the field polynomial in place, by long division.
     */
    void reduce(BitVector b) {
        // Each pass lines the polynomial's top bit up with b's top bit and xors it away, so b's
        // bit length drops on every pass; this needs a polynomial of bit length m + 1. With m = 3,
        // f = 1011 and b = 10000, the shift is 5 - 1 - 3 = 1, t = 10110, and b becomes 00110,
        // which ends the loop.
        BitVector f = field.getPolynomial();
        int m = field.getFieldSize();
        while (b.getBitLength() > m) {
            BitVector t = (BitVector) f.clone();
            t.shiftLeft(b.getBitLength() - 1 - m);
            b.xor(t);
        }
    }

    private FieldElement newElement(BitVector b) {
        return factory.fromElement(b);
    }

    private int octetLength() {
        return (field.getFieldSize() + 7) / 8;
    }

    @Override
    public byte[] toOctetString() {
        return toBytes(octetLength());
    }

    @Override
    public int writeOctetString(byte[] output, int outputOffset) {
        // Writes exactly (m + 7) / 8 bytes, 21 for m = 163, and returns that count.
        int len = octetLength();
        value.writeTo(output, outputOffset, len);
        return len;
    }

    @Override
    public int readOctetString(byte[] input, int inputOffset, int inputLen) {
        BitVector v = BitVector.fromBytes(input, inputOffset, inputLen);
        // The input is refused only when its value has more than m bits; the whole input length is
        // reported as read.
        if (v.getBitLength() > field.getFieldSize()) {
            throw new CryptoException("Value not in the field.");
        }
        // The old value is wiped before the new one is copied in, and because bits is the same
        // object it changes too.
        value.clearSensitiveData();
        value.set(v);
        return inputLen;
    }

    @Override
    public byte[] toBytes(int octetLen) {
        return value.toByteArray(octetLen);
    }

    @Override
    public BigNum2 toBigNum() {
        return new BigNum2(value);
    }

    /**
     * Returns the value itself.
     */
    @Override
    public BitVector getField() {
        return value;
    }

    @Override
    public boolean isZero() {
        return value.isZero();
    }

    @Override
    public boolean isOne() {
        return value.equalsInt(1);
    }

    @Override
    public boolean isValid() {
        return value.getBitLength() <= field.getFieldSize();
    }

    /**
     * Reduces the value modulo the field polynomial.
     */
    @Override
    public void reduce() {
        if (value.getBitLength() > field.getFieldSize()) {
            reduce(value);
        }
    }

    @Override
    public BinaryField getCurveDomain() {
        return field;
    }

    @Override
    public FieldElement add(FieldElement other) {
        BitVector sum = (BitVector) value.clone();
        sum.xor(((FieldElementBase) other).value);
        return newElement(sum);
    }

    @Override
    public FieldElement subtract(FieldElement other) {
        return add(other);
    }

    @Override
    public FieldElement addScalar(BigNum2 scalar) {
        BitVector sum = (BitVector) value.clone();
        sum.xor(new BitVector(scalar));
        return newElement(sum);
    }

    @Override
    public FieldElement divide(FieldElement other) {
        // The inverse is a temporary and is wiped in finally, even when multiply throws.
        FieldElement inverse = other.invert();
        try {
            return multiply(inverse);
        } finally {
            inverse.clearSensitiveData();
        }
    }

    /**
     * Returns this element; in characteristic 2, -x = x.
     */
    @Override
    public FieldElement negate() {
        return newElement((BitVector) value.clone());
    }

    /**
     * Returns k·x, which in characteristic 2 is x for odd k and zero for even k.
     */
    @Override
    public FieldElement multiplyScalar(BigNum2 scalar) {
        // An even scalar, zero included, gives a new empty vector, the zero element.
        return newElement(scalar.isOdd() ? (BitVector) value.clone() : new BitVector());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FieldElementBase)) {
            return false;
        }
        FieldElementBase that = (FieldElementBase) other;
        return field.equals(that.field) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public void clearSensitiveData() {
        value.clearSensitiveData();
    }

    @Override
    public Object clone() {
        try {
            FieldElementBase copy = (FieldElementBase) super.clone();
            // super.clone copies only the reference, so the vector is cloned here and bits is
            // pointed at the copy. Without this step the copy would share, and could wipe, the
            // original's value.
            copy.value = (BitVector) value.clone();
            copy.bits = copy.value;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
