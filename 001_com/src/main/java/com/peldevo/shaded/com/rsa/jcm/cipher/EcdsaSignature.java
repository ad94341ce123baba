/*
 * Signs and verifies a precomputed digest with ECDSA. setKey fixes the curve together with either
 * the private scalar or the decoded public point. signDigest writes the DER signature into the
 * caller's buffer and returns its length, and verifyDigest parses and checks one. The curve and
 * key stay in fields until clearKey, so setKey must come before any sign or verify call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

/**
 * ECDSA (X9.62) over the curves of the module: r = x(kG) mod n, s = (e + d r) / k mod n, where e
 * is the digest cut to the bit length of the order n. The signature is the DER encoding
 * SEQUENCE { INTEGER r, INTEGER s }. Signing needs the random source given to initSign.
 */
final class EcdsaSignature extends DigestSignature {

    private static final long serialVersionUID = 1L;

    private Curve curve;
    private BigNum2 d;
    private EcPoint q;

    EcdsaSignature(KeyData module, String alg, Digest digest) {
        super(module, alg, digest);
    }

    @Override
    protected void setKey(Key key, boolean signing) throws InvalidKeyException {
        if (signing && key instanceof ECPrivateKey) {
            ECPrivateKey privateKey = (ECPrivateKey) key;
            curve = ((ECParamsImpl) privateKey.getParams()).getCurve();
            d = new BigNum2(privateKey.getD());
        } else if (!signing && key instanceof ECPublicKey) {
            ECPublicKey publicKey = (ECPublicKey) key;
            curve = ((ECParamsImpl) publicKey.getParams()).getCurve();
            byte[] point = publicKey.getPublicPoint().getEncoded();
            // The public point is rebuilt from its encoding, so a malformed encoding throws in the
            // EcPoint decoding constructor.
            q = new EcPoint(curve, point, 0, point.length);
        } else {
            throw new InvalidKeyException(signing ? "Expected an EC private key." : "Expected an EC public key.");
        }
    }

    /**
     * The longest encoding: two INTEGERs of the order's length plus a sign byte.
     */
    @Override
    public int getSignatureSize() {
        // For a 256-bit order this gives 2 * (32 + 3) + 3 = 73: two INTEGERs of up to 35 bytes,
        // plus room for a SEQUENCE header of up to three bytes.
        return curve == null ? 0 : 2 * ((curve.getOrder().getBitLength() + 7) / 8 + 3) + 3;
    }

    @Override
    protected int signDigest(byte[] hash, byte[] out, int offset) {
        if (random == null) {
            throw new SignatureException("ECDSA signing needs a random source.");
        }
        BigNum2 n = curve.getOrder();
        BigNum2 e = toInteger(hash);
        BigNum2 k = new BigNum2();
        BigNum2 r = new BigNum2();
        BigNum2 s = new BigNum2();
        try {
            do {
                k.randomBelow(random, n);
                // continue in a do-while jumps to the condition, which sees k is zero and draws
                // again.
                if (k.isZero()) {
                    continue;
                }
                EcPoint point = CurveFactory.createOps(curve).multiply(curve.getBasePoint(), k);
                point.getAffineX().toBigNum().mod(n, r);
                // These steps compute s = (d r + e) / k mod n in place in s.
                d.modMultiply(r, n, s);
                s.modAdd(e, n, s);
                s.modDivide(k, n, s);
            } while (k.isZero() || r.isZero() || s.isZero());
            byte[] rBytes = integer(r);
            byte[] sBytes = integer(s);
            int len = rBytes.length + sBytes.length;
            int pos = offset;
            out[pos++] = 0x30;
            // Content longer than 127 bytes takes the long form, 0x81 followed by one length byte.
            if (len > 127) {
                out[pos++] = (byte) 0x81;
            }
            out[pos++] = (byte) len;
            System.arraycopy(rBytes, 0, out, pos, rBytes.length);
            System.arraycopy(sBytes, 0, out, pos + rBytes.length, sBytes.length);
            return pos + len - offset;
        } finally {
            // k and e are wiped on both the normal and the exceptional path.
            k.clearSensitiveData();
            e.clearSensitiveData();
        }
    }

