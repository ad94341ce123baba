/*
 * Implements prime-field arithmetic on BigNum2 values kept in [0, p). Add and subtract correct
 * with one subtraction or addition of p, multiply and square reduce the product through reduce,
 * which subclasses may replace for special primes, and division, inversion and powers use the
 * modular routines of BigNum2. Results are never written back into operands; each goes through
 * newElement and the field's element factory. Values are read only through getLazyValue and
 * getValueOf, so a subclass can compute them on demand.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * Base of the elements of a prime field. The value is kept reduced below the prime; subclasses
 * supply a faster {@link #reduce(BigNum2)} for particular primes. Every operation returns a new
 * element made by the field's element factory.
 */
public abstract class ArithmeticBase implements FieldElement {

    private static final long serialVersionUID = 1L;

    /** The field. */
    protected CurveParams field;

    /** The prime of the field. */
    protected BigNum2 domain;

    /** The prime of the field, the modulus of the reductions. */
    protected BigNum2 modulus;

    /** The value; null in subclasses that derive it on first use. */
    protected BigNum2 lazyValue;

    ArithmeticBase(BinaryField field) {
        this(field, new BigNum2());
    }

    ArithmeticBase(BinaryField field, BigNum2 value) {
        this.field = (CurveParams) field;
        this.domain = this.field.getPrime();
        this.modulus = this.domain;
        this.lazyValue = value;
    }

    /**
     * Reduces v modulo the prime in place. v is below the square of the prime.
     */
    public void reduce(BigNum2 v) {
        v.mod(modulus, v);
    }

    /**
     * Returns the value.
     */
    BigNum2 getLazyValue() {
        return lazyValue;
    }

    /**
     * Returns the value of another element of this field.
     */
    BigNum2 getValueOf(FieldElement fe) {
        // The other element must also be an ArithmeticBase, or the cast throws ClassCastException;
        // going through getLazyValue lets a subclass supply a value made on first use.
        return ((ArithmeticBase) fe).getLazyValue();
    }

    /**
     * Makes sure every representation of the value is available. Nothing to do here.
     */
    public void ensureComputed() {
    }

    /**
     * Brings v into the range [0, p).
     */
    void normalize(BigNum2 v) {
        if (v.compare(modulus) >= 0) {
            v.mod(modulus, v);
        }
    }

    /**
     * Returns a * b reduced modulo the prime.
     */
    BigNum2 multiplyValues(BigNum2 a, BigNum2 b) {
        BigNum2 product = new BigNum2();
        a.multiply(b, product);
        // The product of two values below p is below p squared, the range reduce expects.
        reduce(product);
        return product;
    }

    /**
     * Returns a / b modulo the prime.
     */
    BigNum2 divideValues(BigNum2 a, BigNum2 b) {
        // Zero has no inverse modulo p, so it is rejected before modDivide is called.
        if (b.isZero()) {
            throw new CryptoException("Division by zero.");
        }
        BigNum2 result = new BigNum2();
        a.modDivide(b, modulus, result);
        return result;
    }

    private FieldElement newElement(BigNum2 value) {
        return field.getElementFactory().fromEncoding(value);
    }

    /**
     * Returns half of this element.
     */
    public FieldElement getValue() {
        // Halving modulo an odd prime: an odd value gets p added, making it even, and is then
        // shifted right; with p = 7 and v = 3, (3 + 7) / 2 = 5, and 2 * 5 = 10 = 3 mod 7. Cloning
        // first leaves this element unchanged.
        BigNum2 v = (BigNum2) getLazyValue().clone();
        if (v.isOdd()) {
            v.add(modulus);
        }
        v.shiftRight(1);
        return newElement(v);
    }

    /**
     * Returns this element raised to the value of e.
     */
    public FieldElement power(FieldElement e) {
        BigNum2 result = new BigNum2();
        // The exponent is the other element's value taken as an integer in [0, p).
        getLazyValue().modPow(getValueOf(e), modulus, result);
        return newElement(result);
    }

    // ---------------------------------------------------------------- FieldElement

    @Override
    public byte[] toOctetString() {
        // One byte per started 8 bits of field size: a 255-bit field gives (255 + 7) / 8 = 32
        // bytes.
        return toBytes((field.getFieldSize() + 7) / 8);
    }

