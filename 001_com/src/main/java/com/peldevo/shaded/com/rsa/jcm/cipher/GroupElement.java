/*
 * Wraps one EcPoint and answers the public point interface from it. Coordinates come out at the
 * curve's field element length, and encoding, equality, hashing and wiping go to the point. The
 * object holds no other state, so getPoint hands out the live point and clearSensitiveData wipes
 * it for every holder of that reference.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * A curve point as the public API sees it ({@link ECPoint}): coordinates as octet strings of the
 * field length. It holds the {@link EcPoint} the arithmetic works on.
 */
public class GroupElement implements ECPoint, JCMCloneable {

    private static final long serialVersionUID = 1L;

    private EcPoint point;

    public GroupElement(EcPoint point) {
        this.point = point;
    }

    /**
     * Creates the affine point (x, y) of the curve.
     */
    public GroupElement(Curve curve, BigNumber x, BigNumber y) {
        // Both coordinates pass through the field's element factory before the curve makes the
        // point; isValid is where on-curve membership gets tested.
        PointFactory factory = curve.getField().getElementFactory();
        this.point = curve.createPoint(factory.createElement(x), factory.createElement(y));
    }

    /**
     * Returns the point of the arithmetic.
     */
    public EcPoint getPoint() {
        return point;
    }

    public boolean isInfinite() {
        return point.isInfinite();
    }

    public boolean isOnCurve() {
        return point.isOnCurve();
    }

    /**
     * Tests whether this is a finite point of the curve whose order divides the curve order.
     */
    public boolean isValid() {
        // Cheap tests run first, and the point at infinity is refused before its affine
        // coordinates are read. The multiplication by the order runs only for a finite point on
        // the curve, and its result is wiped in finally.
        if (point.isInfinite() || !point.getAffineX().isValid() || !point.getAffineY().isValid()
                || !point.isOnCurve()) {
            return false;
        }
        EcPoint check = point.multiplyByOrder();
        try {
            return check.isInfinite();
        } finally {
            SensitiveDataClearer.clear(check);
        }
    }

    @Override
    public byte[] getX() {
        // The point at infinity has no affine coordinates, so null is returned.
        return point.isInfinite() ? null
                : point.getAffineX().toBytes(point.getCurve().getFieldElementLength());
    }

    @Override
    public byte[] getY() {
        return point.isInfinite() ? null
                : point.getAffineY().toBytes(point.getCurve().getFieldElementLength());
    }

    /**
     * Returns the uncompressed encoding 04 || X || Y.
     */
    @Override
    public byte[] getEncoded() {
        return point.toOctetString();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof GroupElement) && point.equals(((GroupElement) o).point);
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }

    @Override
    public void clearSensitiveData() {
        point.clearSensitiveData();
    }

    @Override
    public Object clone() {
        try {
            GroupElement copy = (GroupElement) super.clone();
            // The point is cloned so that wiping the copy leaves the original intact.
            copy.point = (EcPoint) point.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
