/*
 * Base for the PKCS#12 RC4 password-based ciphers, whose nested subclasses differ only in their
 * transformation strings. Keys must name PBE. Parameters arrive as a PBEParameterSpec taken from
 * AlgorithmParameters or passed directly, and AlgParamsFactory converts them using the mapped
 * opMode. The parameters can be read back from the cipher through the same factory.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.spec.PBEParameterSpec;

/**
 * PKCS#12 RC4 implementation base class.
 */
public abstract class Pkcs12RcCipherBase extends BaseCipherSpiPbeBase {
    public Pkcs12RcCipherBase(String algorithmName, FipsContext provider,
            List<Device> providerList) {
        super(algorithmName, provider, providerList);
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
        // Builds AlgorithmParameters from the cipher's current state through AlgParamsFactory.
        return AlgParamsFactory.toPBEAlgorithmParameters(this.provider, this.cipher, this.providerList);
    }

    @Override
    public void engineInit(final int opmode, final Key key,
            final AlgorithmParameters algorithmParams,
            final SecureRandom secureRandom) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        // Null parameters are refused here rather than treated as a request for defaults.
        if (algorithmParams == null) {
            throw new InvalidAlgorithmParameterException(
                    "AlgorithmParameters was null.");
        } else {
            try {
                final AlgorithmParameterSpec paramSpec =
                        algorithmParams.getParameterSpec(PBEParameterSpec.class);
                engineInit(opmode, key, paramSpec, secureRandom);
            } catch (final InvalidParameterSpecException e) {
                // Any non-PBE parameter type ends here with the generic message, without naming
                // the algorithm that was given.
                throw new InvalidAlgorithmParameterException(INVALID_ALG_PARAMS_MSG);
            }
        }
    }

    @Override
    AlgInputParams createAlgParams(final Key key,
            final AlgorithmParameterSpec paramSpec,
            final com.peldevo.shaded.com.rsa.crypto.SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException {
        // opMode has already been set to 1 or 2 by engineInit when this runs.
        return AlgParamsFactory.createAlgInputParams(this.opMode, paramSpec, this.provider,
                this.providerList, secureRandom);
    }

    @Override
    void checkKeyAlgorithm(final Key key) throws InvalidKeyException {
        // Accepts any key whose algorithm contains "PBE", e.g. "PBEWithSHA1AndRC4_128".
        if ((key == null) || (key.getAlgorithm().indexOf("PBE") < 0)) {
            throw new InvalidKeyException(INVALID_KEY_MSG);
        }
    }

    /**
     * PKCS#12 40-bit RC4 implementation class.
     */
    public static class Pkcs12Rc4_40Cipher extends Pkcs12RcCipherBase {
        public Pkcs12Rc4_40Cipher(FipsContext provider, List<Device> providerList) {
            // Only the transformation string differs from the 128-bit variant.
            super("PBE/PKCS12/SHA1/RC4/40", provider, providerList); //$NON-NLS-1$
        }

    }

    /**
     * PKCS#12 128-bit RC4 implementation class.
     */
    public static class Pkcs12Rc4_128Cipher extends Pkcs12RcCipherBase {
        public Pkcs12Rc4_128Cipher(FipsContext provider, List<Device> providerList) {
            // Only the transformation string differs from the 40-bit variant.
            super("PBE/PKCS12/SHA1/RC4/128", provider, providerList); //$NON-NLS-1$
        }

    }
}
