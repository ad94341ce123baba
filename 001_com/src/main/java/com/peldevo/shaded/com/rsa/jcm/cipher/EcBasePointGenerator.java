/*
 * Searches for a base point of a given order on a prime-field curve, either from fresh random x
 * values or from a seed expanded with a digest and a counter. Both loops hand each candidate x and
 * a y parity to tryPoint, which lifts x onto the curve, multiplies by the cofactor and tests the
 * order. A null from tryPoint means try the next candidate. Each loop gives up with a
 * CryptoException after MAX_ATTEMPTS candidates.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Base point generation for curves y^2 = x^3 + ax + b over prime fields: a point (x, y) with x
 * random, or for a verifiable base point derived from a seed as in {@link CurveParamsGenerator},
 * multiplied by the cofactor until a point of the given order comes out.
 */
class EcBasePointGenerator implements AlgConfig {

    private static final int MAX_ATTEMPTS = 100000;

    private final SecureRandom random;

    EcBasePointGenerator(SecureRandom random) {
        this.random = random;
    }

    @Override
    public GroupElement findGenerator(CurveParams2 domain, BigNumber cofactor, BigNumber order) {
        BigNum2 p = ((CurveParams) domain.getField()).getPrime();
        BigNum2 x = new BigNum2();
        byte[] bit = new byte[1];
        // Each round draws a new x against p, and one random byte whose low bit picks which y root
        // to use.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            x.randomBelow(random, p);
            random.nextBytes(bit);
            EcPoint g = tryPoint(domain, x, bit[0] & 1, cofactor, order);
            if (g != null) {
                return new GroupElement(g);
            }
        }
        throw new CryptoException("Could not generate base point.");
    }

    @Override
    public GroupElement findGeneratorFromSeed(CurveParams2 domain, BigNumber cofactor, BigNumber order,
                                              MessageDigest digest, byte[] seed) {
        BigNum2 p = ((CurveParams) domain.getField()).getPrime();
        BigNum2 twoP = new BigNum2();
        p.add(p, twoP);
        BigNum2 r = new BigNum2();
        BigNum2 x = new BigNum2();
        BigNum2 yBit = new BigNum2();
        // Bytes wanted from expand are those of 2p plus eight more, which keeps the reduction mod
        // 2p close to uniform; for a 256-bit p, 2p has 257 bits, giving 33 + 8 = 41 bytes.
        int byteLen = (twoP.getBitLength() + 7) / 8 + 8;
        // No random source is used here; the counter alone moves the search from one candidate to
        // the next.
        for (int counter = 1; counter <= MAX_ATTEMPTS; counter++) {
            byte[] hash = CurveParamsGenerator.expand(digest, counter, seed, byteLen);
            r.setBytes(hash, 0, hash.length);
            r.mod(twoP, r);
            // As r < 2p, the quotient by p is 0 or 1 and serves as the y parity, while the
            // remainder is x; with p = 23 and r = 30 that gives parity 1 and x = 7.
            r.divide(p, yBit, x);
            EcPoint g = tryPoint(domain, x, yBit.intValue(), cofactor, order);
            if (g != null) {
                return new GroupElement(g);
            }
        }
        throw new CryptoException("Could not generate base point.");
    }

    /**
     * Lifts x to the point whose y has the given low bit and returns the cofactor times it when
     * that has the given order, else null.
     */
    private static EcPoint tryPoint(CurveParams2 domain, BigNum2 x, int lsb, BigNumber cofactor,
                                    BigNumber order) {
        PointFactory factory = domain.getFieldContext();
        FieldElement fx = factory.createElement(x);
        Curve curve = new Curve(domain, fx, fx, order, cofactor.intValue(), null, null);
        FieldElement fy;
        try {
            // recoverY throws when x has no y on the curve, and that only ends this candidate.
            fy = curve.recoverY(fx, lsb);
        } catch (CryptoException e) {
            return null;
        }
        // A curve whose base point is the lifted (x, y) lets the cofactor and order
        // multiplications below run on that point.
        curve = new Curve(domain, fx, fy, order, cofactor.intValue(), null, null);
        PointMultiplier ops = CurveFactory.createAltOps(curve);
        EcPoint g = ops.multiply(curve.getBasePoint(), new BigNum2(cofactor));
        // The cofactor multiple must be finite and sent to infinity by the order, so its order
        // divides n; for a prime n it is exactly n.
        if (g.isInfinite() || !ops.multiply(g, new BigNum2(order)).isInfinite()) {
            return null;
        }
        return g;
    }
}
