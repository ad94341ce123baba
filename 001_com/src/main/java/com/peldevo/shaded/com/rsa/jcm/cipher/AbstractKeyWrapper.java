/*
 * Wraps and unwraps key bytes with an AesCipher using a six-round scheme over 8-byte half-blocks,
 * and leaves the IV, the length rule, padding and the final unwrap check to subclasses. init must
 * run first, because it keys the shared engine. wrap and unwrap check the input length with
 * isValidLength and then hand off to wrapWith or unwrapWith. Those methods carry an 8-byte value A
 * through each 16-byte cipher call, paired with one 8-byte data block. unwrapWith passes the
 * recovered A and blocks to unwrapCore, where -1 means failure. Temporary arrays are wiped in
 * finally blocks.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;

abstract class AbstractKeyWrapper implements KeyWrapper {
    /**
     * Number of full passes over all data blocks, so the step counter len * j + i runs from 1 to 6
     * * len.
     */
    private static final int ROUNDS = 6;
    protected static final int BLOCK_SIZE = 8;
    protected static final int HALF_BLOCK = BLOCK_SIZE / 2;
    /**
     * One cipher input: the 8-byte running value A followed by one 8-byte data block, which is one
     * 16-byte AES block.
     */
    protected static final int KEY_BLOCK = BLOCK_SIZE * 2;

    /**
     * Keyed by init and shared by both directions: wrapWith calls doFinal on it and unwrapWith
     * calls update.
     */
    protected AesCipher engine = new AesCipher();
    protected boolean encrypting;

    /**
     * When isWrapping() is false, wrapWith uses this value as the starting A, so it needs at least
     * 8 bytes; otherwise buildIv takes only its first 4 bytes.
     */
    abstract byte[] getIv();

    /**
     * When true, wrapWith pads the input up to a multiple of 8 and puts the unpadded length into
     * the starting A.
     */
    abstract boolean isWrapping();

    abstract boolean isValidLength(int len);

    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    public void init(int mode, Key key) throws InvalidKeyException {
        engine.init(mode, key, null);
        // mode 1 selects wrapping
        encrypting = (mode == 1);
    }

    protected static final String INVALID_KEY_DATA_MESSAGE =
        "Invalid number of key data bytes.";

    public int wrap(byte[] data,
                    int from,
                    byte[] output,
                    int o_offset) {
        // The length checked is the number of bytes from 'from' to the end of the array, so data
        // of length 20 with from = 7 is checked as 13.
        if (!isValidLength(data.length - from)) {
            throw new InvalidAlgorithmParameterException(
                                                         INVALID_KEY_DATA_MESSAGE);
        }
        return wrapWith(data,
                        from,
                        output,
                        o_offset,
                        engine);
    }

    public int unwrap(byte[] wrapped,
                      int from,
                      byte[] output,
                      int o_offset) {
        if (!isValidLength(wrapped.length - from)) {
            throw new InvalidAlgorithmParameterException(INVALID_KEY_DATA_MESSAGE);
        }
        return unwrapWith(wrapped,
                          from,
                          output,
                          o_offset,
                          engine);
    }

    int wrapWith(byte[] data,
                 int from,
                 byte[] output,
                 int o_offset,
                 AesCipher ciph) {
        // Number of whole 8-byte blocks before padding; 13 bytes gives 1.
        int len = (data.length - from) / BLOCK_SIZE;
        int pad = 0;
        byte[] A = ByteArrays.copy(getIv());
        byte[] ivBlock = null;
        byte[] buffer = null;
        byte[] B = new byte[KEY_BLOCK];
        byte[] R = null;

        int dataLen = data.length - from;

        if (isWrapping()) {
            // With 13 bytes, padLength gives 3 and len rises from 1 to 2; with 5 bytes, pad is 3
            // and len rises from 0 to 1.
            pad = padLength(dataLen);
            if (pad > 0) {
                len++;
            }

            A = buildIv(dataLen);
        }

        try {
            // R holds the data with 'pad' zero bytes appended, so its length is len * 8.
            R = slice(data, from, pad);
            // A single block is wrapped by one cipher call on A || R, and the whole 16-byte result
            // is the output.
            if (len == 1) {
                writeBlock(R, A, 0, B);
                ciph.doFinal(B,
                             0,
                             output,
                             o_offset);
                return KEY_BLOCK;
            }
            else {
                ivBlock = A;
                buffer = new byte[ciph.getBlockSize()];

                // Each step encrypts A || R[i], then sets the new A to the first 8 cipher bytes
                // XOR the step counter and R[i] to the last 8. With len = 2, the counters run 1,2
                // in pass 0 and up to 11,12 in pass 5.
                for (int j = 0; j < ROUNDS; j++) {
                    for (int i = 1; i <= len; i++) {
                        writeBlock(R, ivBlock, i - 1, B);
                        ciph.doFinal(B, 0, buffer, 0);
                        ivBlock = ByteConversion.fromLong(ByteConversion.toLong(buffer, 0, BLOCK_SIZE) ^ (len * j + i));
                        System.arraycopy(buffer, BLOCK_SIZE, R, (i - 1) * BLOCK_SIZE, BLOCK_SIZE);
                    }
                }
                // Output layout is the final A, then the len transformed blocks, which is 8 + len
                // * 8 bytes; the return value counts the same bytes.
                System.arraycopy(ivBlock, 0, output, o_offset, BLOCK_SIZE);
                System.arraycopy(R, 0, output, o_offset + BLOCK_SIZE, len * BLOCK_SIZE);
                return ivBlock.length + R.length;
            }
        }
        finally {
            // ivBlock may still point to A, so the same array can be cleared twice; all five are
            // wiped on both the normal and the exception path.
            SensitiveDataClearer.clearBytes(R);
            SensitiveDataClearer.clearBytes(ivBlock);
            SensitiveDataClearer.clearBytes(buffer);
            SensitiveDataClearer.clearBytes(A);
            SensitiveDataClearer.clearBytes(B);
        }
    }

    /**
     * Zero bytes needed to reach a multiple of 8: 13 gives 8 - 5 = 3, and 16 gives 8, which maps
     * to 0.
     */
    static int padLength(int datalen) {
        int pad = (BLOCK_SIZE - (datalen % BLOCK_SIZE));
        pad = (pad == BLOCK_SIZE ? 0 : pad);
        return pad;
    }

    int unwrapWith(byte[] data,
                   int from,
                   byte[] output,
                   int o_offset,
                   AesCipher ciph) {
        // Number of data blocks after the leading 8-byte A; 24 input bytes gives 2.
        int len = ((data.length - from) / BLOCK_SIZE) - 1;
        byte[] R = new byte[(data.length - from)];

        byte[] A = new byte[BLOCK_SIZE];
        byte[] B = new byte[KEY_BLOCK];
        byte[] buffer = new byte[KEY_BLOCK];

        try {
            System.arraycopy(data, from, A, 0, BLOCK_SIZE);
            // R also holds A as block 0, so data block i sits at offset i * 8, which matches the
            // indexing in the loop below.
            System.arraycopy(data, from, R, 0, R.length);

            if (len == 1) {
                ciph.update(data, from, R, 0);
                System.arraycopy(R, 0, A, 0, BLOCK_SIZE);
            }
            else {
                // Runs the wrap steps in reverse, from counter 6 * len down to 1, XORing the
                // counter into A before each cipher call instead of after it.
                for (int j = ROUNDS - 1; j >= 0; j--) {
                    for (int i = len; i >= 1; i--) {
                        writeBlock(R,
                                   ByteConversion.fromLong(ByteConversion.toLong(A, 0, BLOCK_SIZE) ^ ((len * j) + i)),
                                   i,
                                   B);
                        ciph.update(B, 0, buffer, 0);
                        System.arraycopy(buffer, 0, A, 0, BLOCK_SIZE);
                        System.arraycopy(buffer, BLOCK_SIZE, R, i * BLOCK_SIZE, BLOCK_SIZE);
                    }
                }
            }
            // unwrapCore decides from the recovered A and blocks 1..len of R what to write to
            // output; -1 is its failure signal.
            int outputSize = unwrapCore(A, len, R, output, o_offset);

            if (outputSize == -1) {
                throw new IllegalBlockSizeException("Problem unwrapping the key.");
            }

            return outputSize;
        }
        finally {
            SensitiveDataClearer.clearBytes(R);
            SensitiveDataClearer.clearBytes(A);
            SensitiveDataClearer.clearBytes(buffer);
            SensitiveDataClearer.clearBytes(B);
        }
    }

    abstract int unwrapCore(byte[] A, int len, byte[] R, byte[] output, int o_offset);

    /**
     * Fills dest with the first 8 bytes of a followed by block idx (bytes idx*8 to idx*8+7) of
     * key.
     */
    private void writeBlock(byte[] key,
                            byte[] a,
                            int idx,
                            byte[] dest) {
        System.arraycopy(a, 0, dest, 0, BLOCK_SIZE);
        System.arraycopy(key, idx * BLOCK_SIZE, dest, BLOCK_SIZE, BLOCK_SIZE);
    }

    private byte[] slice(byte[] data,
                         int from,
                         int pad) {
        // The trailing 'pad' bytes stay zero, which gives the zero padding used by wrapWith.
        byte[] slice = new byte[data.length - from + pad];
        System.arraycopy(data, from, slice, 0, slice.length - pad);
        return slice;
    }

    /**
     * First 4 bytes come from getIv() and last 4 are ByteConversion.fromInt of the unpadded data
     * length, so the length travels inside A.
     */
    private byte[] buildIv(int length) {
        byte[] iv = new byte[BLOCK_SIZE];
        
        System.arraycopy(getIv(), 0, iv, 0, HALF_BLOCK);
        System.arraycopy(ByteConversion.fromInt(length), 0, iv, HALF_BLOCK, HALF_BLOCK);
        
        return iv;
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(engine);
    }

    @Override
    public Object clone() {
        // super.clone() copies fields shallowly, so the engine reference is replaced with
        // engine.clone(); otherwise the copy and the original would share one cipher.
        AbstractKeyWrapper clone = null;
        try {
            clone = (AbstractKeyWrapper) super.clone();
            clone.engine = (AesCipher) engine.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }

        return clone;
    }
}
