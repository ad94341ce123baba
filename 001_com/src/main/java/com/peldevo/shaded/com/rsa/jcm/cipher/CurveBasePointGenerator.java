/*
 * Finds a random point of order r on a binary-field elliptic curve y^2 + xy = x^3 + ax^2 + b.
 * generateBasePoint picks a random x and solves for y through computeRoot: a square root when x is
 * zero, otherwise an equation z^2 + z = c solved by half-trace or by a trace-1 construction. It
 * then multiplies the point by the cofactor and checks the result against r. The element the curve
 * returns from getGenerator plays the role of b throughout.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class CurveBasePointGenerator extends CurveParamsGenerator {
    CurveBasePointGenerator(SecureRandom random) {
        super(random);
    }

    @Override
    BigNum2 newElement(BinaryField domain) {
        BigNum2 elem = new BigNum2();
        elem.setBitSize(domain.getFieldSize());
        return elem;
    }

    @Override
    FieldElement computeRoot(CurveParams2 curve, FieldElement a, int b) {
        return a.isZero() ? squareRepeated(curve) : solveTrace(curve, a, b);
    }

    private FieldElement squareRepeated(CurveParams2 curve) {
        // Squaring m-1 times in GF(2^m) raises b to 2^(m-1), which is its square root, giving the
        // y with y^2 = b when x is zero.
        FieldElement elem = curve.getGenerator();
        for (int i = 0; i < curve.getField().getFieldSize() - 1; i++) {
            elem = elem.square();
        }
        return elem;
    }

    private FieldElement solveTrace(CurveParams2 curve, FieldElement a, int b) {
        // With y = x*z the curve equation becomes z^2 + z = x + a + b/x^2; sq2 is b/x^2, and the
        // root is scaled back by x at the end.
        FieldElement sq = a.invert().square();
        FieldElement sq2 = curve.getGenerator().multiply(sq);
        FieldElement l = sqrtElement(a.add(curve.getCurveA()).add(sq2));
        if (l == null) {
            return null;
        }
        // Pick the root whose lowest bit matches the requested one
        if (l.getField().getBit(0) != b) {
            // If z solves z^2 + z = c, then so does z + 1, so adding one switches roots without
            // solving again.
            l = l.add(curve.getField().getFieldOps().one());
        }
        return a.multiply(l);
    }

    @Override
    public EcPoint generateBasePoint(CurveParams2 params, BigNum2 cofactor, BigNum2 r) {
        int i = 0;
        while (true) {
            // Each attempt draws a new random point; after 10000 failures a CryptoException ends
            // the loop.
            i++;
            Curve curve = findRandomPoint(params, r, cofactor.intValue());
            PointMultiplier ops = CurveFactory.createAltOps(curve);
            EcPoint p = ops.multiply(curve.getBasePoint(), cofactor);
            // The point is kept only if it is finite after the cofactor multiplication and r times
            // it is the point at infinity, so its order divides r.
            if (!p.isInfinite() && ops.multiply(p, r).isInfinite()) {
                return p;
            }
            if (i >= 10000) {
                throw new CryptoException("Could not generate a base point.");
            }
        }
    }

    // Checks y^2 + xy = x^3 + ax^2 + b for the base point
    @Override
    boolean isValidPoint(Curve curve) {
        // px holds the y-coordinate and py the x-coordinate, so left is xy, xx is y^2, right is
        // x^3 and aY is ax^2.
        FieldElement px = curve.getBasePoint().getY();
        FieldElement py = curve.getBasePoint().getX();
        FieldElement a = curve.getParams().getCurveA();
        FieldElement b = curve.getParams().getGenerator();
        FieldElement left = py.multiply(px);
        FieldElement yy = py.square();
        FieldElement right = yy.multiply(py);
        FieldElement xx = px.square();
        FieldElement aY = a.multiply(yy);
        return xx.add(left).equals(right.add(aY).add(b));
    }

    private Curve findRandomPoint(CurveParams2 params, BigNum2 r, int cofactor) {
        while (true) {
            // The wanted root bit comes from bit 0 of a separate random element; the loop repeats
            // with a new x until computeRoot finds a solution, with no retry limit.
            int trace = randomFieldElement((EllipticCurve2) params.getField()).toBigNum().getBit(0);
            FieldElement x = randomFieldElement((EllipticCurve2) params.getField());
            FieldElement y = computeRoot(params, x, trace);
            if (y != null) {
                return new Curve(params, x, y, r, cofactor, null, null);
            }
        }
    }

    private FieldElement randomFieldElement(EllipticCurve2 domain) {
        BigNum2 v = new BigNum2();
        BigNum2 reductionPoly = new BigNum2(domain.getReductionPoly());
        v.setRandom(random, reductionPoly);
        return domain.getFieldOps().createElement(v);
    }

    // Solves z^2 + z = a; odd-degree fields use the half-trace
    private FieldElement sqrtElement(FieldElement a) {
        if ((a.getCurveDomain().getFieldSize() & 1) == 1) {
            // For odd m the half-trace gives a root directly whenever one exists; rootOrNull turns
            // a failed check, meaning no root, into null.
            return rootOrNull(halfTrace(a), a);
        }
        FieldElement d = null;
        // Even m needs an element d of trace 1, drawn at random until one turns up.
        do {
            FieldElement h = randomFieldElement((EllipticCurve2) a.getCurveDomain());
            if (traceOf(h) == 1) {
                d = h;
            }
        } while (d == null);
        FieldElement u = a.getCurveDomain().getFieldOps().zero();
        FieldElement w = a;
        // Each of the m-1 rounds sets u to u^2 + w^2*d and w to w^2 + a; the final u is then
        // checked the same way as in the odd case.
        for (int i = 1; i < a.getCurveDomain().getFieldSize(); i++) {
            FieldElement uu = u.square();
            FieldElement ww = w.square();
            u = uu.add(ww.multiply(d));
            w = ww.add(a);
        }
        return rootOrNull(u, a);
    }

    private FieldElement rootOrNull(FieldElement z, FieldElement a) {
        // Verifies z^2 + z = a, so a wrong candidate becomes null instead of a bad coordinate.
        return z.square().add(z).equals(a) ? z : null;
    }

    private int traceOf(FieldElement a) {
        FieldElement z = a;
        // After m-1 rounds, z equals a + a^2 + ... + a^(2^(m-1)), the trace, which is 0 or 1; bit
        // 0 is read through getField.
        for (int i = 1; i < a.getCurveDomain().getFieldSize(); i++) {
            z = z.square().add(a);
        }
        return z.getField().getBit(0);
    }

    private FieldElement halfTrace(FieldElement a) {
        FieldElement z = a;
        // Runs (m-1)/2 rounds of z = z^4 + a, summing a^(4^i) for i from 0 to (m-1)/2; for m = 163
        // that is 81 rounds.
        for (int i = 0; i < (a.getCurveDomain().getFieldSize() - 1) >>> 1; i++) {
            z = z.square().square().add(a);
        }
        return z;
    }
}
