/*
 * Implements FipsPolicy with no checks: every validation, check and reportStep method returns
 * without doing anything, so no algorithm, key or parameter is ever rejected. getFipsContext
 * returns a new context for mode 1 with role 11 on each call. ModuleLocator hands out the shared
 * INSTANCE for mode 1 and for Java modules that are not FIPS140 compliant.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

final class NoOpDeviceHandler implements FipsPolicy {
    /**
     * The class keeps no state, so this single instance is shared by every caller.
     */
    static final FipsPolicy INSTANCE = new NoOpDeviceHandler();

    public FipsContext getFipsContext() {
        // mode 1 is the non-FIPS140 mode
        return FipsContext.createContext(1, 11);
    }

    /**
     * Accepts any algorithm name, including null.
     */
    public void checkAlgorithm(String algorithm) {
    }

    public void validateCofactorParams(AlgInputParams params) {
    }

    public void reportStepA(String algorithm) {
    }

    public void reportStepB(String algorithm) {
    }

    public void reportStepC(String algorithm) {
    }

    public void reportStepF(String algorithm) {
    }

    public void reportStepD(String algorithm) {
    }

    public void reportStepI(String algorithm) {
    }

    /**
     * Key and parameter checks below accept every input, so key strength is never enforced through
     * this handler.
     */
    public void validateRsaKeyGenParams(AlgInputParams params) {
    }

    public void checkSigningKey(PrivateKey key) {
    }

    public void checkEncryptionKey(PrivateKey key) {
    }

    public void checkPublicKeyStrength(PublicKey key) {
    }

    public void checkSecretKey(SecretKey key) {
    }

    public void checkSha1Digest(String algorithm) {

    }

    public void reportStepE(String algorithm) {
    }

    public void reportStepG(String algorithm) {
    }

    public void reportStepH(String algorithm) {
    }

    public void reportStepJ(String algorithm) {
    }

    public void reportStepK(String algorithm) {
    }

    public void reportStepL(String algorithm) {
    }

    public void reportStepM(String algorithm) {
    }

    public void reportStepN(String algorithm) {
    }

    public void reportStepO(String algorithm) {
    }

    public void reportStepP(String algorithm) {
    }
}
