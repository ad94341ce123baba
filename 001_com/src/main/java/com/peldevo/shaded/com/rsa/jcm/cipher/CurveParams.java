/*
 * Models a prime field for elliptic curve arithmetic. It holds the modulus and its bit length, and
 * hands out an element factory and a point arithmetic object that are both built from this field.
 * Two constants are computed lazily under the object's lock and then cached: p - 3 as a field
 * element, and the Montgomery constant. Equality and hashing depend on the prime alone, so two
 * instances with the same modulus are interchangeable as keys.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A prime field GF(p), the field of curves y^2 = x^3 + ax + b. Elements are made by an
 * {@link ECPointFactory}, which picks a fast reduction for the NIST prime sizes; points use
 * Jacobian coordinates.
 */
public class CurveParams implements BinaryField {

    private static final long serialVersionUID = 1L;

    private final BigNum2 prime;
    private final int fieldLength;
    private final ECPointFactory elementFactory;
    private final GroupOperations coordSystem;
    /**
     * Null until getReductionConstant first runs, and written only under the object lock;
     * referenceA below works the same way through getReferenceA.
     */
    private BigNum2 reductionConstant;
    private FieldElement referenceA;

    private CurveParams(BigNumber prime) {
        this.prime = new BigNum2(prime);
        this.fieldLength = this.prime.getBitLength();
        // The prime and bit length are assigned before the factory and arithmetic are constructed,
        // so both are already in place when this half-built field is passed on.
        this.elementFactory = new ECPointFactory(this);
        this.coordSystem = new ECPointArithmetic(this);
    }

    /**
     * Creates the prime field with the given modulus.
     */
    public static CurveParams create(BigNumber prime) {
        return new CurveParams(prime);
    }

    /**
     * Returns 0, the type of prime fields.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Returns the prime. The object is shared and must not be changed.
     */
    public BigNum2 getPrime() {
        return prime;
    }

    /**
     * Returns the number of field elements, the prime.
     */
    public BigNum2 getOrder() {
        // A prime field has exactly p elements, so the order is the prime itself.
        return prime;
    }

    @Override
    public int getFieldSize() {
        return fieldLength;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    @Override
    public PointFactory getFieldOps() {
        return elementFactory;
    }

    @Override
    public GroupOperations getCoordSystem() {
        return coordSystem;
    }

    /**
     * Returns the element p - 3, the coefficient a of the NIST curves.
     */
    public synchronized FieldElement getReferenceA() {
        if (referenceA == null) {
            BigNum2 value = new BigNum2();
            // Computes p - 3 into value (20 for p = 23, for example) before turning it into a
            // field element.
            prime.subtract(new BigNum2(3), value);
            referenceA = elementFactory.fromEncoding(value);
        }
        return referenceA;
    }

    /**
     * Returns R^2 mod p for R = 2^(32 * words of p), the constant of the Montgomery
     * representation.
     */
    public synchronized BigNum2 getReductionConstant() {
        if (reductionConstant == null) {
            BigNum2 r2 = new BigNum2();
            // R^2 = 2^(64 * words), twice the exponent of R. With 8 words in p this sets 2^512,
            // which the next line reduces mod p into the same object.
            r2.setPowerOfTwo(64 * prime.getWordCount());
            r2.mod(prime, r2);
            reductionConstant = r2;
        }
        return reductionConstant;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are equal when their primes are equal; hashCode also uses only the prime, which
        // keeps the two consistent.
        return (o instanceof CurveParams) && prime.equals(((CurveParams) o).prime);
    }

    @Override
    public int hashCode() {
        return prime.hashCode();
    }
}