    @Override
    public int writeOctetString(byte[] output, int outputOffset) {
        int len = (field.getFieldSize() + 7) / 8;
        // Writes the same fixed length as toOctetString and returns it, whatever the size of the
        // value.
        getLazyValue().writeTo(output, outputOffset, len);
        return len;
    }

    @Override
    public int readOctetString(byte[] input, int inputOffset, int inputLen) {
        BigNum2 v = new BigNum2(input, inputOffset, inputLen);
        // The range check comes before the old value is cleared, so a rejected input leaves the
        // element as it was.
        if (v.compare(modulus) >= 0) {
            throw new CryptoException("Value not in the field.");
        }
        SensitiveDataClearer.clear(lazyValue);
        lazyValue = v;
        return inputLen;
    }

    @Override
    public byte[] toBytes(int octetLen) {
        return getLazyValue().toByteArray(octetLen);
    }

    @Override
    public BigNum2 toBigNum() {
        return new BigNum2(getLazyValue());
    }

    @Override
    public BitVector getField() {
        return new BitVector(getLazyValue());
    }

    @Override
    public boolean isZero() {
        return getLazyValue().isZero();
    }

    @Override
    public boolean isOne() {
        return getLazyValue().equalsInt(1);
    }

    @Override
    public boolean isValid() {
        return getLazyValue().compare(modulus) < 0;
    }

    @Override
    public void reduce() {
        normalize(getLazyValue());
    }

    @Override
    public BinaryField getCurveDomain() {
        return field;
    }

    @Override
    public FieldElement add(FieldElement other) {
        BigNum2 sum = new BigNum2();
        getLazyValue().add(getValueOf(other), sum);
        // Both values are below p, so the sum is below 2p and one subtraction restores the range;
        // with p = 7, 5 + 4 = 9 gives 2.
        if (sum.compare(modulus) >= 0) {
            sum.subtract(modulus);
        }
        return newElement(sum);
    }

    @Override
    public FieldElement subtract(FieldElement other) {
        BigNum2 a = getLazyValue();
        BigNum2 b = getValueOf(other);
        BigNum2 diff = new BigNum2();
        // When a < b the difference is formed as a + p - b, avoiding a negative value; with p = 7,
        // 2 - 5 gives 2 + 7 - 5 = 4.
        if (a.compare(b) >= 0) {
            a.subtract(b, diff);
        } else {
            a.add(modulus, diff);
            diff.subtract(b);
        }
        return newElement(diff);
    }

    @Override
    public FieldElement multiply(FieldElement other) {
        return newElement(multiplyValues(getLazyValue(), getValueOf(other)));
    }

    @Override
    public FieldElement addScalar(BigNum2 scalar) {
        BigNum2 sum = new BigNum2();
        getLazyValue().modAdd(scalar, modulus, sum);
        return newElement(sum);
    }

    @Override
    public FieldElement divide(FieldElement other) {
        return newElement(divideValues(getLazyValue(), getValueOf(other)));
    }

    @Override
    public FieldElement square() {
        BigNum2 v = getLazyValue();
        return newElement(multiplyValues(v, v));
    }

    @Override
    public FieldElement invert() {
        BigNum2 result = new BigNum2();
        getLazyValue().modInverse(modulus, result);
        return newElement(result);
    }

    @Override
    public FieldElement negate() {
        BigNum2 v = getLazyValue();
        BigNum2 result = new BigNum2();
        // p - 0 would give p, outside [0, p), so the subtraction is skipped for zero.
        if (!v.isZero()) {
            modulus.subtract(v, result);
        }
        return newElement(result);
    }

    @Override
    public FieldElement multiplyScalar(BigNum2 scalar) {
        BigNum2 result = new BigNum2();
        getLazyValue().modMultiply(scalar, modulus, result);
        return newElement(result);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArithmeticBase)) {
            return false;
        }
        ArithmeticBase that = (ArithmeticBase) other;
        // Elements of different fields are never equal even with the same value; hashCode uses the
        // value alone, which stays consistent with this.
        return field.equals(that.field) && getValueOf(this).equals(that.getValueOf(that));
    }

    @Override
    public int hashCode() {
        return getValueOf(this).hashCode();
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(lazyValue);
    }

    @Override
    public Object clone() {
        try {
            ArithmeticBase copy = (ArithmeticBase) super.clone();
            // The value is cloned so copy and original can be cleared or read into separately,
            // while the field is shared; a null value stays null.
            copy.lazyValue = (BigNum2) ArrayCopier.copy(lazyValue);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
