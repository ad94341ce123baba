/*
 * Binary-curve point arithmetic for EcPoint values held as projective X, Y, Z; every result is
 * built by the curve's point factory. combine is the general addition: it hands a repeated point
 * to the doubling routine and a point plus its negative to infinity. checkPoint builds on the
 * curve-equation check in isIdentity, then, unless the cofactor shortcut applies, multiplies by
 * the group order.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Point arithmetic on y^2 + xy = x^3 + ax^2 + b over a binary field in projective coordinates
 * (X, Y, Z) for (X / Z^2, Y / Z^3) (IEEE 1363 A.10.6 and A.10.7). As in {@link GroupOperations},
 * negate doubles and twice negates.
 */
class ProjectiveCoords implements GroupOperations {

    private static final long serialVersionUID = 1L;

    private final EllipticCurve2 field;

    ProjectiveCoords(EllipticCurve2 field) {
        this.field = field;
    }

    /**
     * Returns true if P is a finite point satisfying the curve equation.
     */
    @Override
    public boolean isIdentity(EcPoint p) {
        // Infinity has no affine coordinates, so it is rejected here; checkPoint accepts it before
        // ever calling this.
        if (p.isInfinite()) {
            return false;
        }
        FieldElement x = p.getAffineX();
        FieldElement y = p.getAffineY();
        if (!x.isValid() || !y.isValid()) {
            return false;
        }
        CurveEquation equation = p.getCurve().getCurveEquation();
        FieldElement x2 = x.square();
        // Compares y^2 + xy with x^3 + a x^2 + b. Field addition in characteristic 2 is its own
        // inverse, so the equation needs no subtraction.
        FieldElement lhs = y.square().add(x.multiply(y));
        FieldElement rhs = x2.multiply(x).add(equation.getA().multiply(x2)).add(equation.getB());
        return lhs.equals(rhs);
    }

    @Override
    public boolean checkPoint(EcPoint p, boolean cofactorOne) {
        if (p.isInfinite()) {
            return true;
        }
        if (!isIdentity(p)) {
            return false;
        }
        // With the flag set and a cofactor of 1, every point on the curve lies in the order-n
        // group, so the scalar multiplication is skipped.
        if (cofactorOne && p.getCurve().getCofactor() == 1) {
            return true;
        }
        // Otherwise nP must be infinity; the temporary point is wiped in finally whatever the
        // outcome.
        EcPoint check = p.multiplyByOrder();
        try {
            return check.isInfinite();
        } finally {
            SensitiveDataClearer.clear(check);
        }
    }

    @Override
    public EcPoint combine(EcPoint p0, EcPoint p1) {
        if (p0.isInfinite()) {
            return (EcPoint) p1.clone();
        }
        if (p1.isInfinite()) {
            return (EcPoint) p0.clone();
        }
        Curve curve = p0.getCurve();
        FieldElement x0 = p0.getX();
        FieldElement y0 = p0.getY();
        FieldElement z0 = p0.getZ();
        FieldElement x1 = p1.getX();
        FieldElement y1 = p1.getY();
        FieldElement z1 = p1.getZ();

        // Brings both points to common denominators. U0 = X0 Z1^2 and U1 = X1 Z0^2 compare x; S0 =
        // Y0 Z1^3 and S1 = Y1 Z0^3 compare y. In characteristic 2 the sums W and R are the
        // differences.
        FieldElement z1s = z1.square();
        FieldElement u0 = x0.multiply(z1s);
        FieldElement s0 = y0.multiply(z1s.multiply(z1));
        FieldElement z0s = z0.square();
        FieldElement u1 = x1.multiply(z0s);
        FieldElement w = u0.add(u1);
        FieldElement s1 = y1.multiply(z0s.multiply(z0));
        FieldElement r = s0.add(s1);
        // Equal x and equal y is the same point, so it goes to the doubling routine. Equal x with
        // different y means P1 = -P0, because -(x, y) = (x, x + y), and the sum is infinity.
        if (w.isZero()) {
            if (r.isZero()) {
                return negate(p0);
            }
            return curve.getPointFactory().createInfinity();
        }
        FieldElement l = z0.multiply(w);
        FieldElement v = r.multiply(x1).add(l.multiply(y1));
        FieldElement z2 = l.multiply(z1);
        FieldElement t = r.add(z2);
        FieldElement x2 = curve.getA().multiply(z2.square()).add(t.multiply(r)).add(w.square().multiply(w));
        FieldElement y2 = t.multiply(x2).add(v.multiply(l.square()));
        return curve.getPointFactory().createPoint(x2, y2, z2);
    }

    /**
     * Returns 2P.
     */
    @Override
    public EcPoint negate(EcPoint p) {
        if (p.isInfinite()) {
            return (EcPoint) p.clone();
        }
        Curve curve = p.getCurve();
        FieldElement x1 = p.getX();
        FieldElement y1 = p.getY();
        FieldElement z1 = p.getZ();
        FieldElement z1s = z1.square();
        // For a finite point, Z2 = X1 Z1^2 is zero only when X1 = 0. That point is its own
        // negative (0, 0 + y), so doubling it gives infinity.
        FieldElement z2 = x1.multiply(z1s);
        if (z2.isZero()) {
            return curve.getPointFactory().createInfinity();
        }
        // c = b^(2^(m-2)), the fourth root of b.
        FieldElement c = curve.getParams().getTraceFactor();
        FieldElement x2 = x1.add(c.multiply(z1s)).square().square();
        FieldElement x1s = x1.square();
        FieldElement u = z2.add(x1s).add(y1.multiply(z1));
        FieldElement y2 = x1s.square().multiply(z2).add(u.multiply(x2));
        return curve.getPointFactory().createPoint(x2, y2, z2);
    }

    /**
     * Returns -P = (X, XZ + Y, Z).
     */
    @Override
    public EcPoint twice(EcPoint p) {
        if (p.isInfinite()) {
            return (EcPoint) p.clone();
        }
        FieldElement x = p.getX();
        FieldElement z = p.getZ();
        // With Y' = XZ + Y, the affine y' = XZ/Z^3 + Y/Z^3 = X/Z^2 + y = x + y, which is the
        // negative's y; X and Z stay the same.
        return p.getCurve().getPointFactory().createPoint(x, x.multiply(z).add(p.getY()), z);
    }
}
