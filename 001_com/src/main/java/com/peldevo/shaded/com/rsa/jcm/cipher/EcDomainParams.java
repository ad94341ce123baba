/*
 * Immutable holder of domain parameters that rebuilds the base point on each request through the
 * curve's createPoint and passes the field query on to the curve.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Elliptic curve domain parameters: a curve, its base point (x, y), the order of the base point
 * and the cofactor, and the seed and digest the base point was derived with, if it was.
 */
class EcDomainParams {

    private final EcCurve curve;
    private final FiniteFieldElement x;
    private final FiniteFieldElement y;
    private final ie order;
    private final int cofactor;
    /**
     * Null when the base point was not derived from a seed; hasBaseSeed reads exactly that.
     */
    private final byte[] baseSeed;
    private final String baseDigest;

    EcDomainParams(EcCurve curve, FiniteFieldElement x, FiniteFieldElement y, ie order, int cofactor, byte[] baseSeed, String baseDigest) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.order = order;
        this.cofactor = cofactor;
        // The seed goes through Cloner.copyBytes both here and in getBaseSeed.
        this.baseSeed = Cloner.copyBytes(baseSeed);
        this.baseDigest = baseDigest;
    }

    /**
     * The base point.
     */
    EcCurvePoint getBasePoint() {
        // A new point object on every call, made from the stored x and y.
        return curve.createPoint(x, y);
    }

    /**
     * True when the base point was derived verifiably from a seed.
     */
    boolean hasBaseSeed() {
        return baseSeed != null;
    }

    EcCurve getCurve() {
        return curve;
    }

    /**
     * The order of the base point.
     */
    ie getOrder() {
        return order;
    }

    /**
     * The field of the curve.
     */
    FiniteField getField() {
        return curve.getField();
    }

    /**
     * The cofactor is held as a plain int, unlike the order.
     */
    int getCofactor() {
        return cofactor;
    }

    byte[] getBaseSeed() {
        return Cloner.copyBytes(baseSeed);
    }

    String getBaseDigest() {
        return baseDigest;
    }
}
