/*
 * Provides the shared lifecycle of a symmetric cipher that hands the block transform to a
 * SymmetricCipher set through setBlockCipher. init checks the mode, initializes the block cipher
 * and stores the params, and only then records opmode and random. opmode is 0 before the first
 * successful init and after clearSensitiveData, and checkInitialized uses that zero to refuse
 * reInit and getAlgorithmParams. Subclasses hook in through prepareForInit, which init, reInit and
 * clearSensitiveData call first, and afterReInit, which reInit calls last. The five-argument
 * doFinal chains update with the two-argument doFinal.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * Base implementation of symmetric ciphers.
 */
public abstract class AbstractSymmCipher2 extends AbstractCryptoService implements SymmCipher {
    protected static final String INVALID_IV_LENGTH_MSG = "Invalid IV length.";

    /**
     * The block transform, keyed by initCipher and rekeyed by reInitCipher; it must be set before
     * init or getAlg.
     */
    protected SymmetricCipher blockCipher;
    protected SecureRandom random;
    /**
     * Holds ENCRYPT_MODE or DECRYPT_MODE after init; 0 means not initialized, which
     * checkInitialized rejects.
     */
    protected int opmode;
    protected AlgorithmParams params;

    public AbstractSymmCipher2(CryptoContext2 module) {
        super(module);
    }

    public void setBlockCipher(SymmetricCipher blockCipher) {
        this.blockCipher = blockCipher;
    }

    /**
     * Accepts only a null padding scheme and rejects any non-null one, in line with getPadding's
     * fixed NoPad.
     */
    public void checkPadding(PaddingScheme padding) {
        if (padding != null)
            throw new NoSuchAlgorithmException("Invalid padding algorithm for cipher.");
    }

    abstract String getMode();

    protected String getPadding() {
        return "NoPad";
    }

    void checkInitialized() {
        if (opmode == 0) {
            throw new IllegalStateException("Object has not been initialized.");
        }
    }

    @Override
    public String getAlg() {
        // Example: block cipher alg X with mode M gives X/M/NoPad, while an empty mode gives
        // X/NoPad with no empty segment.
        String m = getMode();
        if (!m.isEmpty()) {
            m = m + "/";
        }
        return blockCipher.getAlg() + "/" + m + getPadding();
    }

    @Override
    public int getBlockSize() {
        return blockCipher.getBlockSize();
    }

    @Override
    public int getFeedbackSize() {
        return 0;
    }

    @Override
    public boolean isIVRequired() {
        return true;
    }

    @Override
    public void init(int opmode, Key key, AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Subclass state is reset before the opmode check, so even a call with a rejected mode has
        // already run the hook.
        prepareForInit();

        switch (opmode) {
        case ENCRYPT_MODE:
        case DECRYPT_MODE:
            break;
        default:
            throw new IllegalArgumentException("Invalid opmode");
        }
        // initCipher and setParams run before opmode and random are stored, so if either throws,
        // this call does not update opmode or random.
        this.initCipher(opmode, key, params, random);

        setParams(params);

        this.opmode = opmode;
        this.random = random;
    }

    protected void initCipher(int opmode, Key key, AlgorithmParams params, SecureRandom random) {
        blockCipher.init(opmode, key, params);
    }

    protected void reInitCipher(AlgorithmParams params) {
        blockCipher.reInit(params);
    }

    void setParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        this.params = params;
    }

    @Override
    public void clearSensitiveData() {
        // The subclass hook runs first, then the block cipher is cleared, and opmode returns to 0
        // so checkInitialized fails until the next init.
        prepareForInit();
        SensitiveDataClearer.clear(blockCipher);
        params = null;
        opmode = 0;
        random = null;
    }

    @Override
    public void reInit(AlgorithmParams params) throws IllegalStateException {
        checkInitialized();
        prepareForInit();
        // A null params keeps the block cipher's current parameters and the stored params; only
        // the subclass hooks run.
        if (params != null) {
            reInitCipher(params);
            setParams(params);
        }
        afterReInit();
    }

    @Override
    public void updateAAD(byte[] aad, int aadOffset, int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int doFinal(byte[] input, int inputOffset, int len, byte[] output, int outputOffset)
            throws BadPaddingException, IllegalBlockSizeException {
        // With null input no update is done, so only buffered data is finished. Example: update
        // writes 32 bytes at offset 0, the final step writes at offset 32, and the result is 32
        // plus its count.
        int partialResultLen = 0;
        if (input != null) {
            partialResultLen = update(input, inputOffset, len, output, outputOffset);
        }
        return partialResultLen + doFinal(output, outputOffset + partialResultLen);
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        checkInitialized();
        return params;
    }

    /**
     * Performs the required mode-specific reInit operations for this instance. Called at the end of reInit.
     */
    abstract void afterReInit();

    /**
     * Performs the required mode-specific preInit operations for this instance. Called at the start of init, reInit
     * and clearSensitiveData.
     */
    abstract void prepareForInit();

    /**
     * Returns -1 as the input-length limit; no limit is computed here.
     */
    @Override
    public int getMaxInputLen() {
        return -1;
    }

    @Override
    public Object clone() {
        AbstractSymmCipher2 clone = (AbstractSymmCipher2) super.clone();
        // The clone takes its blockCipher from ArrayCopier.copy instead of the reference that
        // super.clone left shared with the original.
        clone.blockCipher = (SymmetricCipher) ArrayCopier.copy(blockCipher);
        return clone;
    }
}
