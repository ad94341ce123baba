/*
 * accept runs the checks in a fixed order and returns false at the first one that fails, so the
 * validator's structural tests come before the primality test and the MOV loop; true means every
 * check passed.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

/**
 * Checks generated elliptic curve domain parameters as ANSI X9.62 and SEC 1 (3.1.1.2.1 and
 * 3.1.2.2.1) describe: the field, coefficients and base point with the curve factory that made
 * them (including their regeneration from the seed), a prime base point order n of at least twice
 * the security strength in bits, nG = O, the cofactor h = floor((sqrt(q) + 1)^2 / n), and the
 * anomalous (n != q) and MOV (q^B != 1 mod n for B up to 100) conditions. Subclasses give q, the
 * number of field elements.
 */
abstract class AbstractParamsBuilder implements ParamChecker {

    private static final int MOV_BOUND = 100;
    private static final int PRIME_CERTAINTY = 100;

    final CurveParamsFactory factory;
    final CurveParameters2 validator;
    final AlgConfig basePoints;

    AbstractParamsBuilder(CurveParamsFactory factory, CurveParameters2 validator, AlgConfig basePoints) {
        this.factory = factory;
        this.validator = validator;
        this.basePoints = basePoints;
    }

    /**
     * The number of elements of the curve's field.
     */
    abstract BigNum2 extractCurveParam(Curve curve);

    @Override
    public boolean accept(int strength, Curve curve, SecureRandom random) {
        if (!validator.verify(curve.getParams(), factory, random)) {
            return false;
        }
        BigInteger n = toBig(curve.getOrder());
        BigInteger q = toBig(extractCurveParam(curve));
        // PRIME_CERTAINTY 100 lets a composite n pass with probability at most 2^-100; an n of 256
        // bits passes strength 128 (256 >= 256) but not 192.
        if (n.bitLength() < 2 * strength || !n.isProbablePrime(PRIME_CERTAINTY)) {
            return false;
        }
        EcPoint g = curve.getBasePoint();
        if (g.isInfinite() || !g.isOnCurve() || !g.multiply(curve.getOrder()).isInfinite()) {
            return false;
        }
        // floor((sqrt(q) + 1)^2 / n) = floor((q + 1 + floor(2 sqrt(q))) / n)
        BigInteger hPrime = q.add(BigInteger.ONE).add(q.shiftLeft(2).sqrt()).divide(n);
        if (!hPrime.equals(BigInteger.valueOf(curve.getCofactor()))) {
            return false;
        }
        if (n.equals(q)) {
            return false;
        }
        BigInteger t = BigInteger.ONE;
        BigInteger qModN = q.mod(n);
        // t runs through q^b mod n; with n = 7 and q mod n = 2 it goes 2, 4, 1, so the curve fails
        // at b = 3.
        for (int b = 1; b <= MOV_BOUND; b++) {
            t = t.multiply(qModN).mod(n);
            if (t.equals(BigInteger.ONE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * BigInteger reads the octets as a positive big-endian magnitude.
     */
    private static BigInteger toBig(BigNum2 value) {
        return new BigInteger(1, value.toOctetString());
    }
}
