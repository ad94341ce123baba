/*
 * A BinaryFieldElement subclass that adds nothing; its constructor only passes the field and bit
 * vector up to the parent.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class ParamsWrapper extends BinaryFieldElement {
    ParamsWrapper(BinaryField bf, BitVector bv) {
        super(bf, bv);
    }
}
