/*
 * Validates points for prime-field curve arithmetic. isIdentity recomputes the curve equation from
 * the affine coordinates and the point's own curve A and B. checkPoint builds on it and adds a
 * subgroup test that multiplies by the order, unless a cofactor-1 curve makes that test
 * unnecessary. curveParams is stored for subclasses, and neither check reads it.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Base of the point arithmetic of curves over a prime field: the curve and subgroup checks.
 * Subclasses give the group law for their coordinates.
 */
abstract class PointArithmetic implements GroupOperations {

    private static final long serialVersionUID = 1L;

    final CurveParams curveParams;

    PointArithmetic(CurveParams curveParams) {
        this.curveParams = curveParams;
    }

    /**
     * Returns true if P is a finite point satisfying y^2 = x^3 + ax + b.
     */
    @Override
    public boolean isIdentity(EcPoint P) {
        // Infinity has no affine coordinates, so it is reported false here; checkPoint accepts it
        // separately.
        if (P.isInfinite()) {
            return false;
        }
        FieldElement x = P.getAffineX();
        FieldElement y = P.getAffineY();
        // Coordinates that fail isValid are rejected before any arithmetic on them.
        if (!x.isValid() || !y.isValid()) {
            return false;
        }
        CurveEquation equation = P.getCurve().getCurveEquation();
        FieldElement lhs = y.square();
        // x^3 is formed as x squared times x, and A and B come from the point's curve, not from
        // curveParams.
        FieldElement rhs = x.square().multiply(x).add(equation.getA().multiply(x)).add(equation.getB());
        return lhs.equals(rhs);
    }

    /**
     * Returns true for infinity, and for a point on the curve whose order divides the curve
     * order. With cofactorOne set, a curve of cofactor 1 needs only the curve check.
     */
    @Override
    public boolean checkPoint(EcPoint P, boolean cofactorOne) {
        if (P.isInfinite()) {
            return true;
        }
        if (!isIdentity(P)) {
            return false;
        }
        // With cofactor 1 the curve group has order n, so every point on the curve already has an
        // order dividing n, and the costly multiplication is skipped.
        if (cofactorOne && P.getCurve().getCofactor() == 1) {
            return true;
        }
        // The point passes when multiplying it by the order gives infinity; the product is wiped
        // in finally whatever the result.
        EcPoint check = P.multiplyByOrder();
        try {
            return check.isInfinite();
        } finally {
            SensitiveDataClearer.clear(check);
        }
    }
}