    @Override
    protected boolean verifyDigest(byte[] hash, byte[] sig, int offset, int length) {
        int end = offset + length;
        int[] seq = readTag(sig, offset, end, 0x30);
        // The SEQUENCE must end exactly at the end of the given range, and s must end there too,
        // so trailing bytes fail.
        if (seq == null || seq[0] + seq[1] != end) {
            return false;
        }
        int[] rPart = readTag(sig, seq[0], end, 0x02);
        int[] sPart = rPart == null ? null : readTag(sig, rPart[0] + rPart[1], end, 0x02);
        if (sPart == null || sPart[0] + sPart[1] != end) {
            return false;
        }
        BigNum2 n = curve.getOrder();
        BigNum2 r = new BigNum2(sig, rPart[0], rPart[1]);
        BigNum2 s = new BigNum2(sig, sPart[0], sPart[1]);
        if (r.isZero() || s.isZero() || r.compare(n) >= 0 || s.compare(n) >= 0) {
            return false;
        }
        // u1 = e / s, u2 = r / s, and x(u1 G + u2 Q) mod n must be r.
        BigNum2 u1 = new BigNum2();
        BigNum2 u2 = new BigNum2();
        toInteger(hash).modDivide(s, n, u1);
        r.modDivide(s, n, u2);
        EcPoint x = CurveFactory.createCombiner().combinePoints(curve.getBasePoint(), u1, q, u2);
        if (x.isInfinite()) {
            return false;
        }
        BigNum2 v = new BigNum2();
        x.getAffineX().toBigNum().mod(n, v);
        return v.equals(r);
    }

    /**
     * e: the leftmost bits of the digest, as many as the order has.
     */
    private BigNum2 toInteger(byte[] hash) {
        BigNum2 e = new BigNum2(hash);
        // For example, a 64-byte digest with a 256-bit order gives excess 256, while a digest
        // shorter than the order is used whole.
        int excess = hash.length * 8 - curve.getOrder().getBitLength();
        if (excess > 0) {
            e.shiftRight(excess);
        }
        return e;
    }

    /**
     * DER INTEGER of a positive value: a zero byte goes first when the top bit is set.
     */
    private static byte[] integer(BigNum2 value) {
        byte[] magnitude = value.toOctetString();
        // For example, magnitude 80 01 becomes 02 03 00 80 01; the length goes in one short-form
        // byte, which holds for contents up to 127 bytes.
        int sign = (magnitude[0] & 0x80) != 0 ? 1 : 0;
        byte[] der = new byte[magnitude.length + sign + 2];
        der[0] = 0x02;
        der[1] = (byte) (magnitude.length + sign);
        System.arraycopy(magnitude, 0, der, 2 + sign, magnitude.length);
        return der;
    }

    /**
     * The start and length of the contents of the DER element with the tag at pos, or null when
     * there is none that fits before end. Lengths are of the short form or 0x81.
     */
    private static int[] readTag(byte[] b, int pos, int end, int tag) {
        if (pos + 2 > end || b[pos] != tag) {
            return null;
        }
        int len = b[pos + 1] & 0xFF;
        int start = pos + 2;
        // The long form is accepted only as 0x81 with one length byte after it, so 30 81 90 gives
        // length 0x90; any other value over 0x7F is rejected.
        if (len == 0x81 && start < end) {
            len = b[start++] & 0xFF;
        } else if (len > 0x7F) {
            return null;
        }
        return start + len > end ? null : new int[] {start, len};
    }

    @Override
    protected void clearKey() {
        SensitiveDataClearer.clear(d);
        // With every field cleared, the object needs setKey again before its next sign or verify.
        d = null;
        q = null;
        curve = null;
    }

    @Override
    public Object clone() {
        EcdsaSignature copy = (EcdsaSignature) super.clone();
        // The copy holds its own clone of d rather than this object's reference, while q and curve
        // stay shared.
        copy.d = d == null ? null : (BigNum2) d.clone();
        return copy;
    }
}
