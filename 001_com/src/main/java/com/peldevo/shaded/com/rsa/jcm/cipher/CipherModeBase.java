/*
 * Runs a block cipher as a byte stream in feedback mode. setParams checks the IV, settles the
 * segment size and calls afterReInit, which loads the shift register from the IV and zeroes the
 * position. processData then makes each output byte from the current key stream block and collects
 * feedback bytes until a segment is full, at which point the register shifts. The register, key
 * stream, partial segment and position persist between calls, so input may arrive in chunks of any
 * size. clone copies this state and prepareForInit wipes it.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Base of the feedback modes (CFB, OFB). The block cipher always encrypts: it turns the shift
 * register, which starts as the IV, into key stream that is XORed with the data. After each
 * segment of feedback size, the register shifts left by a segment and takes in the segment's
 * feedback bytes (the ciphertext for CFB, the key stream for OFB).
 */
public abstract class CipherModeBase extends AbstractSymmCipher2 {

    /** The operation of the last init: 1 encrypt, 2 decrypt. */
    int opMode;

    /** Segment size in bytes; zero means one block. */
    private int segmentSize;

    /**
     * Copy of the IV, kept so that afterReInit can reload the register from it.
     */
    private byte[] iv;
    /**
     * One-block shift register that the cipher encrypts to produce each key stream block.
     */
    private byte[] register;
    /**
     * Latest cipher output; only bytes 0 to segmentSize - 1 are used before the next encryption.
     */
    private byte[] keyStream;
    /**
     * Feedback bytes collected for the segment in progress.
     */
    private byte[] segment;
    /**
     * Index within the current segment and key stream block; 0 means a new block must be
     * encrypted.
     */
    private int position;

    public CipherModeBase(CryptoContext2 module) {
        super(module);
    }

    /**
     * Sets the segment size from the CFB feedback size in bits, which must be a whole number of
     * bytes.
     */
    void setFeedbackSize(int bits) {
        // For example, 8 bits gives a 1-byte segment and 128 gives 16, while 12 or 0 is rejected.
        // No upper bound is checked here; setParams reduces values over one block to one block.
        if (bits <= 0 || bits % 8 != 0) {
            throw new InvalidAlgorithmParameterException("Invalid feedback size.");
        }
        segmentSize = bits / 8;
    }

    /**
     * Sets the segment size from the OFB shift size in bits.
     */
    void setShiftSize(int bits) {
        setFeedbackSize(bits);
    }

    abstract String getModeName();

    @Override
    String getMode() {
        return getModeName();
    }

    @Override
    public int getFeedbackSize() {
        return segmentSize * 8;
    }

    @Override
    public void init(int mode, Key key, AlgorithmParams params, SecureRandom random)
        throws InvalidAlgorithmParameterException, InvalidKeyException {
        super.init(mode, key, params, random);
        // Recorded only after super.init returns, so a failed init leaves the previous value in
        // place.
        opMode = mode;
    }

    @Override
    protected void initCipher(int mode, Key key, AlgorithmParams params, SecureRandom random) {
        // Both directions run the block cipher forward.
        blockCipher.init(ENCRYPT_MODE, key, params);
    }

    @Override
    void setParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        super.setParams(params);
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        byte[] newIv = AlgParamUtil.requireBytes((AlgInputParams) params, "iv");
        // The register is exactly one block, so the IV must be one block long; a 15-byte IV for a
        // 16-byte block is rejected.
        if (newIv.length != getBlockSize()) {
            throw new InvalidAlgorithmParameterException(INVALID_IV_LENGTH_MSG);
        }
        // An unset size (0) or one larger than a block becomes one block, so a mode with no size
        // given runs with full-block feedback.
        if (segmentSize == 0 || segmentSize > getBlockSize()) {
            segmentSize = getBlockSize();
        }
        // The old IV is wiped before the reference is replaced, and the new one is copied so that
        // later changes to the caller's array do not reach this cipher.
        SensitiveDataClearer.clearBytes(iv);
        iv = Cloner.copyBytes(newIv);
        // Reloads the register from the new IV so that the next data starts a fresh stream.
        afterReInit();
    }

    @Override
    void afterReInit() {
        // A copy, so shifting the register never alters the saved IV.
        register = Cloner.copyBytes(iv);
        keyStream = new byte[getBlockSize()];
        // Sized from segmentSize, so the segment size must already be settled before this runs.
        segment = new byte[segmentSize];
        position = 0;
    }

    @Override
    void prepareForInit() {
        // Wipes the stream state before a new init; afterReInit allocates fresh arrays.
        SensitiveDataClearer.clearBytes(register);
        SensitiveDataClearer.clearBytes(keyStream);
        SensitiveDataClearer.clearBytes(segment);
        position = 0;
    }

    /**
     * XORs len bytes of key stream into the data; the feedback bytes are read from
     * feedback[feedbackOffset...] after each output byte is written.
     */
    int processFeedback(byte[] in, int inOffset, byte[] out, int outOffset, byte[] feedback, int feedbackOffset,
                        int len) {
        // Does the same work as processData; the separate name marks calls that pass a feedback
        // array.
        return processData(in, inOffset, out, outOffset, feedback, feedbackOffset, len);
    }

    /**
     * XORs len bytes of key stream into the data. With a null feedback array the key stream
     * itself is fed back.
     */
    int processData(byte[] in, int inOffset, byte[] out, int outOffset, byte[] feedback, int feedbackOffset,
                    int len) {
        for (int i = 0; i < len; i++) {
            // A new key stream block is made only at the start of a segment, by encrypting the
            // current register.
            if (position == 0) {
                blockCipher.doFinal(register, 0, keyStream, 0);
            }
            byte k = keyStream[position];
            // The input byte is read before out is written at the same index, so in and out may be
            // the same array at the same offset.
            out[outOffset + i] = (byte) (in[inOffset + i] ^ k);
            // Read after out is written, so an encrypting caller can pass out as the feedback
            // array and feed back the ciphertext just produced.
            segment[position] = feedback == null ? k : feedback[feedbackOffset + i];
            // Segment complete. With 16-byte blocks and a 1-byte segment, keep is 15: register
            // bytes 1 to 15 move to 0 to 14, and the segment byte goes to 15. With a 16-byte
            // segment, keep is 0 and the whole register becomes the segment.
            if (++position == segmentSize) {
                int keep = register.length - segmentSize;
                System.arraycopy(register, segmentSize, register, 0, keep);
                System.arraycopy(segment, 0, register, keep, segmentSize);
                // Resetting position forces the shifted register to be encrypted before the next
                // byte.
                position = 0;
            }
        }
        return len;
    }

    @Override
    public int doFinal(byte[] out, int outOffset) {
        checkInitialized();
        // Nothing is buffered, so doFinal writes no bytes and returns 0 after calling
        // reInit(null).
        reInit(null);
        return 0;
    }

    @Override
    public int getOutputSize(int inputLength) {
        // Output length always equals input length, because there is no padding and no buffered
        // input.
        return inputLength;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        // The IV is wiped after the parent's clearing. opMode 0 matches neither encrypt (1) nor
        // decrypt (2).
        SensitiveDataClearer.clearBytes(iv);
        opMode = 0;
    }

    @Override
    public Object clone() {
        CipherModeBase copy = (CipherModeBase) super.clone();
        // The arrays are copied so that the clone and the original advance their streams
        // independently.
        copy.iv = Cloner.copyBytes(iv);
        copy.register = Cloner.copyBytes(register);
        copy.keyStream = Cloner.copyBytes(keyStream);
        copy.segment = Cloner.copyBytes(segment);
        return copy;
    }
}
