/*
 * Base for password-based ciphers. The constructor builds the underlying cipher from the
 * transformation string right away, so BaseCipherSpi.engineInit finds it present and only
 * initialises it. Keys must name PBE and become handles derived from the password. Parameters
 * arrive as a PBEParameterSpec, directly or taken from AlgorithmParameters, and AlgParamsFactory
 * converts them using the already mapped opMode. Initialising without parameters is refused, and
 * padding and mode settings are ignored.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Crypto-J core password-based block cipher implementations.
 */
public abstract class PbeCipherBase extends BaseBlockCipherSpi {

    static final String ILLEGAL_KEY_MSG =
            "Illegal key object, expected PBEKey OR PBEKeySpec.";

    /**
     * Block size in bytes returned by the getBlockSize overrides in these subclasses.
     */
    static final int DEFAULT_BLOCK_SIZE = 8;

    public PbeCipherBase(String algorithmName, FipsContext provider,
            List<Device> providerList) {
        // Passes a null module so the module is learned from CipherFactory just below;
        // getTransformation returns algorithmName, which super has already set.
        super(algorithmName, provider, providerList, null);

        CryptoModule[] outCryptoModule = new CryptoModule[1];
        this.cipher =
                CipherFactory.createCipher(getTransformation(), this.provider,
                        this.providerList, outCryptoModule);
        this.cryptoModule = outCryptoModule[0];

    }

    /**
     * The transformation string fixes padding and mode, so requests to change them are accepted
     * and ignored.
     */
    @Override
    public void engineSetPadding(final String padding) throws NoSuchPaddingException {
        // Does nothing on PBE ciphers
    }

    @Override
    public void engineSetMode(final String modeName) throws NoSuchAlgorithmException {
        // Does nothing on PBE ciphers
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
        // Reads the parameters back from the initialised cipher through AlgParamsFactory.
        return AlgParamsFactory.toPBEAlgorithmParameters(this.provider, this.cipher, this.providerList);
    }

    @Override
    public byte[] engineGetIV() {
        byte[] iv = null;

        if (this.cipher == null) {
            return null;
        }

        // A new zero-filled array of engineGetBlockSize bytes; nothing is read from the cipher.
        iv = new byte[engineGetBlockSize()];

        return iv;
    }

    /**
     * Always throws, so callers must supply parameters; Pkcs12CipherBase and Pbes2DesEdeCipher
     * override this to allow a null spec.
     */
    @Override
    public void engineInit(final int opmode, final Key key, final SecureRandom secureRandom)
            throws InvalidKeyException {
        throw new InvalidKeyException("Default parameters not supported");
    }

    @Override
    public void engineInit(final int opmode, final Key key,
            final AlgorithmParameters algorithmParams,
            final SecureRandom secureRandom) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        if (algorithmParams == null) {
            throw new InvalidAlgorithmParameterException(
                    "AlgorithmParameters was null.");
        } else {
            try {

                // Only a PBEParameterSpec is accepted; any other kind makes getParameterSpec
                // throw, reported below with the parameters' algorithm name.
                final AlgorithmParameterSpec paramSpec =
                        algorithmParams.getParameterSpec(PBEParameterSpec.class);
                engineInit(opmode, key, paramSpec, secureRandom);
            } catch (final InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(
                        "Unsupported Algorithm Parameters "
                                + algorithmParams.getAlgorithm()
                                + ", PBE expected.");
            }
        }
    }

    @Override
    AlgInputParams createAlgParams(final Key key,
            final AlgorithmParameterSpec paramSpec,
            final com.peldevo.shaded.com.rsa.crypto.SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Runs after BaseCipherSpi.engineInit has set opMode, so the factory sees 1 or 2.
        return AlgParamsFactory.createAlgInputParams(this.opMode, paramSpec, this.provider,
                this.providerList, secureRandom);
    }

    @Override
    SecretKeyHandle getKeyHandle(final Key key) throws InvalidKeyException {
        // The handle is derived from the password key rather than from raw key bytes.
        return SecretKeyHandle.fromPasswordKey(key, this.provider,
                this.providerList);
    }

    @Override
    String getTransformation() {
        return this.algorithmName;
    }

    @Override
    void checkKeyAlgorithm(final Key key) throws InvalidKeyException {
        // Any algorithm containing "PBE" passes, e.g. "PBEWithMD5AndDES", whatever the underlying
        // cipher.
        if ((key == null) || (key.getAlgorithm().indexOf("PBE") < 0)) {
            throw new InvalidKeyException("Invalid key.");
        }
    }
}
