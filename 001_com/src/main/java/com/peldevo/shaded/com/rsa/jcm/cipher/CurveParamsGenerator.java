/*
 * Derives base points for curves over binary fields. findGeneratorFromSeed turns a seed and a
 * counter into digest output and splits it into a candidate x and a bit that selects y. It then
 * asks the subclass for the root and for an on-curve test. A candidate that survives is multiplied
 * by the cofactor and kept only if the result is not the point at infinity and becomes infinity
 * when multiplied by the order. findGenerator instead delegates to the subclass's random
 * generateBasePoint.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Base point generation for curves over binary fields. A verifiable base point is derived from a
 * seed: digest("Base point" || 01 || counter || seed) blocks give x and the parity bit of y, and
 * the point found is multiplied by the cofactor.
 */
abstract class CurveParamsGenerator implements AlgConfig {

    /** "Base point" */
    private static final byte[] BASE_POINT = {66, 97, 115, 101, 32, 112, 111, 105, 110, 116};

    /**
     * The number of counter values tried before the seeded search gives up with CryptoException.
     */
    private static final int MAX_COUNTER = 100000;

    final SecureRandom random;

    CurveParamsGenerator(SecureRandom random) {
        this.random = random;
    }

    /**
     * Returns a number with room for an element of the field.
     */
    abstract BigNum2 newElement(BinaryField domain);

    /**
     * Returns the y for which (x, y) is on the curve, choosing the root by b, or null when x is
     * not the x of a point.
     */
    abstract FieldElement computeRoot(CurveParams2 curve, FieldElement x, int b);

    /**
     * Returns a point of order r, the cofactor times a random point.
     */
    public abstract EcPoint generateBasePoint(CurveParams2 params, BigNum2 cofactor, BigNum2 r);

    /**
     * Tests whether the curve's base point satisfies its equation.
     */
    abstract boolean isValidPoint(Curve curve);

    @Override
    public GroupElement findGenerator(CurveParams2 domain, BigNumber cofactor, BigNumber order) {
        return new GroupElement(generateBasePoint(domain, new BigNum2(cofactor), new BigNum2(order)));
    }

    @Override
    public GroupElement findGeneratorFromSeed(CurveParams2 domain, BigNumber cofactor, BigNumber order,
                                              MessageDigest digest, byte[] seed) {
        BinaryField field = domain.getField();
        int m = field.getFieldSize();
        // Room for the m bits of x plus the selector bit at index m, rounded up to whole bytes: m
        // = 163 gives (164 + 7) / 8 = 21 bytes, or 168 bits.
        int byteLen = (m + 1 + 7) / 8;
        BigNum2 h = new BigNum2(cofactor);
        BigNum2 n = new BigNum2(order);
        for (int counter = 1; counter <= MAX_COUNTER; counter++) {
            byte[] hash = expand(digest, counter, seed, byteLen);
            BitVector bits = BitVector.fromBytes(hash, 0, hash.length);
            // The selector is read before the loop below zeroes bit m and every bit above it,
            // which leaves an x of at most m bits.
            int b = bits.getBit(m);
            for (int i = bits.getBitLength() - 1; i >= m; i--) {
                bits.setBit(i, 0);
            }
            FieldElement x = field.getElementFactory().fromElement(bits);
            FieldElement y = computeRoot(domain, x, b);
            // No y exists for this x, so the next counter is tried.
            if (y == null) {
                continue;
            }
            // The candidate becomes a temporary base point so that isValidPoint and the multiplier
            // can work on it; the cofactor is narrowed to an int here.
            Curve curve = new Curve(domain, x, y, n, h.intValue(), null, null);
            if (!isValidPoint(curve)) {
                continue;
            }
            PointMultiplier ops = CurveFactory.createAltOps(curve);
            EcPoint g = ops.multiply(curve.getBasePoint(), h);
            // Only a nonzero point whose multiple by n is infinity is accepted, that is, a point
            // whose order divides n.
            if (!g.isInfinite() && ops.multiply(g, n).isInfinite()) {
                return new GroupElement(g);
            }
        }
        throw new CryptoException("Could not generate base point.");
    }

    /**
     * Returns len bytes of digest output over "Base point" || 01 || counter || block || seed.
     */
    static byte[] expand(MessageDigest digest, int counter, byte[] seed, int len) {
        byte[] out = new byte[len];
        byte[] block = new byte[digest.getDigestSize()];
        int done = 0;
        // Each pass hashes a full block with index i and copies as much as is still needed. With a
        // 20-byte digest and len 21, pass 0 gives 20 bytes and pass 1 gives one more.
        for (int i = 0; done < len; i++) {
            digest.update(BASE_POINT, 0, BASE_POINT.length);
            digest.update(new byte[] {1}, 0, 1);
            digest.update(ByteUtil.intToBytes(counter), 0, 4);
            digest.update(ByteUtil.intToBytes(i), 0, 4);
            digest.update(seed, 0, seed.length);
            digest.digest(block, 0);
            int take = Math.min(block.length, len - done);
            System.arraycopy(block, 0, out, done, take);
            done += take;
        }
        return out;
    }
}
