/*
 * Passes p, q, g, the generation seed, the counter and the digest name to DsaParamsImpl unchanged;
 * the module must also be a CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.DsaParamsImpl;

/**
 * DSA parameters with their generation seed, counter and digest, made by the key builder.
 */
public class dx extends DsaParamsImpl {

    public dx(kb module, byte[] p, byte[] q, byte[] g, byte[] seed, int counter, String digestAlg) {
        super((CryptoContext2) module, p, q, g, seed, counter, digestAlg);
    }
}
