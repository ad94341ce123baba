package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Simple algorithms that perform arithmetic on points of an elliptic curve
 * over F_P.
 */
class ECPointArithmetic2 implements GroupOperations {

    CurveParams curve;

    /**
     * Stores the curve parameters.
     * 
     * @param curve
     */
    ECPointArithmetic2(CurveParams curve) {
        this.curve = curve;
    }

    /**
     * Returns <code>true</code> if P is a finite point on its curve, else returns <code>false</code>.
     * 
     * @param P
     */
    @Override
    public boolean isIdentity(EcPoint P) {
        // Returns true exactly when P is finite, both coordinates are valid and y^2 == x^3 + a*x +
        // b. The point at infinity gives false.
        if (P.isInfinite()) {
            return false;
        }

        // get the curve equation terms
        FieldElement a = P.getCurve().getCurveEquation().getA();
        FieldElement b = P.getCurve().getCurveEquation().getB();

        // get the point coordinates
        FieldElement x = P.getX();
        FieldElement y = P.getY();

        // coordinates null or improper size?
        if (!x.isValid() || !y.isValid()) {
            return false;
        }

        // declare intermediate terms
        FieldElement lhs = null;
        FieldElement x2 = null;
        FieldElement x3 = null;
        FieldElement ax = null;
        FieldElement x3plusax = null;
        FieldElement rhs = null;

        try {
            // left hand side of the curve equation: (y^2)
            lhs = y.square();

            // right hand side of the curve equation: (x^3 + a*x + b)
            x2 = x.square();
            x3 = x2.multiply(x); // x*x^2
            ax = a.multiply(x); // a*x
            x3plusax = x3.add(ax); // x*x^2 + a*x
            rhs = x3plusax.add(b); // x*x^2 + a*x + b

            if (lhs.equals(rhs)) {
                return true;
            } else {
                return false;
            }
        } finally {
            // clear intermediate products
            SensitiveDataClearer.clear(lhs);
            SensitiveDataClearer.clear(x2);
            SensitiveDataClearer.clear(x3);
            SensitiveDataClearer.clear(ax);
            SensitiveDataClearer.clear(x3plusax);
            SensitiveDataClearer.clear(rhs);
        }
    }

    /**
     * Checks coordinates and cofactor of the point.
     */
    @Override
    public boolean checkPoint(EcPoint P, boolean checkForm) {

        // The point at infinity is accepted without any coordinate or cofactor check.
        if (P.isInfinite()) {
            return true;
        }

        // left-hand-side = right-hand-side ? valid : invalid
        if (!P.isOnCurve()) {
            return false;
        }

        // possible optimization for cofactor = 1
        if (checkForm && P.getCurve().getCofactor() == 1) {
            return true;
        }

        // make sure that cF*P!=O
        return !P.multiplyByCofactor().isInfinite();
    }

    /**
     * Arithmetic combination of the two supplied points P and Q. When the points are distinct, the addition algorithm is
     * used. When they are identical, the doubling algorithm (<b>negate()</b>) is used. By definition, the point at
     * infinity (represented as the isInfinite() state of EcPoint) is the identity element and acts as zero. Negative
     * points are denoted with (-P). A valid point has coordinates that satisfy the elliptic curve equation.
     * 
     * @return R = P + Q
     */
    @Override
    public EcPoint combine(EcPoint P, EcPoint Q) {

        // handle the trivial exceptional cases P==O or Q==O
        if (P.isInfinite()) {
            // Clones are returned so the caller never receives one of its input objects.
            return (EcPoint) Q.clone();
        }
        if (Q.isInfinite()) {
            return (EcPoint) P.clone();
        }

        FieldElement x1 = P.getX();
        FieldElement y1 = P.getY();

        FieldElement x2 = Q.getX();
        FieldElement y2 = Q.getY();

        // same x coordinate: Q is either P itself or the negative of P
        if (x1.equals(x2)) {
            // Same x means Q is P or -P. Equal y doubles P through negate, which also returns
            // infinity when y is zero; otherwise P + (-P) is the point at infinity.
            if (y1.equals(y2)) {
                return negate(P);
            } else {
                return P.getCurve().getPointFactory().createInfinity();
            }
        }

        FieldElement ydiff = null;
        FieldElement xdiff = null;
        FieldElement slope = null;

        // x1 != x2 here, so xdiff is nonzero and the division is defined.
        try {
            // compute the slope
            ydiff = y2.subtract(y1);
            xdiff = x2.subtract(x1);
            slope = ydiff.divide(xdiff);

            // finish the addition given the computed slope
            return addFinish(P, Q, slope);
        } finally {
            SensitiveDataClearer.clear(ydiff);
            SensitiveDataClearer.clear(xdiff);
            SensitiveDataClearer.clear(slope);
        }
    }

