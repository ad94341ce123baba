/*
 * Finds and checks base points of elliptic curves. deriveBasePoint runs rounds of hashToPoint,
 * which hashes a label, the round, an inner counter and the seed through hashSeed until a hash
 * lifts through liftToY to a curve point. Each point is multiplied by a chosen scalar multiplier
 * and kept only if it passes the order checks. findBasePoint prefers coordinates stored with the
 * curve and otherwise uses fallbackBasePoint. isValidBasePoint checks a public point and, for
 * seeded parameters, reruns deriveBasePoint, so generation and checking must hash identically.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Shared elliptic-curve base point search and public key checks. Subclasses supply the lift from x
 * to y, the modulus used when hashing to x, and the fallback point source fallbackBasePoint.
 */
abstract class AbstractBasePointFinder implements BasePointFinder {
    final SecureRandom random;
    // "Base point"
    private static final byte[] BASE_POINT_LABEL = new byte[] {66, 97, 115, 101, 32, 112, 111, 105, 110, 116};
    /**
     * Cap on hash attempts in one run of the hash-to-point search. Past it a CryptoException asks
     * for a larger digest.
     */
    private static final int MAX_HASH_ATTEMPTS = 100000;
    private static final int BITS_PER_BYTE = 8;
    static final int a = 10000;

    AbstractBasePointFinder(SecureRandom random) {
        this.random = random;
    }

    @Override
    public EcCurvePoint deriveBasePoint(final EcCurve ellcp, final ie order, final ie fsize, MessageDigest dig, byte[] seed) {
        EcCurvePoint bp;
        // bound is computed from order and the constant 10 before the loop and caps the number of
        // rounds checked at its end.
        ie bound = new ie();
        ie remainder = new ie();
        ie limit = new ie(10);
        order.o(order, remainder);
        remainder.o(limit, bound);
        ie counter = new ie(0);
        do {
            // counter goes to hashToPoint as the round value, which hashSeed feeds in before the
            // inner counter, so each round draws a new run of hashes.
            counter.ap(1);
            bp = hashToPoint(ellcp, seed, counter, dig, ellcp.getField(), order, fsize);
            final EcScalarMultiplier multiplier = ScalarMultiplierChooser.choose(bp.getCurve());
            // The point returned is this multiplier.multiply result, not the raw hash-derived point.
            bp = multiplier.multiply(bp, order);
            // A point is accepted only when the multiplied point is not the point at infinity and
            // multiplying it again by fsize gives infinity; otherwise the next round runs.
            if (!bp.isInfinite()) {
                if (multiplier.multiply(bp, fsize).isInfinite()) {
                    return bp;
                }
            }
        } while (counter.q(bound) <= 0);
        // Reached once the q comparison of counter with bound turns positive, meaning every
        // allowed round failed.
        throw new CryptoException("Could not generate base point.");
    }

    @Override
    public EcCurvePoint findBasePoint(EcCurve ellcp, ie order, ie hint) {
        EcCurvePoint bp = null;
        byte[][] bpData = ellcp.getBasePointData();
        if (bpData == null) {
            bp = fallbackBasePoint(ellcp, order, hint);
        } else {
            // bpData[0] holds the x bytes and bpData[1] the y bytes; both are decoded with the
            // field's element factory.
            FiniteFieldElementFactory cf = ellcp.getField().getElementFactory();
            FiniteFieldElement xCoord = cf.fromBytes(bpData[0], 0, bpData[0].length);
            FiniteFieldElement yCoord = cf.fromBytes(bpData[1], 0, bpData[1].length);
            // Seed and digest name are null because these coordinates come from stored data, not
            // from a seeded search.
            EcDomainParams curve = new EcDomainParams(ellcp, xCoord, yCoord, hint, order.intValue(), null, null);
            bp = curve.getBasePoint();
            if (!bp.isOnCurve()) {
                bp = fallbackBasePoint(ellcp, order, hint);
            }
        }
        return bp;
    }

    @Override
    public boolean isValidBasePoint(EcDomainParams pub) {
        // TEST POINT AT INFINITY
        EcCurvePoint pt = pub.getBasePoint();
        // Checks run from cheapest to costliest and stop at the first failure: infinity,
        // coordinate range, the curve, the curve equation, and last the seeded rerun, which
        // repeats the whole hash search.
        if (pt.isInfinite()) {
            return false;
        }

        // TEST POINT COORDINATES
        if (!pt.getX().isValid() || !pt.getY().isValid()) {
            return false;
        }

        // CHECK CURVE
        if (!isValidCurve(pub)) {
            return false;
        }

        if (!pt.isOnCurve()) {
            return false;
        }

        // TEST BASE POINT
        if (pub.hasBaseSeed()) {
            // Points without a seed are accepted once on the curve; only seeded ones must also
            // match a rerun.
            return matchesSeededBasePoint(pub);
        }

        return true;
    }

