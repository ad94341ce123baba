/*
 * RC4 stream cipher: init runs the key schedule once into initialState and then copies it into the
 * working state. update XORs each input byte with the next keystream byte, moving state, i and j
 * forward. doFinal restores the scheduled state, so the next message starts the keystream over
 * under the same key. Encrypting and decrypting are the same operation, and the mode is kept only
 * so that reInit can call init again. update and doFinal throw IllegalStateException until init
 * has succeeded, and again after clearSensitiveData.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * RC4 stream cipher.
 */

public class RC4Cipher extends AbstractCryptoService implements SymmCipher {

    // internal state of cipher
    private int[] state;
    /**
     * i and j are the two RC4 indices, always kept in 0..255 between calls, and they carry the
     * keystream position across update calls.
     */
    private int i;
    private int j;

    // Stores the beginning state of the cipher. The key schedule only needs
    // to happen once, and then this is copied on each reinit
    private int[] initialState;

    // keeps track of whether init has been called
    private boolean initialized;

    // Stores our key and mode
    private Key key;
    /**
     * Not used in processing; it is stored only for reInit(AlgorithmParams).
     */
    private int mode;

    public RC4Cipher(KeyData keyData) {
        super(keyData);
        state = new int[256];
        initialState = new int[256];
    }

    @Override
    public void init(int opmode, Key kKey, AlgorithmParams algorithmParams, SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Only SecretKey gives raw key bytes, so any other key type is rejected before any state
        // changes.
        if (!(kKey instanceof SecretKey)) {
            throw new InvalidKeyException("Key invalid for algorithm.");
        }

        byte[] key = ((SecretKey) kKey).getKeyData();

        // An empty key would make keySetup read key[0] out of bounds, so it is rejected here.
        if (key == null || key.length == 0) {
            throw new InvalidKeyException("Invalid key length.");
        }

        keySetup(key);
        reInit();

        // These flags are set only after keySetup and reInit finish, so a rejected key leaves
        // initialized unchanged.
        initialized = true;
        this.key = kKey;
        mode = opmode;
    }

    /**
     * Runs the key schedule into the initial state and clears the key bytes afterwards.
     * 
     * @param key
     *            key to use
     */
    private void keySetup(byte[] key) {
        int keyIndex;

        SensitiveDataClearer.clearInts(initialState);

        // The schedule starts from the identity permutation 0..255.
        for (int index = 0; index <= 255; index++) {
            initialState[index] = index;
        }

        i = 0;
        j = 0;
        keyIndex = 0;

        // Each step sets j = (j + key byte + S[i]) & 255 and swaps S[i] with S[j]. The key byte is
        // added signed, but the mask gives the same result as unsigned. For example, with j = 0,
        // key byte 0xFF (-1) and S[i] = 5, j = 4, the same as (255 + 5) mod 256.
        while (i < 256) {
            int si = initialState[i];
            byte keyIndex_byte = key[keyIndex];
            j += keyIndex_byte;
            j += si;
            j &= 255;
            int sj = initialState[j];
            i++;
            keyIndex++;
            // i has already been incremented, so i - 1 is the slot read as si.
            initialState[i - 1] = sj;
            initialState[j] = si;
            // Wrapping keyIndex repeats short keys across all 256 steps.
            if (keyIndex == key.length)
                keyIndex = 0;
        }

        // Zeros the array returned by getKeyData once the schedule no longer needs it.
        SensitiveDataClearer.clearBytes(key);
    }

    /**
     * Restores the keystream start by copying the saved schedule, without running keySetup again.
     */
    public void reInit() {
        System.arraycopy(initialState, 0, state, 0, state.length);
        i = j = 0;
    }

    @Override
    public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) {
        if (!initialized) {
            throw new IllegalStateException("Object has not been initialized.");
        }

        // A zero or negative length returns 0 and leaves the output and the keystream position
        // untouched.
        if (inputLength <= 0) {
            return 0;
        }

        int outIndex = outputOffset;

        int iPlus1;
        for (int inIndex = inputOffset, endIndex = inputLength + inputOffset; inIndex < endIndex; inIndex++) {
            // Main algorithm
            iPlus1 = i + 1;
            // Masking keeps i in 0..255; for example, i = 255 becomes 0.
            i = iPlus1 & 0xff;
            int sI = state[i];
            j = (j + sI) & 0xff;
            int sJ = state[j];
            state[i] = sJ;
            state[j] = sI;

            // Calculate next byte
            int sumIJ = (sJ + sI) & 0xff;

            // XOR with next state, and create our next byte for the keystream
            output[outIndex++] = (byte) (input[inIndex] ^ state[sumIJ]);
        }

        // One output byte is written per input byte, so output needs inputLength bytes of room
        // from outputOffset.
        return inputLength;
    }

    @Override
    public void updateAAD(byte[] input, int inputOffset, int inputLength) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int doFinal(byte[] output, int outputOffset) {
        if (!initialized) {
            throw new IllegalStateException("Object has not been initialized.");
        }

        // Reset for reusability
        reInit();

        // nothing is buffered, so no output remains
        return 0;
    }

    @Override
    public int doFinal(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
            throws BadPaddingException {
        // update must run before the reset in doFinal, and doFinal adds 0, so the total returned
        // is inputLength.
        return update(input, inputOffset, inputLength, output, outputOffset)
                + doFinal(output, outputOffset);
    }

    @Override
    public int getBlockSize() {
        // Not block cipher, nor streaming cipher with fixed feedback size
        return 0;
    }

    @Override
    public int getFeedbackSize() {
        return 0;
    }

    @Override
    public int getOutputSize(int inputLength) {
        // A stream cipher adds no padding, so output length equals input length.
        return inputLength;
    }

    @Override
    public void clearSensitiveData() {
        // Wipes both permutations and clears initialized, so the object cannot be used until init
        // runs again; the key reference itself is kept.
        SensitiveDataClearer.clearInts(state);
        SensitiveDataClearer.clearInts(initialState);
        i = j = 0;
        initialized = false;
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        return null;
    }

    @Override
    public String getAlg() {
        return "RC4";
    }

    @Override
    public boolean isIVRequired() {
        return false;
    }

    @Override
    public Object clone() {
        RC4Cipher cipher = (RC4Cipher) super.clone();
        // Both arrays are copied so that the clone's keystream moves forward separately from this
        // one.
        cipher.state = Cloner.copy(state);
        cipher.initialState = Cloner.copy(initialState);
        return cipher;
    }

    @Override
    public int getMaxInputLen() {
        return -1;
    }

    @Override
    public void reInit(AlgorithmParams initial) {
        // The argument is ignored: the key schedule is rerun from the stored key and mode.
        init(mode, key, null, null);
    }
}
