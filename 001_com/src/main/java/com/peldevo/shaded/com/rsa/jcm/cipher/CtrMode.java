package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Counter (CTR) mode of a block cipher.
 */
public class CtrMode extends AbstractSymmCipher2 {

    /**
     * Allocated once by setParams at block size and then overwritten in place on later calls.
     */
    private byte[] iv;

    private byte[] counterBlock;
    /**
     * Number of bytes already used from the keystream block for the current counterBlock value. It
     * is 0 when no partial keystream block is pending.
     */
    private int keystreamOffset;

    /**
     * Creates the object.
     *
     * @param cCtx crypto context.
     */
    public CtrMode(final CryptoContext2 cCtx) {
        super(cCtx);
    }

    @Override
    String getMode() {
        return "CTR";
    }

    @Override
    void setParams(final AlgorithmParams params) throws InvalidAlgorithmParameterException {

        super.setParams(params);

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        final byte[] paramIV = AlgParamUtil.requireBytes((AlgInputParams) params, "iv");

        // The IV becomes the first counter block, so its length must equal the cipher block size
        // exactly.
        if (paramIV.length != getBlockSize()) {
            throw new InvalidAlgorithmParameterException("Incorrect IV Length. Should be " + getBlockSize() + ".");
        }

        if (iv == null) {
            iv = new byte[getBlockSize()];
        }

        System.arraycopy(paramIV, 0, iv, 0, getBlockSize());
    }

    @Override
    void afterReInit() {
        // The counter restarts from the IV and any partly used keystream is dropped. Reusing the
        // same key and IV would therefore repeat the keystream.
        counterBlock = new byte[iv.length];
        System.arraycopy(iv, 0, counterBlock, 0, getBlockSize());
        keystreamOffset = 0;
    }

    @Override
    void prepareForInit() {
        SensitiveDataClearer.clearBytes(counterBlock);
    }

