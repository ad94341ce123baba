/*
 * Password-based DESede cipher that handles its own IV. createAlgParams accepts an
 * IvParameterSpec, takes the IV out of an ExtendedPBEParameterSpec, or generates a random IV when
 * encrypting without one. It then combines the IV with the salt and iteration count read from the
 * key into the module's parameter object. The IV is kept in a field so engineGetIV can report it
 * after initialisation. Unlike its base class, it accepts initialisation without parameters and
 * checks keys for "DESede" rather than "PBE".
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.jsafe.provider.ExtendedPBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBES#2 implementation class.
 */
public class Pbes2DesEdeCipher extends PbeCipherBase {
    private static final String DESEDE_ALG = "DESede"; //$NON-NLS-1$

    private static final String ALG_PARAMS_NULL_MSG = "AlgorithmParameters was null."; //$NON-NLS-1$

    private static final String IV_REQUIRED_MSG = "IV required for this operation mode."; //$NON-NLS-1$

    /**
     * Set by each createAlgParams call, either from the caller's spec or freshly generated; null
     * before the first initialisation.
     */
    private byte[] iv;

    public Pbes2DesEdeCipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS5V2/SHA1/DESede/CBC/192", provider, providerList); //$NON-NLS-1$
    }

    @Override
    public byte[] engineGetIV() {
        // Returns a copy, so callers cannot change the stored IV.
        return this.iv == null ? null : this.iv.clone();
    }

    /**
     * Re-allows initialisation without parameters, which the base class refuses; an IV is then
     * generated on encrypt and required on decrypt.
     */
    @Override
    public void engineInit(int opmode, Key key, SecureRandom secureRandom)
            throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, secureRandom);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters algParams,
            SecureRandom secureRandom) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        if (algParams == null) {
            throw new InvalidAlgorithmParameterException(
                    ALG_PARAMS_NULL_MSG);
        }
        try {
            // Extracts an IvParameterSpec, unlike the PBEParameterSpec that the base class
            // expects.
            AlgorithmParameterSpec paramSpec =
                    algParams.getParameterSpec(IvParameterSpec.class);
            engineInit(opmode, key, paramSpec, secureRandom);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    @Override
    AlgInputParams createAlgParams(Key key,
            AlgorithmParameterSpec paramSpec,
            com.peldevo.shaded.com.rsa.crypto.SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Only the IV is taken from the extended spec; salt and iteration count always come from
        // the key below.
        if (paramSpec instanceof ExtendedPBEParameterSpec) {
            ExtendedPBEParameterSpec extParamSpec =
                    (ExtendedPBEParameterSpec) paramSpec;
            paramSpec = new IvParameterSpec(extParamSpec.getIV());
        } else if ((paramSpec != null)
                && !(paramSpec instanceof IvParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                    "Expected an IvParameterSpec or an ExtendedPBEParameterSpec but was " //$NON-NLS-1$
                            + paramSpec.getClass().getName());
        }

        // opMode is already mapped, so DECRYPT_MODE (2) matches both decrypt and unwrap;
        // UNWRAP_MODE (4) never occurs here.
        if (paramSpec == null) {
            if ((this.opMode == javax.crypto.Cipher.DECRYPT_MODE)
                    || (this.opMode == javax.crypto.Cipher.UNWRAP_MODE)) {
                throw new InvalidAlgorithmParameterException(IV_REQUIRED_MSG);
            }
            // When encrypting without an IV, one block of random bytes becomes the IV and is
            // readable afterwards through engineGetIV.
            int blockSize = engineGetBlockSize();
            this.iv = new byte[blockSize];
            secureRandom.nextBytes(this.iv);
        } else {
            IvParameterSpec spec = (IvParameterSpec) paramSpec;
            this.iv = spec.getIV();
        }
        byte[] salt;
        int iterationCount;
        // Salt and iteration count come from the key; a key of neither type is rejected with
        // ILLEGAL_KEY_MSG.
        if (key instanceof PBEKey) {
            PBEKey pbeKey = (PBEKey) key;
            salt = pbeKey.getSalt();
            iterationCount = pbeKey.getIterationCount();
        } else if (key instanceof PBEKeySpec) {
            PBEKeySpec pbeKeySpec = (PBEKeySpec) key;
            salt = pbeKeySpec.getSalt();
            iterationCount = pbeKeySpec.getIterationCount();
        } else {
            throw new InvalidKeyException(ILLEGAL_KEY_MSG);
        }
        // The three values are stored under the names "iv", "salt" and "iterCount".
        AlgInputParams algParams =
                CipherFactory.createParams(this.provider, this.providerList);
        algParams.set("iv", this.iv);
        algParams.set("salt", salt);
        algParams.set("iterCount", iterationCount);
        return algParams;
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }

    @Override
    void checkKeyAlgorithm(Key key) throws InvalidKeyException {
        // Requires "DESede" in the key's algorithm name instead of "PBE", e.g.
        // "PBEWithSHA1AndDESede" passes.
        if ((key == null) || (key.getAlgorithm().indexOf(DESEDE_ALG) < 0)) {
            throw new InvalidKeyException(INVALID_KEY_MSG);
        }
    }
}
