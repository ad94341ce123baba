/*
 * Produces CurveParams2 for prime fields. createParams turns a seed into r through seededValue,
 * rejects the values of r that give no curve, and solves for b. It then wraps the field, a, b,
 * seed and digest name. sign supplies the field's reference a, and generate hands random
 * generation to a DesCore built at construction.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Curve parameters over prime fields. From a seed (ANSI X9.62 A.3.3.1, FIPS 186-4 D.5): the
 * digest of the seed and its successors gives r, and b is a square root of -27 / r, for
 * a = -3. At random: complex multiplication, which gives the curve order with the curve.
 */
class CurveGenerator implements CurveParamsFactory {

    /**
     * Built once from the constructor's validator and random source, and reused by every generate
     * call.
     */
    private final DesCore complexMultiplication;

    CurveGenerator(CurvePointCheck validator, SecureRandom random) {
        this.complexMultiplication = new DesCore(validator, random);
    }

    /**
     * Derives b from the seed for the coefficient a; null if the seed gives no b.
     */
    @Override
    public CurveParams2 createParams(byte[] seed, MessageDigest digest, BinaryField field, FieldElement a) {
        // The field must be a prime field (CurveParams); any other field fails the cast.
        CurveParams primeField = (CurveParams) field;
        BigNum2 p = primeField.getPrime();
        // The bit length of p sets how many digest blocks seededValue needs, and r is then reduced
        // into [0, p).
        BigNum2 r = seededValue(seed, digest, p.getBitLength());
        r.mod(p, r);
        // r != 0 and 4r + 27 != 0 mod p
        BigNum2 check = new BigNum2();
        // Builds 4r + 27 mod p in steps: r + r = 2r, then 2r + 2r = 4r, then + 27.
        r.modAdd(r, p, check);
        check.modAdd(check, p, check);
        check.modAdd(new BigNum2(27), p, check);
        if (r.isZero() || check.isZero()) {
            return null;
        }
        // b^2 = -27 / r
        BigNum2 minus27 = new BigNum2();
        // -27 mod p, which is p - 27 when p is above 27.
        p.modNegate(new BigNum2(27), minus27);
        BigNum2 b2 = new BigNum2();
        // b2 = -27 / r mod p; r is non-zero here, so the division is defined.
        minus27.modDivide(r, p, b2);
        BigNum2 b = new BigNum2();
        try {
            // A CryptoException from the root step becomes a null return, so the caller learns
            // that this seed gives no curve.
            b2.modSqrt(p, b);
        } catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
            return null;
        }
        PointFactory factory = field.getElementFactory();
        // Stores the digest's algorithm name, not the digest object.
        return new CurveParams2(field, a, factory.createElement(b), seed, digest.getAlg());
    }

    /**
     * Derives curve parameters with a = -3 from the seed.
     */
    @Override
    public CurveParams2 sign(BinaryField field, MessageDigest digest, byte[] seed) {
        return createParams(seed, digest, field, ((CurveParams) field).getReferenceA());
    }

    @Override
    public CurveParams2 generate(DomainParams2 field, int maxCofactor, BigNumber bound, BigNumber max,
                                 SecureRandom random, BigNumber cofactor, BigNumber order) {
        return complexMultiplication.generate(field, maxCofactor, bound, max, random, cofactor, order);
    }

    /**
     * Returns the t - 1 bit value W0 || W1 || ... || Wv, where W0 is the rightmost bits of
     * H(seed) and Wi = H(seed + i mod 2^g), for t the bit length of the prime.
     */
    private static BigNum2 seededValue(byte[] seed, MessageDigest digest, int t) {
        // h is the digest size in bits, v the number of full blocks after W0, and w the number of
        // bits kept from W0. For example, t = 384 with a 256-bit digest gives v = 1 and w = 127.
        int h = digest.getDigestSize() * 8;
        int v = (t - 1) / h;
        int w = t - 1 - v * h;
        // Holds v + 1 concatenated digests, which is 64 bytes in the example.
        byte[] out = new byte[(v + 1) * digest.getDigestSize()];
        byte[] block = new byte[digest.getDigestSize()];
        BigNum2 s = new BigNum2(seed);
        BigNum2 modulus = new BigNum2();
        // seed + i wraps modulo 2^(8 * seed length) and is encoded in seed.length bytes, so every
        // digest input is as long as the seed.
        modulus.setPowerOfTwo(seed.length * 8);
        for (int i = 0; i <= v; i++) {
            BigNum2 si = new BigNum2();
            // i starts at 0, so the first block is the digest of the seed itself.
            s.add(new BigNum2(i), si);
            si.mod(modulus, si);
            byte[] input = si.toByteArray(seed.length);
            digest.update(input, 0, input.length);
            digest.digest(block, 0);
            System.arraycopy(block, 0, out, i * block.length, block.length);
        }
        BigNum2 result = new BigNum2(out);
        // Keep w bits of W0 on top of the v full blocks.
        for (int i = result.getBitLength() - 1; i >= w + v * h; i--) {
            result.setBit(i, 0);
        }
        return result;
    }
}
