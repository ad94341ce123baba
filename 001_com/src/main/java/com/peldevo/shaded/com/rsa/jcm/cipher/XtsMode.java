/*
 * Encrypts and decrypts with a 16-byte block cipher in a tweaked mode whose key is split in half:
 * the first half keys the inherited data cipher and the second half keys tweakCipher, which only
 * encrypts tweak values. Data is split into units of dataUnitLen bytes. Each block is XORed with
 * the encrypted tweak before and after the cipher call, and the encrypted tweak is then stepped by
 * multiplyTweak. At each unit end, the plain tweak counter is incremented and re-encrypted.
 * processData holds back up to 32 bytes, so a unit whose length is not a multiple of 16 can end
 * with ciphertext stealing in cipherBlocks, and doFinal flushes the held bytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class XtsMode extends PaddedBlockCipher {

    private static final long serialVersionUID = 8420345906726814116L;

    private static final String INVALID_IV_MSG = "Invalid IV input.";
    private static final String SHORT_INPUT_MSG = "Input below minimum of 16 bytes.";

    private static final int BLOCK_SIZE = 16;

    /**
     * 16,777,216 bytes, the largest data unit setDataUnit accepts; the smallest is BLOCK_SIZE.
     */
    private static final long MAX_DATA_UNIT_LEN = 1 << 24;

    private static final int TWEAK_BLOCK_SIZE = 16;

    /**
     * An iv parameter must be exactly this long: a full tweak block followed by four length bytes.
     */
    private static final int IV_PARAM_LEN = 20;

    private static final byte GF_POLY = (byte) 0x87;

    private int dataUnitLen;

    private byte[] initialTweak;
    /**
     * Plain tweak counter; advanceTweak increments it with byte 0 as the lowest byte.
     */
    private byte[] tweak = new byte[TWEAK_BLOCK_SIZE];
    /**
     * Encrypted tweak, XORed into each block and stepped once per block.
     */
    private byte[] tweakBlock = new byte[TWEAK_BLOCK_SIZE];
    /**
     * Holds the unstepped tweak during stealing on decrypt.
     */
    private byte[] savedTweak = new byte[TWEAK_BLOCK_SIZE];
    /**
     * Bytes processed since the last restart; modulo dataUnitLen, it is the offset within the
     * current unit.
     */
    private long bytePosition;

    private byte[] block = new byte[BLOCK_SIZE];
    private SymmetricCipher tweakCipher;

    public XtsMode(CryptoContext2 c) {
        super(c);
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    String getMode() {
        return "XTS";
    }

    @Override
    public void init(int opmode, Key key,
                     AlgorithmParams params, SecureRandom random)
        throws
          InvalidAlgorithmParameterException,
          InvalidKeyException {

        // An n-byte key gives n/2 bytes to each cipher: 64 bytes give 32 for data and 32 for the
        // tweak, and with an odd n the last byte is left out.
        byte[] keyData = ((SecretKey) key).getKeyData();
        super.init(opmode,
                   new SecretKeyImpl2(module, keyData, 0, keyData.length / 2),
                   params,
                   random);

        initTweakCipher(keyData, params, random);
        // afterReInit encrypts with tweakCipher, so it must follow initTweakCipher.
        afterReInit();
    }

    @Override
    void afterReInit() {

        // Restarts from initialTweak at byte position zero with nothing buffered.
        System.arraycopy(initialTweak, 0, tweak, 0, TWEAK_BLOCK_SIZE);
        encryptTweak();
        bytePosition = 0;
        bufferLength = 0;
    }

    @Override
    void resetBuffer() {

        // Two blocks of room: the last full block of a unit is kept together with any partial
        // block after it until stealing can be done.
        buffer = new byte[2 * BLOCK_SIZE];
        bufferLength = 0;
    }

    private void initTweakCipher(byte[] keyData, AlgorithmParams params, SecureRandom random) {

        try {
            // A clone of the data cipher, so the tweak is enciphered by the same algorithm under
            // the other half of the key.
            tweakCipher = (SymmetricCipher) blockCipher.clone();
            SecretKeyImpl2 tweakKey = new SecretKeyImpl2(module,
                                                         keyData,
                                                         keyData.length / 2,
                                                         keyData.length / 2,
                                                         "AES");
            // the second half of the key drives the tweak cipher, always in encrypt mode (1)
            tweakCipher.init(ENCRYPT_MODE, tweakKey, null);
        } catch (Throwable t2) {
            throw rethrow(t2);
        }
    }

    private void encryptTweak() {

        System.arraycopy(tweak, 0, tweakBlock, 0, TWEAK_BLOCK_SIZE);
        tweakCipher.doFinal(tweakBlock, 0, tweakBlock, 0);
    }

    @Override
    public int update(byte[] in, int inOffset, int inSize, byte[] out, int outOffset) {

        checkInitialized();
        if (inSize <= 0) {
            return 0;
        }
        return processData(in, inOffset, out, outOffset, inSize);
    }

    @Override
    protected void processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {

        cipherBlock(in, inOffset, out, outOffset);
    }

    @Override
    public int doFinal(byte[] out, int outOffset) {

        checkInitialized();
        // Counts the bytes of the current unit seen so far, because a unit ending under one block
        // cannot be finished. For example, dataUnitLen 512, bytePosition 512 and 10 buffered bytes
        // give 10, which is rejected.
        long total = (bytePosition % dataUnitLen) + bufferLength;
        if (total != 0 && total < BLOCK_SIZE) {
            throw new IllegalBlockSizeException(SHORT_INPUT_MSG);
        }
        if (bufferLength > 0) {
            // The buffered bytes close out the last unit, with stealing if their count is not a
            // multiple of 16, before the mode is reset.
            int result = cipherBlocks(buffer, 0, out, outOffset, bufferLength);
            reInit(null);
            return result;
        }
        reInit(null);
        return 0;
    }

    @Override
    void prepareForInit() {
        super.prepareForInit();

        SensitiveDataClearer.clearBytes(tweakBlock);
        SensitiveDataClearer.clearBytes(savedTweak);
        SensitiveDataClearer.clearBytes(block);
        SensitiveDataClearer.clearBytes(buffer);
    }

    @Override
    public Object clone() {

        XtsMode copy = (XtsMode) super.clone();
        // The copy gets each tweak array, the block scratch, the buffer and the tweak cipher
        // through Cloner, since all of them change per block.
        copy.savedTweak = Cloner.cloneBytes(savedTweak);

        copy.tweak = Cloner.cloneBytes(tweak);
        copy.tweakBlock = Cloner.cloneBytes(tweakBlock);
        copy.block = Cloner.cloneBytes(block);
        copy.initialTweak = Cloner.cloneBytes(initialTweak);
        copy.buffer = Cloner.cloneBytes(buffer);
        copy.tweakCipher = (SymmetricCipher) Cloner.cloneObject(tweakCipher);
        return copy;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();

        SensitiveDataClearer.clearBytes(initialTweak);
        SensitiveDataClearer.clearBytes(savedTweak);
        SensitiveDataClearer.clearBytes(tweakBlock);
        SensitiveDataClearer.clearBytes(block);
        SensitiveDataClearer.clearBytes(tweak);
        SensitiveDataClearer.clear(tweakCipher);

        bytePosition = 0;
        dataUnitLen = 0;
        bufferLength = 0;
    }

    private int processData(byte[] in, int inOffset, byte[] out, int outOffset, int inSize) {

        int outOffset_real = 0;
        int inOffset_real = 0;
        // Everything still to be produced: the bytes already buffered plus the new input.
        int remaining_afterCopy = inSize + bufferLength;
        // At most 32 bytes are buffered at once, so this first copy tops the buffer up to 32, or
        // takes all the input if that is less.
        int copyBytelen = remaining_afterCopy < BLOCK_SIZE * 2 ? inSize : BLOCK_SIZE * 2
            - bufferLength;
        int bytesToBoundary = (int) (dataUnitLen - (bytePosition % dataUnitLen));
        // If the current unit ends inside that copy, only the bytes up to the boundary are taken,
        // and the unit is finished with cipherBlocks, which also advances the tweak.
        if (copyBytelen + bufferLength >= bytesToBoundary) {
            copyBytelen = bytesToBoundary - bufferLength;
            System.arraycopy(in, inOffset, buffer, bufferLength, copyBytelen);
            int ret = cipherBlocks(buffer, 0, out, outOffset, bytesToBoundary);
            outOffset_real += ret;
            remaining_afterCopy -= ret;
            bytePosition += ret;
            bufferLength = 0;
        } else {

            System.arraycopy(in, inOffset, buffer, bufferLength, copyBytelen);
            bufferLength += copyBytelen;
        }
        inOffset_real += copyBytelen;
        // Block-at-a-time work runs only while at least 32 bytes remain, so a plain block step
        // always leaves 16 or more bytes for a later call or doFinal.
        while (remaining_afterCopy >= 2 * BLOCK_SIZE) {

            // Here the variable holds the offset within the current unit.
            bytesToBoundary = (int) (bytePosition % dataUnitLen);
            // Within 32 bytes of the unit end, the rest of the unit is done in one cipherBlocks
            // call. For example, with dataUnitLen 40, offset 16 and 16 bytes buffered, 40 % 16 = 8
            // more input bytes join the buffer, and the 24 bytes are ciphered as one block plus
            // stealing, which takes bytePosition to 40.
            if (bytesToBoundary + (2 * BLOCK_SIZE) >= dataUnitLen) {

                if (bufferLength > 0) {
                    int modLength = dataUnitLen % BLOCK_SIZE;
                    System.arraycopy(in, inOffset + inOffset_real, buffer, bufferLength, modLength);
                    copyBytelen = cipherBlocks(buffer,
                                               0,
                                               out,
                                               (outOffset + outOffset_real),
                                               bufferLength + modLength);
                    inOffset_real += modLength;
                    bufferLength = 0;
                } else {
                    copyBytelen = cipherBlocks(in,
                                               inOffset + inOffset_real,
                                               out,
                                               outOffset + outOffset_real,
                                               dataUnitLen - bytesToBoundary);
                    inOffset_real += copyBytelen;
                }
                outOffset_real += copyBytelen;

                remaining_afterCopy -= copyBytelen;
                bytePosition += copyBytelen;
                continue;
            }

            if (bufferLength > 0) {

                outOffset_real += (cipherBlock(buffer,
                                               0,
                                               out,
                                               (outOffset + outOffset_real)));
                remaining_afterCopy -= BLOCK_SIZE;
                if (bufferLength == BLOCK_SIZE * 2) {
                    System.arraycopy(buffer, BLOCK_SIZE, buffer, 0, BLOCK_SIZE);
                    bufferLength = BLOCK_SIZE;
                } else {
                    bufferLength = 0;
                }
            } else {

                outOffset_real += (cipherBlock(in,
                                               (inOffset + inOffset_real),
                                               out,
                                               (outOffset + outOffset_real)));
                inOffset_real += BLOCK_SIZE;
                remaining_afterCopy -= BLOCK_SIZE;
            }
            bytePosition += BLOCK_SIZE;
        }
        int leftBytes = inSize - inOffset_real;
        if (leftBytes > 0) {

            System.arraycopy(in, (inOffset + inOffset_real), buffer, bufferLength, leftBytes);
            bufferLength += leftBytes;
        }
        return outOffset_real;
    }

    private int cipherBlock(byte[] in, int in_offset, byte[] out, int out_offset) {

        // The order is tweak, cipher, tweak again, then a tweak step, so blocks must be processed
        // in stream order.
        xorTweak(in, in_offset, block, 0);
        // opmode 1 encrypts, 2 decrypts
        if (opmode == ENCRYPT_MODE) {
            blockCipher.doFinal(block, 0, out, out_offset);
        } else if (opmode == DECRYPT_MODE) {
            blockCipher.update(block, 0, out, out_offset);
        }
        xorTweak(out, out_offset, out, out_offset);

        multiplyTweak();
        return BLOCK_SIZE;
    }

    private void xorTweak(byte[] in, int in_offset, byte[] out, int out_offset) {

        for (int i = 0; i < BLOCK_SIZE; i++) {
            out[i + out_offset] = (byte) (in[i + in_offset] ^ tweakBlock[i]);
        }
    }

    // Shifts the tweak left by one bit, reducing with 0x87 on carry-out.
    private void multiplyTweak() {

        int carry_bit = 0;
        int last_carry = 0;
        for (int j = 0; j < BLOCK_SIZE; j++) {

            // Byte 0 is the lowest: the top bit of byte j carries into the bottom bit of byte j +
            // 1, and the carry out of byte 15 folds back into byte 0. For example, a block whose
            // only nonzero byte is byte 15 = 0x80 becomes all zero except byte 0.
            last_carry = (tweakBlock[j] >> 7) & 0x01;
            tweakBlock[j] = (byte) (((tweakBlock[j] << 1) + carry_bit) & 0xff);
            carry_bit = last_carry;
        }
        if (last_carry == 0x01) {
            tweakBlock[0] ^= GF_POLY;
        }
    }

    private void advanceTweak() {

        // Increments the plain tweak with byte 0 as the lowest byte, carrying into higher bytes
        // only when a byte wraps to zero; the result is re-encrypted for the next unit.
        if (++tweak[0] == 0) {
            if (++tweak[1] == 0) {
                for (int i = 2; i < tweak.length; i++) {
                    if (++tweak[i] != 0) {
                        break;
                    }
                }
            }
        }
        encryptTweak();
    }

    private int cipherBlocks(final byte[] in, int inOffset, byte[] out, int outOffset, int len) {

        if (opmode == ENCRYPT_MODE) {

            cipherBlock(in, inOffset, out, outOffset);
            if (len == 2 * BLOCK_SIZE) {

                cipherBlock(in, inOffset + BLOCK_SIZE, out, outOffset + BLOCK_SIZE);

            } else if (len != BLOCK_SIZE) {

                // For a unit tail longer than one block and shorter than two, the first block's
                // ciphertext is split. Its first len - 16 bytes become the final short output, and
                // the short plaintext plus the rest of that ciphertext are ciphered as the last
                // full block; len 24 moves 8 bytes.
                int shiftsize = len - BLOCK_SIZE;
                System.arraycopy(out, outOffset, out, (outOffset + BLOCK_SIZE), shiftsize);
                System.arraycopy(in, inOffset + BLOCK_SIZE, out, outOffset, shiftsize);
                cipherBlock(out, outOffset, out, outOffset);
            }
            // Every call ends the current unit, so the tweak moves on to the next unit number.
            advanceTweak();
            return len;
        } else {

            if (len % BLOCK_SIZE == 0) {

                processBlock(in, inOffset, out, outOffset);
                if (len == 2 * BLOCK_SIZE) {
                    processBlock(in, inOffset + BLOCK_SIZE, out, outOffset + BLOCK_SIZE);
                }
            } else if (len > BLOCK_SIZE) {

                int shiftsize = len - BLOCK_SIZE;
                // Decryption swaps the tweak order: the full block is deciphered with the stepped
                // tweak, and the rebuilt block with the saved one.
                System.arraycopy(tweakBlock, 0, savedTweak, 0, savedTweak.length);
                multiplyTweak();

                processBlock(in, inOffset, out, outOffset);
                System.arraycopy(out, outOffset, out, outOffset + BLOCK_SIZE, shiftsize);
                System.arraycopy(savedTweak, 0, tweakBlock, 0, savedTweak.length);
                System.arraycopy(in, inOffset + BLOCK_SIZE, out, outOffset, shiftsize);
                processBlock(out, outOffset, out, outOffset);
            }
            advanceTweak();
            return len;
        }
    }

    private void setDataUnit(final byte[] iv, int offset, int len) {

        if (initialTweak == null) {
            initialTweak = new byte[TWEAK_BLOCK_SIZE];
        }
        // The tweak is stored before the length check, so a rejected length still replaces
        // initialTweak; fewer than 16 bytes from offset makes arraycopy throw.
        System.arraycopy(iv, offset, initialTweak, 0, TWEAK_BLOCK_SIZE);
        if (len < BLOCK_SIZE || len > MAX_DATA_UNIT_LEN) {
            throw new InvalidAlgorithmParameterException(INVALID_IV_MSG);
        } else {
            dataUnitLen = len;
        }
    }

    @Override
    void setParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {

        super.setParams(params);

        if (params instanceof AlgInputParams) {
            AlgInputParams inParams = (AlgInputParams) params;
            byte[] iv = (byte[]) inParams.get("iv");
            // Without an iv, the data unit length and the tweak must both be given as separate
            // parameters.
            if (iv == null) {

                int dataUnitSize = AlgParamUtil.requireInt(inParams, "dataUnitLen");

                byte[] tweak = AlgParamUtil.requireBytesCopy(inParams, "tweak");
                setDataUnit(tweak, 0, dataUnitSize);
            } else if (iv.length != IV_PARAM_LEN) {

                throw new InvalidAlgorithmParameterException(INVALID_IV_MSG);
            } else {

                // the last 4 bytes of the IV hold the data unit length
                setDataUnit(iv, 0, ByteUtil.bytesToInt(iv, TWEAK_BLOCK_SIZE, 4));
            }
        } else {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
    }

    @Override
    public int getOutputSize(int inputLength) {
        return bufferLength + inputLength;
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked Throwable is rethrown
     * without being declared; the RuntimeException return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {

        throw (T) e;
    }

}
