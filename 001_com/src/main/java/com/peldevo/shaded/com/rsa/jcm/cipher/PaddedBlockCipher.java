/*
 * Base for block-mode ciphers that buffers input across update calls, adds padding on encryption
 * and removes it on decryption. buffer holds at most one block. update first tops up a partly
 * filled buffer, then processes whole blocks straight from the input and keeps the remainder.
 * doFinal pads or unpads that remainder and then calls reInit(null). checkPadding must be called
 * before init, because resetBuffer, which init calls, reads padding to choose bufferLimit.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public abstract class PaddedBlockCipher extends AbstractSymmCipher2 {

    protected byte[] buffer;
    protected int bufferLength;
    /**
     * The largest number of bytes that decryption leaves unprocessed. It is one full block when
     * padding is set, so that the final block waits for doFinal to unpad it, and one byte short of
     * a block when there is no padding.
     */
    protected int bufferLimit;
    protected PaddingScheme padding;

    public PaddedBlockCipher(CryptoContext2 context) {
        super(context);
    }

    @Override
    public void init(int opMode, Key key, AlgorithmParams params, SecureRandom random)
                    throws InvalidAlgorithmParameterException, InvalidKeyException {
        super.init(opMode, key, params, random);
        resetBuffer();
    }

    void resetBuffer() {
        buffer = new byte[getBlockSize()];
        bufferLength = 0;
        if (padding == null) {
            bufferLimit = getBlockSize() - 1;
        } else { // if user has some padding
            bufferLimit = getBlockSize();
        }
    }

    @Override
    public int update(final byte[] in, final int inOffset, final int inLength, final byte[] out, final int outOffset) {
        checkInitialized();

        int writeOffset = 0;

        int readOffset = 0;
        if (in == null) {
            return 0;
        }

        if (bufferLength != 0) { // Buffer is not empty
            // Copies only enough to complete a block: with 16-byte blocks, 10 bytes buffered and
            // 20 bytes of input, 6 bytes are copied.
            final int l = Math.min(getBlockSize() - bufferLength, inLength);

            System.arraycopy(in, inOffset, buffer, bufferLength, l);
            bufferLength += l;
            readOffset += l;

            // opmode 1 is encryption, 2 is decryption
            if (opmode == ENCRYPT_MODE && bufferLength < getBlockSize()) {
                // encryption, buffer isn't full and there might be data left
                return 0;
            } else if ((opmode == DECRYPT_MODE) && ((inLength - readOffset) == 0) && (bufferLength <= bufferLimit)) {
                // decryption, no new data and buffer isn't full
                return 0;
            }

            // Reaching this point means the buffer is full and, for decryption, more input follows
            // or it exceeds bufferLimit.
            processBlock(buffer, 0, out, outOffset);
            bufferLength = 0;
            writeOffset += getBlockSize();
        }

        int l;
        if (opmode == ENCRYPT_MODE) {
            l = getBlockSize() - 1;
        } else {
            l = bufferLimit;
        }
        // When encrypting with 16-byte blocks and 40 bytes remaining, two blocks are processed and
        // 8 bytes are buffered. When decrypting with padding and 32 bytes remaining, one block is
        // processed and 16 bytes are held back.
        while (inLength - readOffset > l) {
            processBlock(in, inOffset + readOffset, out, outOffset + writeOffset);
            readOffset += getBlockSize();
            writeOffset += getBlockSize();
        }

        if (readOffset < inLength) {
            // The buffer is empty here, because it was either already empty or was flushed above,
            // so bufferLength is assigned rather than added to.
            System.arraycopy(in, inOffset + readOffset, buffer, bufferLength, inLength - readOffset);
            bufferLength = inLength - readOffset;
        }

        return writeOffset;
    }

    void processBlock(final byte[] source, final int sourceOffset, final byte[] target, final int targetOffset) {
        if (opmode == ENCRYPT_MODE) {
            blockCipher.doFinal(source, sourceOffset, target, targetOffset);
        } else {
            blockCipher.update(source, sourceOffset, target, targetOffset);
        }
    }

    @Override
    public int doFinal(final byte[] out, final int off) throws BadPaddingException, IllegalBlockSizeException {
        checkInitialized();

        int writeLen = 0;
        int readOffset = 0;

        if (opmode == ENCRYPT_MODE) {
            if (padding != null) {
                // padBlock appends padding after the buffered bytes and returns the number of
                // bytes it added.
                bufferLength += padding.padBlock(buffer, 0, bufferLength, getBlockSize(), null, random);
            }

            // At most one block can be pending after padding. Anything left over, such as 5
            // unpadded bytes, is rejected.
            if (bufferLength >= getBlockSize()) {
                processBlock(buffer, readOffset, out, off + writeLen);
                bufferLength -= getBlockSize();
                readOffset += getBlockSize();
                writeLen += getBlockSize();
            }

            if (bufferLength != 0) {
                throw new IllegalBlockSizeException("Invalid input.");
            }
        } else { // decryption mode

            // Illegal input if the length of ciphertext isn't a
            // multiple of the block size
            if (bufferLength % getBlockSize() != 0) {
                throw new IllegalBlockSizeException("Invalid input.");
            }

            // The held-back last block is decrypted into a separate array so that padding can be
            // stripped before anything reaches out. c is the length of the data that remains and
            // is added to writeLen.
            final byte[] unpaddedBuffer = new byte[bufferLength];

            if (bufferLength >= getBlockSize()) {
                processBlock(buffer, readOffset, unpaddedBuffer, readOffset);
                bufferLength -= getBlockSize();
                readOffset += getBlockSize();
            }
            if (readOffset > 0) {
                final int c = padding.unpadBlock(unpaddedBuffer, 0, getBlockSize(), null);
                if (c < unpaddedBuffer.length) {
                    System.arraycopy(unpaddedBuffer, 0, out, off, c);
                }
                writeLen += c;
            }
        }

        // Called on both the encryption and decryption paths once they finish without an
        // exception.
        reInit(null);

        return writeLen;
    }

    @Override
    public void checkPadding(final PaddingScheme paddingScheme) {
        this.padding = paddingScheme;
    }

    @Override
    public int getOutputSize(final int inputLength) {
        // Without padding, or when decrypting, the result is rounded up to a whole number of
        // blocks: 20 input bytes plus 5 buffered, with 16-byte blocks, gives 32. Otherwise the
        // padding scheme adds its own length, and -1 signals that the padding scheme rejected the
        // length.
        if (padding == null || opmode == DECRYPT_MODE) {
            return ((inputLength + bufferLength + getBlockSize() - 1) / getBlockSize()) * getBlockSize();
        }
        try {
            return inputLength + bufferLength
                            + padding.paddedLength((inputLength + bufferLength) % getBlockSize(), getBlockSize());
        }
        catch (final IllegalBlockSizeException e) {
            return -1;
        }
    }

    @Override
    void afterReInit() {
    }

    @Override
    void prepareForInit() {
        // Wipes any pending input before the cipher is set up again.
        SensitiveDataClearer.clearBytes(buffer);
        bufferLength = 0;
    }

    @Override
    abstract String getMode();

    @Override
    protected String getPadding() {
        return padding == null ? "NoPad" : padding.getAlg();
    }

    @Override
    public Object clone() {
        PaddedBlockCipher newObj = (PaddedBlockCipher)super.clone();
        // The clone gets its own copy of the pending input, so further updates on either object do
        // not change the other.
        newObj.buffer = Cloner.copy(buffer);
        return newObj;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
    }
}
