/*
 * Binary-field element that, after construction, switches its factory to the curve's alternate
 * field operations.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class CachedPointGroup extends BinaryFieldElement {
    CachedPointGroup(EllipticCurve2 c, BitVector b) {
        super(c, b);
        this.factory = c.getAltFieldOps();
    }
}