    /**
     * Returns the double of the supplied point P, using the tangent slope (3*x^2 + a) / (2*y).
     * 
     * @return 2*P
     */
    @Override
    public EcPoint negate(EcPoint P) {
        if (P.isInfinite()) {
            return (EcPoint) P.clone();
        }
        // A zero y gives a vertical tangent, so 2P is infinity. This check also keeps 2*y nonzero
        // for the division below.
        if (P.getY().isZero()) {
            return P.getCurve().getPointFactory().createInfinity();
        }

        FieldElement x = P.getX();
        FieldElement y = P.getY();
        FieldElement a = P.getCurve().getCurveEquation().getA();

        FieldElement xx = null;
        FieldElement xxx = null;
        FieldElement three_xxx = null;
        FieldElement numer = null;
        FieldElement two_y = null;
        FieldElement slope = null;

        try {
            // compute the slope
            xx = x.square();
            xxx = xx.add(xx); // 2*x^2
            three_xxx = xxx.add(xx); // 3*x^2
            numer = three_xxx.add(a);

            two_y = y.add(y);
            slope = numer.divide(two_y);

            // finish the doubling given the computed slope
            return addFinish(P, P, slope);

        } finally {
            // clear intermediate products
            SensitiveDataClearer.clear(xx);
            SensitiveDataClearer.clear(xxx);
            SensitiveDataClearer.clear(three_xxx);
            SensitiveDataClearer.clear(numer);
            SensitiveDataClearer.clear(two_y);
            SensitiveDataClearer.clear(slope);
        }
    }

    /**
     * Returns the inverse (negative) of the supplied point P. Since the elliptic curve is symmetric about the x axis,
     * -P = (P.x, -P.y).
     * 
     * @param P
     * @return -P
     */
    @Override
    public EcPoint twice(EcPoint P) {
        return P.getCurve().getPointFactory().createPoint(P.getAffineX(), P.getY().negate());
    }

    /**
     * Returns the sum of the two points passed to this method, given the extracted slope of the addition.
     * 
     * @return (x3, y3) with x3 = slope^2 - x1 - x2 and y3 = slope*(x1 - x3) - y1
     */
    private EcPoint addFinish(EcPoint P, EcPoint Q, FieldElement slope) {
        FieldElement x1 = P.getX();
        FieldElement y1 = P.getY();
        FieldElement x2 = Q.getX();

        FieldElement ss = null;
        FieldElement sss1 = null;
        FieldElement yyy1 = null;
        FieldElement yyy = null;

        try {
            // When doubling, P and Q are the same point, so x3 works out to slope^2 - 2*x1.
            ss = slope.multiply(slope); // compute the square of the slope
            sss1 = ss.subtract(x1); // firstPass = ((slope * slope) - x1)
            FieldElement sss = sss1.subtract(x2); // x3 = (firstPass - x2)
            yyy1 = x1.subtract(sss); // yyy1 = (x1 - x3)
            yyy = slope.multiply(yyy1); // yyy = (yyy1 * slope)
            FieldElement y3 = yyy.subtract(y1); // y3 = (yyy - y1)

            // construct the point with coordinates x3, y3
            return P.getCurve().getPointFactory().createPoint(sss, y3);
        } finally {
            // sss and y3 become the returned point's coordinates, so only the temporaries are
            // cleared.
            SensitiveDataClearer.clear(ss);
            SensitiveDataClearer.clear(sss1);
            SensitiveDataClearer.clear(yyy1);
            SensitiveDataClearer.clear(yyy);
        }
    }
}
