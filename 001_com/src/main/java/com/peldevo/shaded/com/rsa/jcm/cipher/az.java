/*
 * Creates algorithm input parameters bound to the module, which is cast to CryptoContext.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Named algorithm parameters made by the short-named algorithm classes.
 */
public class az extends AlgInputParamsImpl {

    public az(kb module) {
        super((CryptoContext) module);
    }
}
