package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Scalar multiplication of elliptic curve points.
 */
interface eh {

    /**
     * The point multiplied by the scalar.
     */
    dk a(dk point, ie scalar);
}
