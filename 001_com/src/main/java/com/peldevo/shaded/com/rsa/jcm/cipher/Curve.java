/*
 * Holds an elliptic curve's domain parameters and acts as its own point factory. The equation data
 * lives in a CurveParams2, which the CurveEquation accessors read through. The base point is
 * stored as two coordinates, and a new EcPoint is built each time it is requested. Element lengths
 * and group operations come from the field returned by getField. equals compares the equation,
 * base point, order and cofactor, but not the seed or digest.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

import java.io.Serializable;

/**
 * Elliptic curve domain parameters: the curve equation ({@link CurveParams2}), the base point,
 * its order and the cofactor, and the seed and digest when the base point was derived from a
 * seed. A curve also makes its points, so it is its own point factory, and it answers for its
 * equation ({@link CurveEquation}).
 */
public class Curve implements CurveEquation, Serializable {

    private static final long serialVersionUID = 1L;

    private final CurveParams2 params;
    private final FieldElement baseX;
    private final FieldElement baseY;
    private final BigNum2 order;
    private final int cofactor;
    private final byte[] seed;
    private final String digest;

    /**
     * Creates a curve from its equation and base point (x, y) of the given order.
     */
    public Curve(CurveParams2 params, FieldElement x, FieldElement y, BigNumber order, int cofactor,
                 byte[] seed, String digest) {
        // params is stored by reference, while the seed is copied and order is wrapped in a new
        // BigNum2; a null order stays null.
        this.params = params;
        this.baseX = x;
        this.baseY = y;
        this.order = order == null ? null : new BigNum2(order);
        this.cofactor = cofactor;
        this.seed = Cloner.cloneBytes(seed);
        this.digest = digest;
    }

    /**
     * Creates a curve y^2 = x^3 + ax + b (or y^2 + xy = x^3 + ax^2 + b over a binary field) with
     * the base point (x, y).
     */
    public Curve(DomainParams2 field, FieldElement a, FieldElement b, byte[] seed, String digest,
                 FieldElement x, FieldElement y, BigNumber order, int cofactor) {
        // The field must be a BinaryField or the cast fails. Seed and digest go into the
        // CurveParams2 only; this curve's own seed and digest are null, so getSeed and getDigest
        // return null for curves built here.
        this(new CurveParams2((BinaryField) field, a, b, seed, digest), x, y, order, cofactor, null, null);
    }

    // ---------------------------------------------------------------- equation

    public CurveParams2 getParams() {
        return params;
    }

    public CurveParams2 getCurveField() {
        return params;
    }

    public CurveEquation getCurveParams() {
        return this;
    }

    public CurveEquation getEquation() {
        return this;
    }

    public CurveEquation getCurveEquation() {
        return this;
    }

    public CurveEquation getParameters() {
        return this;
    }

    @Override
    public FieldElement getA() {
        return params.getCurveA();
    }

    @Override
    public FieldElement getB() {
        // b is read through params.getGenerator.
        return params.getGenerator();
    }

    @Override
    public BinaryField getField() {
        return params.getField();
    }

    public BinaryField getDomain() {
        return params.getField();
    }

    @Override
    public int getCoefficientType() {
        return params.getCurveClass();
    }

    @Override
    public FieldElement getCoefficientA() {
        return params.getCurveA();
    }

    // ---------------------------------------------------------------- base point

    public EcPoint getBasePoint() {
        return new EcPoint(this, baseX, baseY);
    }

    public EcPoint getGenerator() {
        return getBasePoint();
    }

    public BigNum2 getOrder() {
        return order;
    }

    public int getCofactor() {
        return cofactor;
    }

    /**
     * Returns a copy of the seed of the base point, or null.
     */
    public byte[] getSeed() {
        // Copied on the way out as well, so the stored seed cannot be changed through the returned
        // array.
        return Cloner.cloneBytes(seed);
    }

    public String getDigest() {
        return digest;
    }

    // ---------------------------------------------------------------- points

    /**
     * Returns the factory of the field elements.
     */
    public PointFactory getFieldFactory() {
        return getField().getElementFactory();
    }

    public Curve getPointFactory() {
        return this;
    }

    GroupOperations getGroupOperations() {
        return getField().getCoordSystem();
    }

    public EcPoint createInfinity() {
        return new EcPoint(this);
    }

    public EcPoint getInfinity() {
        return createInfinity();
    }

    public EcPoint infinity() {
        return createInfinity();
    }

    public EcPoint createPoint(FieldElement x, FieldElement y) {
        return new EcPoint(this, x, y);
    }

    public EcPoint createPoint(FieldElement x, FieldElement y, FieldElement z) {
        return new EcPoint(this, x, y, z);
    }

    /**
     * Returns the length in bytes of an encoded field element.
     */
    public int getFieldElementLength() {
        // Rounds bits up to whole bytes: a 571-bit field needs (571 + 7) / 8 = 72 bytes, and a
        // 256-bit field needs 32.
        return (getField().getFieldSize() + 7) / 8;
    }

    /**
     * Returns the length of an uncompressed point encoding.
     */
    public int getEncodedPointLength() {
        // One format byte, then x and y at full width: 1 + 2 * 32 = 65 bytes for a 256-bit field.
        return 1 + 2 * getFieldElementLength();
    }

    /**
     * Returns the y with the given low bit for which (x, y) lies on this curve over a prime field.
     */
    FieldElement recoverY(FieldElement x, int lsb) {
        // Type 0 is the prime field; any other type is refused, as the message states.
        if (getField().getType() != 0) {
            throw new CryptoException("Compressed points are not supported for binary fields.");
        }
        BigNum2 p = ((CurveParams) getField()).getPrime();
        // The right side x^3 + ax + b, computed in the field.
        FieldElement rhs = x.square().multiply(x).add(getA().multiply(x)).add(getB());
        BigNum2 root = new BigNum2();
        // modSqrt writes one square root of the right side mod p into root.
        rhs.toBigNum().modSqrt(p, root);
        FieldElement y = getField().getElementFactory().createElement(root);
        // The two roots are root and p - root, which differ in parity when p is odd, so the one
        // whose low bit equals lsb is chosen. For example, with p = 7 and root 3, lsb 1 keeps 3
        // and lsb 0 gives -3 = 4.
        return root.getBit(0) == lsb ? y : y.negate();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Curve)) {
            return false;
        }
        Curve other = (Curve) o;
        // Seed and digest are left out, so two curves with the same equation, base point, order
        // and cofactor are equal whatever their seeds.
        return params.equals(other.params) && baseX.equals(other.baseX) && baseY.equals(other.baseY)
                && (order == null ? other.order == null : order.equals(other.order))
                && cofactor == other.cofactor;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal curves get equal hashes.
        return params.hashCode() ^ baseX.hashCode();
    }
}
