package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Padded block cipher that hands each block to a wrapped cipher mode.
 */
public class PaddedModeCipher extends PaddedBlockCipher {

    CipherModeBase cipherMode;

    /**
     * Creates the object.
     *
     * @param cCtx crypto context.
     * @param mode the mode implementation that this padded mode cipher wraps.
     */
    public PaddedModeCipher(final CryptoContext2 cCtx, final CipherModeBase mode) {
        super(cCtx);
        this.cipherMode = mode;
    }

    @Override
    public void setBlockCipher(final SymmetricCipher blockCipher) {
        super.setBlockCipher(blockCipher);
        // The padding layer and the wrapped mode must use the same block cipher instance.
        cipherMode.setBlockCipher(blockCipher);
    }

    @Override
    public void init(final int cipherMode,
                     final Key key,
                     final AlgorithmParams params,
                     final SecureRandom srcRand) throws InvalidAlgorithmParameterException, InvalidKeyException {
        super.init(cipherMode, key, params, srcRand);
        // The parameter named cipherMode hides the field of the same name, so this.cipherMode is
        // needed to reach the wrapped mode.
        this.cipherMode.init(cipherMode, key, params, srcRand);
    }

    /**
     * Does a block of encryption or decryption.
     *
     * @param src Input source.
     * @param srcOffset Offset into the source where data starts.
     * @param dst Output destination.
     * @param dstOffset Offset into the destination where data starts.
     */
    @Override
    protected void processBlock(final byte[] src, final int srcOffset, final byte[] dst, final int dstOffset) {
        // Always passes exactly one full block. Padding is handled by the superclass, and the byte
        // count returned by update() is not used.
        cipherMode.update(src, srcOffset, getBlockSize(), dst, dstOffset);
    }

    @Override
    String getMode() {
        return cipherMode.getMode();
    }

    /**
     * This method reInits the underlying block cipher and the mode.
     * @param params new parameters.
     */
    @Override
    public void reInit(final AlgorithmParams params) throws IllegalStateException {
        super.reInit(params);
        // The padding layer is reset first, then the wrapped mode, with the same parameters.
        cipherMode.reInit(params);
    }

    /**
     * Gets the feedback size of the wrapped mode.
     * @return the feedback size of the wrapped mode.
     */
    @Override
    public int getFeedbackSize() {
        // Feedback size comes from the wrapped mode, not from this padded layer.
        return this.cipherMode.getFeedbackSize();
    }
}
