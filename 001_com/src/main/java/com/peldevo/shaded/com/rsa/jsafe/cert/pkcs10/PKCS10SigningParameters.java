package com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10;

import com.peldevo.shaded.com.rsa.jsafe.cert.ProofGenerationParameters;

import java.security.PrivateKey;
import java.security.SecureRandom;

/**
 * This class encapsulates PrivateKey and an optional random for signing a certification request.
 */
public class PKCS10SigningParameters implements ProofGenerationParameters {

    /**
     * Neither constructor checks its arguments, so privateKey may be null. random is null when the
     * one-argument constructor is used or when null is passed. There is no setter, so neither
     * value changes after construction.
     */
    private final PrivateKey privateKey;
    private SecureRandom random;

    /**
     * Construct a signing parameters object, using {@link PrivateKey}
     * to sign the certification request object.
     *
     * @param privateKey The requester's {@link PrivateKey}
     */
    public PKCS10SigningParameters(final PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Construct a signing parameters object, using {@link PrivateKey}
     * to sign the certification request object. This method uses
     * {@link SecureRandom} for signing the certificate request.
     *
     * @param privateKey The requester's {@link PrivateKey}
     * @param random     The intended {@link SecureRandom}
     */
    public PKCS10SigningParameters(final PrivateKey privateKey, final SecureRandom random) {
        // Both values are stored by reference with no null check. The getters return these same
        // instances.
        this.privateKey = privateKey;
        this.random = random;
    }

    /**
     * Returns the requester's {@link PrivateKey} as specified by Constructor.
     *
     * @return The {@link PrivateKey} as specified by Constructor.
     */
    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Returns the {@link SecureRandom} as specified by Constructor, or
     * {@code null} if Constructor is called only with a {@link PrivateKey}.
     *
     * @return The {@link SecureRandom} as specified by Constructor.
     */
    public SecureRandom getRandom() {
        return this.random;
    }
}
