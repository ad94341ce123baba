/*
 * Each dispatch method casts the module to AuditedCryptoModule, takes its context as the policy
 * and calls one check chosen by operationID. A module of another class fails with
 * ClassCastException. The valid pairs are parameters with COFACTOR_PARAMS or RSA_KEYGEN, strings
 * with SIGN, private keys with SIGN or ENCRYPT, and public and secret keys with ENCRYPT only. Any
 * other ID throws Error.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Routes a security-relevant operation to the matching check of the
 * module's FIPS140 policy. The operation is selected by one of the int
 * constants declared in this class; an operation that does not apply to
 * the given argument type is an error.
 */
public class OperationDispatcher {
    public static final int OPERATION_COFACTOR_PARAMS = 0;
    public static final int OPERATION_RSA_KEYGEN = 1;
    public static final int OPERATION_SIGN = 2;
    public static final int OPERATION_ENCRYPT = 3;

    public static void dispatchParams(int operationID, CryptoModule module, AlgInputParams params) {
        final FipsPolicy securityManager = (((AuditedCryptoModule)module).getContext());
        switch (operationID) {
        case OPERATION_COFACTOR_PARAMS:
            securityManager.validateCofactorParams(params);
            break;
        case OPERATION_RSA_KEYGEN:
            securityManager.validateRsaKeyGenParams(params);
            break;
        default:
            throw new Error("Unknown operationID.");
        }
    }

    public static void dispatchString(int operationID, CryptoModule module, String string) {
        final FipsPolicy securityManager = (((AuditedCryptoModule)module).getContext());
        switch(operationID) {
        // SIGN here checks the digest name, so a SHA1-based name is refused unless the policy is
        // the SSL variant.
        case OPERATION_SIGN:
            securityManager.checkSha1Digest(string);
            break;
        default:
            throw new Error("Unknown operationID. " + operationID);
        }
    }

    public static void dispatchPrivateKey(int operationID, CryptoModule module, PrivateKey key) {
        final FipsPolicy securityManager = (((AuditedCryptoModule)module).getContext());
        switch (operationID) {
        case OPERATION_SIGN:
            // The same ID selects different checks by argument type. SIGN applies the signing
            // minimums and ENCRYPT the encryption key sizes.
            securityManager.checkSigningKey(key);
            break;
        case OPERATION_ENCRYPT:
            securityManager.checkEncryptionKey(key);
            break;
        default:
            throw new Error("Unknown operationID.");
        }
    }

    public static void dispatchPublicKey(int operationID, CryptoModule module, PublicKey key) {
        final FipsPolicy securityManager = (((AuditedCryptoModule)module).getContext());
        switch (operationID) {
        // Only ENCRYPT is accepted for public keys; SIGN with a public key ends in Error.
        case OPERATION_ENCRYPT:
            securityManager.checkPublicKeyStrength(key);
            break;
        default:
            throw new Error("Unknown operationID.");
        }
    }

    public static void dispatchSecretKey(int operationID, CryptoModule module, SecretKey key) {
        final FipsPolicy securityManager = (((AuditedCryptoModule)module).getContext());
        switch (operationID) {
        case OPERATION_ENCRYPT:
            // Examines DESede keys for repeated parts; other secret keys pass.
            securityManager.checkSecretKey(key);
            break;
        default:
            throw new Error("Unknown operationID.");
        }
    }
}
