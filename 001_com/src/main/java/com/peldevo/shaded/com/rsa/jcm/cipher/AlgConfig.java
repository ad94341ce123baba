/*
 * Implementations supply the two find methods; the generate defaults just forward to them, so
 * generateBasePoint and findGenerator give the same result, as do generateVerifiableBasePoint and
 * findGeneratorFromSeed.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

/**
 * Finds the base point of a curve with a given cofactor and order: at random, or derived from a
 * seed with a digest so that it can be verified.
 */
interface AlgConfig {

    GroupElement findGenerator(CurveParams2 domain, BigNumber cofactor, BigNumber order);

    GroupElement findGeneratorFromSeed(CurveParams2 domain, BigNumber cofactor, BigNumber order,
                                       MessageDigest digest, byte[] seed);

    default GroupElement generateBasePoint(CurveParams2 domain, BigNumber cofactor, BigNumber order) {
        return findGenerator(domain, cofactor, order);
    }

    default GroupElement generateVerifiableBasePoint(CurveParams2 domain, BigNumber cofactor, BigNumber order,
                                                     MessageDigest digest, byte[] seed) {
        return findGeneratorFromSeed(domain, cofactor, order, digest, seed);
    }

    /**
     * A new verifiable base point for existing curve parameters.
     */
    default EcPoint generatePoint(CurveParams2 domain, BigNumber cofactor, BigNumber order, MessageDigest digest,
                                  byte[] seed) {
        // Same search as generateVerifiableBasePoint, but only the point of the resulting
        // GroupElement is returned.
        return findGeneratorFromSeed(domain, cofactor, order, digest, seed).getPoint();
    }
}
