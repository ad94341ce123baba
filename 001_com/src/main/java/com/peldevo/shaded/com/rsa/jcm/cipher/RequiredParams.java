/*
 * Static pass-throughs to AlgParamUtil that fetch a named byte-array or int parameter the caller
 * requires; they add no checks of their own.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;

/**
 * Reads required algorithm parameters.
 */
public final class RequiredParams {

    private RequiredParams() {
    }

    /**
     * The named byte array; throws when it is missing.
     */
    public static byte[] requireBytes(AlgInputParams params, String name) {
        return AlgParamUtil.requireBytes(params, name);
    }

    /**
     * The named int; throws when it is missing.
     */
    public static int requireInt(AlgInputParams params, String name) {
        return AlgParamUtil.requireInt(params, name);
    }
}
