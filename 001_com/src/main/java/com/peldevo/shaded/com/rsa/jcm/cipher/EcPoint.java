/*
 * Holds a curve point in affine or Jacobian form, or the point at infinity, and converts it to and
 * from its octet encodings. Addition, doubling, negation and the on-curve test go to the curve's
 * GroupOperations, and scalar multiplication goes to CurveFactory. Comparison, hashing and
 * encoding work on affine coordinates, so a Jacobian point and its affine form compare equal and
 * encode the same.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * A point of an elliptic curve. The coordinates are field elements: affine (x, y) when z is
 * absent, otherwise Jacobian (X, Y, Z) standing for (X / Z^2, Y / Z^3). The point at infinity has
 * no coordinates.
 *
 * The arithmetic is done by the curve's {@link GroupOperations}, whose method names are kept as
 * they are there: its negate doubles and its twice negates, so {@link #twice()} calls
 * {@code negate} and {@link #negate()} calls {@code twice}.
 */
public class EcPoint implements JCMCloneable, SensitiveData, Serializable {

    private static final long serialVersionUID = 1L;

    private final Curve curve;
    private FieldElement x;
    private FieldElement y;
    private FieldElement z;
    /**
     * Fixed at construction; for the point at infinity x, y and z stay null.
     */
    private final boolean infinite;

    /**
     * Creates the point at infinity.
     */
    public EcPoint(Curve curve) {
        this.curve = curve;
        this.infinite = true;
    }

    /**
     * Creates an affine point.
     */
    public EcPoint(Curve curve, FieldElement x, FieldElement y) {
        this(curve, x, y, null);
    }

    /**
     * Creates a point from Jacobian coordinates; z null means affine. The point holds copies of
     * the coordinates, so clearing the point leaves the given elements alone, and the other way
     * round.
     */
    public EcPoint(Curve curve, FieldElement x, FieldElement y, FieldElement z) {
        this.curve = curve;
        this.x = (FieldElement) x.clone();
        this.y = (FieldElement) y.clone();
        this.z = z == null ? null : (FieldElement) z.clone();
        this.infinite = false;
    }

    /**
     * Decodes a point: a single zero byte for infinity, 04 || X || Y uncompressed, or 02 / 03 || X
     * compressed with the low bit of y in the first byte.
     */
    public EcPoint(Curve curve, byte[] encoding, int offset, int length) {
        this.curve = curve;
        // A lone zero byte is infinity; any other one-byte input fails the length checks below and
        // is rejected.
        if (length == 1 && encoding[offset] == 0) {
            this.infinite = true;
            return;
        }
        // With a 32-byte field, as on P-256, an uncompressed encoding is 1 + 2 * 32 = 65 bytes and
        // a compressed one 33.
        int fieldLen = curve.getFieldElementLength();
        PointFactory factory = curve.getField().getElementFactory();
        int type = encoding[offset];
        if (type == 4 && length == 1 + 2 * fieldLen) {
            x = factory.fromBytes(encoding, offset + 1, fieldLen);
            y = factory.fromBytes(encoding, offset + 1 + fieldLen, fieldLen);
        } else if ((type == 2 || type == 3) && length == 1 + fieldLen) {
            x = factory.fromBytes(encoding, offset + 1, fieldLen);
            // type & 1 gives 0 for 02 and 1 for 03, the parity recoverY uses to choose the root;
            // an x off the curve makes recoverY throw a CryptoException.
            y = curve.recoverY(x, type & 1);
        } else {
            throw new CryptoException("Invalid point encoding.");
        }
        this.infinite = false;
    }

    public Curve getCurve() {
        return curve;
    }

    public boolean isInfinite() {
        return infinite;
    }

    public FieldElement getX() {
        return x;
    }

    public FieldElement getY() {
        return y;
    }

