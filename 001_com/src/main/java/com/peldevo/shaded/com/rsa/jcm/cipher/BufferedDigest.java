/*
 * Collects every byte passed to update into a growing buffer, and digest copies those bytes out
 * unchanged and then clears them. getDigestSize returns the number of bytes collected so far, so
 * it changes with each update. Callers must read it just before digest to size the output array.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Digest that performs no hashing: it collects all input and returns it unchanged as the digest.
 */
public class BufferedDigest extends AbstractCryptoService implements Digest {
    /**
     * Starting capacity only; update replaces the array with a larger one whenever input would not
     * fit.
     */
    private static final int BUFFER_SIZE = 32;
    private byte[] buffer = new byte[BUFFER_SIZE];

    int bufferLength;

    public BufferedDigest(KeyData keyData) {
        super(keyData);
    }

    @Override
    public int digest(byte[] output, int outputOffset) {
        // The output array must hold bufferLength bytes from outputOffset on, or arraycopy throws.
        System.arraycopy(buffer, 0, output, outputOffset, bufferLength);
        int ret = bufferLength;

        // reset
        reset();

        return ret;
    }

    @Override
    public int getDigestSize() {
        return bufferLength;
    }

    @Override
    public void reset() {
        SensitiveDataClearer.clearBytes(buffer);
        bufferLength = 0;
    }

    @Override
    public void update(byte[] input, int inputOffset, int length) {
        // Grows to the larger of the exact need and double the capacity. For example, with 30
        // bytes held in 32 and 10 more arriving, the new size is max(40, 64) = 64.
        if (length + bufferLength > buffer.length) {
            byte[] tmp = buffer;
            buffer = new byte[Math.max(length + bufferLength, tmp.length * 2)];
            System.arraycopy(tmp, 0, buffer, 0, bufferLength);
            // The old array is zeroed once its bytes are copied, so no stale copy of the input is
            // left behind.
            SensitiveDataClearer.clearBytes(tmp);
        }
        System.arraycopy(input, inputOffset, buffer, bufferLength, length);
        bufferLength += length;
    }

    @Override
    public void clearSensitiveData() {
        reset();
    }

    @Override
    public int getBlockSize() {
        return -1;
    }

    @Override
    public String getAlg() {
        return "NoDigest";
    }

    @Override
    public Object clone() {
        BufferedDigest ret = (BufferedDigest) super.clone();
        ret.buffer = Cloner.copy(buffer);
        return ret;
    }
}
