/*
 * Carries the arguments for generating a key on a PKCS#11 token: a session spec, attributes for
 * the private and the public key, and either a key size or an algorithm parameter spec. Each value
 * is returned unchanged by its getter. Each constructor sets only one of the two key descriptions,
 * and the other keeps its default.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/** 
 * Key generation spec for PKCS11 generated keys.  Encapsulates arguments for key generation:
 * PKCS11 token session parameters and the attributes to use
 * in the key generation operation.
 */
public class PKCS11KeyGenSpec implements AlgorithmParameterSpec
{
    /**
     * Stays -1 when the spec-taking constructor is used, so -1 tells a caller to read getKeySpec
     * instead.
     */
    private int     keySize         = -1;
    /**
     * Stays null when the size-taking constructor is used.
     */
    private AlgorithmParameterSpec keySpec;

    private final PKCS11SessionParameterSpec  sessionSpec;
    private final PKCS11KeyAttributes privateKeyAttributes;
    private final PKCS11KeyAttributes publicKeyAttributes;

    /**
     * No argument is checked or copied; null values and the caller's objects are stored as given.
     */
    public PKCS11KeyGenSpec(int keySize,
                            PKCS11SessionParameterSpec sessionSpec,
                            PKCS11KeyAttributes privateKeyAttributes,
                            PKCS11KeyAttributes publicKeyAttributes)
    {
        this.keySize = keySize;
        this.sessionSpec = sessionSpec;
        this.privateKeyAttributes = privateKeyAttributes;
        this.publicKeyAttributes = publicKeyAttributes;
    }

    public PKCS11KeyGenSpec(AlgorithmParameterSpec keySpec,
                            PKCS11SessionParameterSpec sessionSpec,
                            PKCS11KeyAttributes privateKeyAttributes,
                            PKCS11KeyAttributes publicKeyAttributes)
    {
        this.keySpec = keySpec;
        this.sessionSpec = sessionSpec;
        this.privateKeyAttributes = privateKeyAttributes;
        this.publicKeyAttributes = publicKeyAttributes;
    }

    public PKCS11SessionParameterSpec getSessionSpec()
    {
        return sessionSpec;
    }

    public PKCS11KeyAttributes getPrivateKeyAttributes()
    {
        return privateKeyAttributes;
    }
	
    public PKCS11KeyAttributes getPublicKeyAttributes()
    {
        return publicKeyAttributes;
    }

    /**
     * Returns -1 if this object was built from an AlgorithmParameterSpec.
     */
    public int getKeySize()
    {
        return keySize;
    }

    public AlgorithmParameterSpec getKeySpec() {
        return keySpec;
    }
	
}
