/*
 * Joins the DomainParams2 and FieldDomain views of a curve's field and routes both inherited
 * factory accessors to getFieldOps. All three therefore return the same factory, and an
 * implementation supplies only getFieldOps, getType and getCoordSystem.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The field of a curve: a prime field ({@link CurveParams}, type 0) or a binary field
 * ({@link EllipticCurve2}, type 1).
 */
public interface BinaryField extends DomainParams2, FieldDomain {

    /**
     * Returns 0 for a prime field and 1 for a binary field.
     */
    int getType();

    /**
     * Returns the factory for elements of this field.
     */
    PointFactory getFieldOps();

    /**
     * Returns the point arithmetic used on curves over this field.
     */
    GroupOperations getCoordSystem();

    @Override
    default PointFactory getPointFactory() {
        return getFieldOps();
    }

    @Override
    default PointFactory getElementFactory() {
        return getFieldOps();
    }
}
