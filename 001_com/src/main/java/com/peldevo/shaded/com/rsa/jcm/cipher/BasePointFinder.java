package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

/**
 * Finds and checks the base point of an elliptic curve.
 */
interface BasePointFinder {

    /**
     * A base point derived verifiably from the seed with the digest; its order is order and the
     * cofactor fsize.
     */
    EcCurvePoint deriveBasePoint(EcCurve curve, ie order, ie fsize, MessageDigest digest, byte[] seed);

    /**
     * The curve's given base point, or a new one when it has none.
     */
    EcCurvePoint findBasePoint(EcCurve curve, ie order, ie hint);

    /**
     * True when the public domain's base point is a valid point of the right order.
     */
    boolean isValidBasePoint(EcDomainParams domain);
}
