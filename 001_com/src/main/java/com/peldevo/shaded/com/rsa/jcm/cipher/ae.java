package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Chooses the scalar multiplication for a curve.
 */
final class ae {

    private ae() {
    }

    static eh c(gt curve) {
        return curve.getMultiplier();
    }
}
