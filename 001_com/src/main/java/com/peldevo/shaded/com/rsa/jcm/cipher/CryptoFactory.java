/*
 * Holds one KeyData module, created when the class loads and shared by every caller, and forwards
 * requests for ciphers, KDFs, key builders and parameter objects to it.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * The module instance the self tests build their algorithm objects from.
 */
final class CryptoFactory {

    /**
     * Static and final, so every self test gets its objects from the same module instance.
     */
    private static final KeyData MODULE = new KeyData();

    private CryptoFactory() {
    }

    static SymmCipher newSymmetricCipher(String alg) {
        return MODULE.newSymmetricCipher(alg);
    }

    static KDF newKDF(String alg) {
        return MODULE.newKDF(alg);
    }

    static KeyBuilder getKeyBuilder() {
        return MODULE.getKeyBuilder();
    }

    static AlgInputParams newAlgInputParams() {
        return MODULE.newAlgInputParams();
    }
}
