package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.jsafe.cert.ValidateParameters;

import java.security.PrivateKey;

/**
 * The ValidateEncryptedKeyParams class implements the ValidateParameters interface and specifies the
 * parameters for ENCRYPTED KEY validation of a CertRequest object.
 */
public class ValidateEncryptedKeyParams implements ValidateParameters {

    /**
     * Never null once constructed, because the constructor rejects null. The key is stored as
     * given, and getDecryptKey returns that same instance.
     */
    private PrivateKey decryptKey;

    /**
     * Create a new ValidateEncryptedKeyParams object with the supplied PrivateKey object.
     *
     * @param decryptKey
     *     the private key used to decrypt <code>EncryptedKey</code> object for <code>ENCRYPTED_KEY</code> validation.
     *
     * @throws IllegalArgumentException if the input PrivateKey is null
     */
    public ValidateEncryptedKeyParams(final PrivateKey decryptKey) {

        if (decryptKey == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
        this.decryptKey = decryptKey;
    }

    /**
     * Returns the private key for ENCRYPTEDKEY validation
     *
     * @return the private key for ENCRYPTEDKEY validation
     *
     */
    public PrivateKey getDecryptKey() {
        return decryptKey;
    }

}
