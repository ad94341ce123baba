/*
 * Forwards to one of two DhParamsImpl constructors: the plain form with a maximum private exponent
 * length, or the X9.42 form with J, seed and counter. Arguments pass through unchanged, and the
 * module must also be a CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.DhParamsImpl;

/**
 * Diffie-Hellman parameters made by the key builder.
 */
public class io extends DhParamsImpl {

    /**
     * P, G and Q (Q may be null) with the maximum private exponent length.
     */
    public io(kb module, byte[] p, byte[] g, byte[] q, int maxExponentLen) {
        super((CryptoContext2) module, p, g, q, maxExponentLen);
    }

    /**
     * X9.42 parameters: P, G, Q, J (may be null) and the generation seed and counter.
     */
    public io(kb module, byte[] p, byte[] g, byte[] q, byte[] j, byte[] seed, int counter) {
        super((CryptoContext2) module, p, g, q, j, seed, counter);
    }
}