    /**
     * Returns Z, one for an affine point.
     */
    public FieldElement getZ() {
        // No Z is stored for affine points, so the field's factory makes a one on each call.
        return z != null ? z : curve.getField().getElementFactory().one();
    }

    /**
     * Returns the point at infinity of this point's curve.
     */
    public EcPoint getInfinity() {
        return curve.createInfinity();
    }

    public FieldElement getXCoordinate() {
        return getX();
    }

    public FieldElement getZCoordinate() {
        return getZ();
    }

    private boolean isAffine() {
        // With Z equal to one, the stored X and Y already are the affine coordinates, so the
        // divisions below are skipped.
        return z == null || z.isOne();
    }

    /**
     * Returns the affine x, X / Z^2.
     */
    public FieldElement getAffineX() {
        if (infinite || isAffine()) {
            // For infinity this returns null, since no coordinates exist.
            return x;
        }
        // For example, Z = 2 gives X / 4 here and Y / 8 for y below.
        return x.divide(z.square());
    }

    /**
     * Returns the affine y, Y / Z^3.
     */
    public FieldElement getAffineY() {
        if (infinite || isAffine()) {
            return y;
        }
        return y.divide(z.square().multiply(z));
    }

    private GroupOperations ops() {
        return curve.getGroupOperations();
    }

    public EcPoint add(EcPoint other) {
        return ops().combine(this, other);
    }

    /**
     * Returns 2P.
     */
    public EcPoint twice() {
        return ops().negate(this);
    }

    /**
     * Returns -P.
     */
    public EcPoint negate() {
        return ops().twice(this);
    }

    /**
     * Returns k * P.
     */
    public EcPoint multiply(BigNum2 k) {
        // A new multiplier comes from CurveFactory.createAltOps on every call; nothing is cached
        // on the point.
        return CurveFactory.createAltOps(curve).multiply(this, k);
    }

    public EcPoint multiplyByOrder() {
        return multiply(curve.getOrder());
    }

    public EcPoint multiplyByCofactor() {
        return multiply(new BigNum2(curve.getCofactor()));
    }

    /**
     * Tests whether the point satisfies the curve equation; infinity does not.
     */
    public boolean isOnCurve() {
        return ops().isIdentity(this);
    }

    public boolean isValidPoint() {
        return isOnCurve();
    }

    /**
     * Returns the uncompressed encoding 04 || X || Y of the affine point, or a single zero byte
     * for infinity.
     */
    public byte[] toOctetString() {
        if (infinite) {
            return new byte[1];
        }
        int fieldLen = curve.getFieldElementLength();
        byte[] out = new byte[1 + 2 * fieldLen];
        out[0] = 4;
        // Affine coordinates are used, so a Jacobian point encodes like its affine equal; each is
        // written at the field length.
        System.arraycopy(getAffineX().toBytes(fieldLen), 0, out, 1, fieldLen);
        System.arraycopy(getAffineY().toBytes(fieldLen), 0, out, 1 + fieldLen, fieldLen);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EcPoint)) {
            return false;
        }
        EcPoint other = (EcPoint) o;
        if (infinite || other.infinite) {
            // Infinity equals only infinity, and a finite point never equals it.
            return infinite == other.infinite;
        }
        return getAffineX().equals(other.getAffineX()) && getAffineY().equals(other.getAffineY());
    }

    @Override
    public int hashCode() {
        // Only affine x is hashed, which keeps hashCode in line with equals; P and -P share a
        // hash.
        return infinite ? 0 : getAffineX().hashCode();
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(x);
        SensitiveDataClearer.clear(y);
        SensitiveDataClearer.clear(z);
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies curve and infinite, and the coordinates are then cloned so the
            // copy shares no element objects with this point.
            EcPoint copy = (EcPoint) super.clone();
            copy.x = x == null ? null : (FieldElement) x.clone();
            copy.y = y == null ? null : (FieldElement) y.clone();
            copy.z = z == null ? null : (FieldElement) z.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
