/*
 * PKCS#12 password-based ciphers that, unlike PbeCipherBase, may be initialised with no
 * parameters: a null spec goes to AlgParamsFactory, and any resulting parameter error is reported
 * as InvalidKeyException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * PKCS#12 implementation base class.
 */
public abstract class Pkcs12CipherBase extends PbeCipherBase {
    public Pkcs12CipherBase(String algorithmName, FipsContext provider,
            List<Device> providerList) {
        super(algorithmName, provider, providerList);
    }

    /**
     * Undoes the base-class refusal of parameterless initialisation.
     */
    @Override
    public void engineInit(final int opmode, final Key key,
            final SecureRandom secureRandom) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, secureRandom);
        } catch (final InvalidAlgorithmParameterException e1) {
            throw new InvalidKeyException(e1.getMessage());
        }
    }
}