    abstract boolean isValidCurve(EcDomainParams pub);

    /**
     * Reruns the seeded search with the key's own seed and digest. A search that gives up counts
     * as a mismatch.
     */
    private boolean matchesSeededBasePoint(EcDomainParams pub) {
        EcCurvePoint pub_point = pub.getBasePoint();
        ie fsize = new ie(pub.getCofactor());
        // The digest is rebuilt from the algorithm name stored in the parameters, so the rerun
        // hashes with the algorithm that produced the point.
        s dig = DigestFactory.createDigest(pub.getBaseDigest(), null);
        try {
            EcCurvePoint p1 = deriveBasePoint(pub.getCurve(), fsize, pub.getOrder(), dig, pub.getBaseSeed());
            return p1.equals(pub_point);
        } catch (CryptoException e) {
            return false;
        }
    }

    /**
     * The outer count stays fixed while an inner counter, starting at 1, varies the hash input
     * until a hash yields an x that lifts to a point.
     */
    EcCurvePoint hashToPoint(EcCurve ellcp, byte[] seed, ie count, MessageDigest dig, FiniteField field, ie fsize, ie order) {
        EcCurvePoint bp = null;

        // mod comes from the subclass for this field; rem, digbound and limitQuotient are derived
        // from it and from the digest length once, before the loop, and stay fixed across
        // attempts.
        ie mod = hashModulus(field);
        ie rem = new ie();
        mod.l(mod, rem);
        int digestSize = dig.getDigestSize();
        int digestBits = digestSize * BITS_PER_BYTE;
        ie digbound = new ie();
        digbound.f(digestBits);
        ie quotient = new ie();
        ie limitQuotient = new ie();
        ie scratch = new ie();
        digbound.j(rem, limitQuotient, new ie());
        ie digest = new ie();
        int attempts = 0;
        ie counter = new ie(0);
        do {
            attempts++;
            // The cap counts hashes, not successful lifts: the 100001st attempt throws, and since
            // the throw is outside the try it leaves hashToPoint and ends the whole
            // deriveBasePoint search.
            if (attempts > MAX_HASH_ATTEMPTS) {
                throw new CryptoException(
                    "Could not generate base point - try using a larger digest.");
            }
            counter.ap(1);
            final byte[] hash = new byte[digestSize];
            // count goes in as the round and counter as the count, matching the input order
            // hashSeed documents.
            this.hashSeed(seed, count.toOctetString(), counter.toOctetString(), dig, hash);
            digest.y(hash, 0, hash.length);
            digest.j(rem, quotient, scratch);
            // Hashes whose quotient against rem equals limitQuotient are dropped, and the next
            // counter is tried.
            if (!quotient.equals(limitQuotient)) {
                ie reduced = new ie();
                digest.p(rem, reduced);
                ie xInt = new ie();
                reduced.p(mod, xInt);

                ie yBit = new ie();
                reduced.j(mod, yBit, scratch);

                // Get the X coordinate from the reduced hash value
                FiniteFieldElement xCoord = field.getElementFactory().fromInteger(xInt);
                FiniteFieldElement yCoord = null;
                try {
                    // Try to get Y coordinate by lifting point
                    final int lsb = yBit.isZero() ? 0 : 1;
                    yCoord = liftToY(ellcp, xCoord, lsb);
                    // A null lift or a CryptoException means there is no point at this x, and the
                    // loop goes on.
                    if (yCoord != null) {
                        // lift point gave a valid field element,
                        // construct the curve
                        EcDomainParams curve = new EcDomainParams(ellcp, xCoord, yCoord, order, fsize.intValue(), seed, dig.getAlg());
                        EcCurvePoint pt = curve.getBasePoint();
                        bp = pt;
                    }
                } catch (CryptoException e) {
                    // Couldn't get Y - operation failed
                    bp = null;
                }
            }
        } while (bp == null);
        return bp;
    }

    protected abstract EcCurvePoint fallbackBasePoint(EcCurve ellcp, ie fsize, ie order);

    abstract FiniteFieldElement liftToY(EcCurve ellcp, FiniteFieldElement xCoord, int lsb);

    abstract ie hashModulus(FiniteField field);

    /**
     * Input order is BASE_POINT_LABEL, round, count, seed. It must stay the same for generation and for
     * matchesSeededBasePoint, which recomputes and compares. hash must hold at least the digest
     * size.
     */
    void hashSeed(final byte[] seed, final byte[] round,
                         final byte[] count, MessageDigest dig, final byte[] hash) {
        dig.update(BASE_POINT_LABEL, 0, BASE_POINT_LABEL.length);
        dig.update(round, 0, round.length);
        dig.update(count, 0, count.length);
        dig.update(seed, 0, seed.length);
        dig.digest(hash, 0);
    }

}
