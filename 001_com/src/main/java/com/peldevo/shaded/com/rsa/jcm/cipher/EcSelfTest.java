/*
 * Runs a known-answer check of fixed-base multiplication on P-256 and a consistency check of the
 * two-scalar combiner against a single multiplication. test returns false at the first mismatch
 * and true only when both hold.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Known-answer test of the elliptic curve arithmetic on P-256: a fixed scalar times the base
 * point, and the two-scalar combination of signature verification, u1 G + u2 Q = (u1 + u2 k) G.
 */
class EcSelfTest extends SelfTest {

    private static final String SCALAR =
        "c51e4753afdec1e6b6c6a5b992f43f8dd0c7a8933072708b6522468b2ffb06fd";
    private static final String EXPECTED_X =
        "942c9f408ead9d82d34a1b9a6a827ebe3e2ddf782b448d23be1b6143988ccef4";
    private static final String EXPECTED_Y =
        "8c9eaf6c0d14d992fc63bad3e2496be2eee61cb5b97f65f428ca94a5d0ee19a1";

    EcSelfTest() {
        super(1);
    }

    @Override
    public String getName() {
        return "EC";
    }

    @Override
    protected boolean test(int i) throws Exception {
        // The curve is rebuilt from the named parameter set on every run.
        Curve curve = new ECParamsImpl((CryptoContext) module, "P256").getCurve();
        EcPoint g = curve.getBasePoint();
        BigNum2 k = new BigNum2(ByteUtil.hexStringToByteArray(SCALAR));
        EcPoint q = CurveFactory.createOps(curve).multiply(g, k);
        int len = curve.getFieldElementLength();
        // Both coordinates are compared as field-length byte strings, 32 bytes on P-256.
        if (!ByteUtils.equalsRange(q.getAffineX().toBytes(len), 0, len,
                ByteUtil.hexStringToByteArray(EXPECTED_X), 0, len)
                || !ByteUtils.equalsRange(q.getAffineY().toBytes(len), 0, len,
                ByteUtil.hexStringToByteArray(EXPECTED_Y), 0, len)) {
            return false;
        }

        BigNum2 u1 = new BigNum2(0x1234567);
        BigNum2 u2 = new BigNum2(0x7654321);
        EcPoint combined = CurveFactory.createCombiner().combinePoints(g, u1, q, u2);
        BigNum2 sum = new BigNum2();
        // sum = u2 k + u1 mod n is the scalar that the combined point must equal when multiplied
        // by G, since Q = kG.
        u2.modMultiply(k, curve.getOrder(), sum);
        sum.modAdd(u1, curve.getOrder(), sum);
        EcPoint expected = CurveFactory.createOps(curve).multiply(g, sum);
        // equals compares affine coordinates, so a Jacobian result from the combiner still
        // matches.
        return combined.equals(expected);
    }
}
