package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.jsafe.cert.ValidateParameters;

/**
 * The {@code ValidateSignKeyParams} class implements the ValidateParameters
 * interface and specifies parameters for SIGNKEY validation on a
 * {@code CertRequest} object. Use this class to pass in a shared secret
 * when wishing to validate the {@code CertRequest} using SIGNKEY.
 */
public final class ValidateSignKeyParams implements ValidateParameters {

    /**
     * Never null after construction, because the constructor rejects null. The array passes
     * through DefensiveCopier.copy both when it is stored and when getSharedSecret returns it.
     */
    private char[] sharedSecret;

    /**
     * Creates a {@code ValidateSignKeyParams} object with the supplied shared secret.
     *
     * @param sharedSecret character data object used for signing validation.
     *
     * @throws IllegalArgumentException if the supplied char array object is {@code null}.
     */
    public ValidateSignKeyParams(final char[] sharedSecret) {
        if (sharedSecret == null) {
            throw new IllegalArgumentException("Input cannot be null.");
        }
        this.sharedSecret = DefensiveCopier.copy(sharedSecret);
    }

    /**
     * Returns the shared secret value used for SIGNKEY validation.
     *
     * @return an array of characters that represents the shared secret that will be used for SIGNKEY validation.
     *
     */
    public char[] getSharedSecret() {
        return DefensiveCopier.copy(sharedSecret);
    }
}
