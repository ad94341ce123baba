/*
 * Lists the checks a policy offers. Implementations signal a refused key, parameter set or digest
 * by throwing.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * This interface describes the FIPS140 policy for the operations we allow.
 */
public interface FipsPolicy extends PinCallback {
    void validateCofactorParams(AlgInputParams params);

    void validateRsaKeyGenParams(AlgInputParams params);

    void checkSigningKey(PrivateKey key);

    void checkEncryptionKey(PrivateKey key);

    void checkPublicKeyStrength(PublicKey key);

    void checkSecretKey(SecretKey key);

    void checkSha1Digest(String algorithm);

    /**
     * FipsAlgorithmChecker returns a newly created context on each call.
     */
    FipsContext getFipsContext();
}
