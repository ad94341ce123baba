/*
 * Hands the three byte arrays and the module, cast to CryptoContext2, straight to PqgParameters
 * and adds nothing else.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.PqgParameters;

/**
 * P, Q and G made by the key builder.
 */
public class jb extends PqgParameters {

    public jb(kb module, byte[] p, byte[] q, byte[] g) {
        super((CryptoContext2) module, p, q, g);
    }
}