    /**
     * Increments the 16-byte big-endian counter block by one.
     */
    private void incrementCounter(final byte[] counter) {
        // Carries upward only when a byte wraps to 0, that is from 0xff. After all-0xff the
        // counter wraps to all zeros. Only indices 0..15 are touched, so the array needs at least
        // 16 bytes.
        counter[15]++;
        if (counter[15] == 0) {
            counter[14]++;
            if (counter[14] == 0) {
                counter[13]++;
                if (counter[13] == 0) {
                    counter[12]++;
                    if (counter[12] == 0) {
                        counter[11]++;
                        if (counter[11] == 0) {
                            counter[10]++;
                            if (counter[10] == 0) {
                                counter[9]++;
                                if (counter[9] == 0) {
                                    counter[8]++;
                                    if (counter[8] == 0) {
                                        counter[7]++;
                                        if (counter[7] == 0) {
                                            counter[6]++;
                                            if (counter[6] == 0) {
                                                counter[5]++;
                                                if (counter[5] == 0) {
                                                    counter[4]++;
                                                    if (counter[4] == 0) {
                                                        counter[3]++;
                                                        if (counter[3] == 0) {
                                                            counter[2]++;
                                                            if (counter[2] == 0) {
                                                                counter[1]++;
                                                                if (counter[1] == 0) {
                                                                    counter[0]++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Initializes the cipher and resets the counter block.
     * @param mode the cipher mode.
     * @param key the key.
     * @param params the parameters.
     * @param srcRand a SecureRandom instance.
     * @throws InvalidAlgorithmParameterException InvalidAlgorithmParameterException.
     * @throws InvalidKeyException InvalidKeyException.
     */
    @Override
    public void init(final int mode,
                     final Key key,
                     final AlgorithmParams params,
                     final SecureRandom srcRand) throws InvalidAlgorithmParameterException, InvalidKeyException {
        super.init(mode, key, params, srcRand);
        // afterReInit reads iv, so it runs after super.init.
        afterReInit();
    }

    /**
     * Inits the cipher.
     * @param mode the mode.
     * @param key the key.
     * @param params the parameters.
     * @param rand the PRNG.
     */
    @Override
    protected void initCipher(final int mode, final Key key, final AlgorithmParams params, final SecureRandom rand) {
        // The keystream is made by encrypting the counter block, so the
        // block cipher is always set up in mode 1 (encryption).
        blockCipher.init(ENCRYPT_MODE, key, params);
    }

    /**
     * Processes input through the keystream.
     * @param pldIn the input array.
     * @param pOff the input offset.
     * @param pLen the input length.
     * @param ctxtOut the output array.
     * @param ctOff the output offset.
     * @return the number of bytes written.
     */
    @Override
    public int update(final byte[] pldIn,
                      final int pOff,
                      final int pLen,
                      final byte[] ctxtOut,
                      final int ctOff) {
        checkInitialized();

        // Zero or negative lengths return before any keystream or counter state changes.
        if (pLen <= 0) {
            return 0;
        }

        return processBytes(pldIn, pOff, ctxtOut, ctOff, pLen);
    }

    /**
     * This method will process bytes and fill the byte array with the encrypted
     *    text.
     * @param in  the input array.
     * @param inOff  the input array offset.
     * @param out  the output array.
     * @param outOff  the output array offset.
     * @param len  the number of bytes to process.
     * @return the number of bytes written to the array.
     */
    protected int processBytes(final byte[] in, int inOff, final byte[] out, final int outOff, final int len) {
        final int blockSize = blockCipher.getBlockSize();


        final byte[] localOutput;
        int localOffset;

        // With the same array for input and output, writing keystream into the output could
        // overwrite input bytes not yet read. A temporary buffer is used instead and copied back
        // at the end. Only the reference is compared, not the offsets.
        if (in == out) {
            localOutput = new byte[len];
            localOffset = 0;
        } else {
            localOutput = out;
            localOffset = outOff;
        }

        int bytesProcessed = 0;


        // Use up the rest of a keystream block left over from an earlier call.
        if (keystreamOffset > 0 && len + keystreamOffset >= blockSize) {

            final byte[] tps1 = new byte[blockSize];
            final int gen1 = blockCipher.doFinal(counterBlock, 0, tps1, 0);

            final int used = gen1 - keystreamOffset;

            for (int i = 0; i < used; i++) {
                localOutput[i + localOffset] = (byte) (tps1[i + keystreamOffset] ^ in[i + inOff]);
            }

            keystreamOffset = 0;
            incrementCounter(counterBlock);

            bytesProcessed += used;
            inOff += used;
            localOffset += used;
        }

        // Whole blocks: the keystream is encrypted directly into the output and then XORed with
        // the input in place.
        while (len >= bytesProcessed + blockSize) {
            final int generated = blockCipher.doFinal(counterBlock, 0, localOutput, localOffset);

            for (int i = 0; i < generated; i++) {
                localOutput[i + localOffset] ^= in[i + inOff];
            }

            incrementCounter(counterBlock);
            bytesProcessed += generated;
            inOff += generated;
            localOffset += generated;
        }


        // This step is reached with a nonzero keystreamOffset only when the input does not finish
        // that block. Example: offset 4 and len 5 use keystream bytes 4..8 and leave the offset at
        // 9. The counter is not advanced, so the next call resumes the same block.
        if (len > bytesProcessed) {
            // Partial block: remember how much of this keystream block is used.
            final byte[] tps = new byte[blockSize];
            final int need = len - bytesProcessed;
            blockCipher.doFinal(counterBlock, 0, tps, 0);

            for (int i = 0; i < need; i++) {
                localOutput[i + localOffset] = (byte) (tps[i + keystreamOffset] ^ in[i + inOff]);
            }

            keystreamOffset += need;
        }

        if (in == out) {
            // Exactly len bytes are written. CTR neither pads nor buffers output.
            System.arraycopy(localOutput, 0,  out, outOff, len);

            if (opmode == DECRYPT_MODE) {
                // Clear the intermediate copy of the output when decrypting.
                SensitiveDataClearer.clearBytes(localOutput);
            }

        }


        // Output always equals input length, including when part of a keystream block is left
        // pending.
        return len;
    }

    /**
     * Gets the output size for the given input length.
     * @param ctxtOutLen the byte len of the input.
     * @return the number of bytes needed for the output
     */
    @Override
    public int getOutputSize(final int ctxtOutLen) {
        // Stream mode: the output is the same length as the input.
        return ctxtOutLen;
    }

    /**
     * Finishes the operation; no further output is produced.
     * @param ctxtOut the output array.
     * @param ctxtOffset the output offset.
     * @return the number of bytes returned.
     */
    @Override
    public int doFinal(
            final byte[] ctxtOut,
            final int ctxtOffset) {
        checkInitialized();
        // Nothing is pending, so nothing is written to ctxtOut. The state is reinitialized with no
        // new parameters.
        reInit(null);
        return 0;
    }

    @Override
    public Object clone() {
        final CtrMode copy = (CtrMode) super.clone();
        // Deep copies let the clone and the original advance their counters independently.
        copy.iv = ArrayCopier.cloneBytes(iv);
        copy.counterBlock = ArrayCopier.cloneBytes(counterBlock);
        return copy;
    }

    /**
     * Clears any sensitive data from this object.
     */
    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        SensitiveDataClearer.clearBytes(iv);
        // iv is set to null here, and setParams allocates a fresh one when it finds null.
        iv = null;
        counterBlock = null;
        keystreamOffset = 0;
    }
}
