package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A point of an elliptic curve.
 */
interface dk {

    /**
     * The curve of the point.
     */
    gt aS();

    boolean isInfinite();

    /**
     * The x coordinate.
     */
    jd aU();

    /**
     * The y coordinate.
     */
    jd aV();

    /**
     * True when the point lies on its curve.
     */
    boolean bg();
}
