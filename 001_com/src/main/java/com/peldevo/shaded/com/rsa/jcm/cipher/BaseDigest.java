/*
 * Buffers input and counts hashed bytes for block-based digests. bufferInput first tops up a
 * partial block in the caller's buffer, then feeds whole blocks straight from the input to
 * processBlock, and keeps the tail for the next call. addCount carries into the high word of the
 * 128-bit count. reset clears the count and the buffer fill before resetState loads the starting
 * state, and the constructor calls reset so a new digest is ready for input.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Base of the Merkle-Damgard digests. Collects input into whole blocks for processBlock and keeps
 * the count of processed bytes as a 128-bit number (high word first).
 */
public abstract class BaseDigest extends AbstractCryptoService implements IdentifiedDigest {

    /**
     * Bytes handed to processBlock so far, as {high, low}. totalLength is the same array.
     */
    long[] byteCount = new long[2];
    long[] totalLength = byteCount;

    /**
     * Bytes waiting in the block buffer. pendingBytes always equals bufferLength.
     */
    int bufferLength;
    int pendingBytes;

    protected BaseDigest(CryptoContext module) {
        super(module);
        reset();
    }

    /**
     * Compresses one whole block starting at offset.
     */
    abstract void processBlock(byte[] input, int offset);

    /**
     * Loads the initial chaining value. By default it is left to reset2.
     */
    protected void resetState() {
        reset2();
    }

    /**
     * Loads the initial chaining value, for digests that do not override resetState.
     */
    protected void reset2() {
    }

    /**
     * The X9.31 hash identifier; each digest overrides this or getDigestId.
     */
    public byte getAlgorithmId() {
        return getDigestId();
    }

    @Override
    public byte getDigestId() {
        return getAlgorithmId();
    }

    @Override
    public void reset() {
        byteCount[0] = 0;
        byteCount[1] = 0;
        bufferLength = 0;
        pendingBytes = 0;
        resetState();
    }

    /**
     * Appends input to the block buffer and processes every block that fills. blockLength must be
     * a power of two and mask blockLength - 1.
     */
    void bufferInput(byte[] input, int offset, int length, int mask, int blockLength, byte[] buffer) {
        // bufferLength stays below blockLength between calls, so the mask leaves it unchanged;
        // with blockLength 64, 10 bytes buffered and 100 new, 54 complete the buffered block,
        // which is processed and counted, the other 46 make no full block, so they go to the start
        // of buffer and bufferLength becomes 46.
        int index = bufferLength & mask;
        if (index > 0) {
            int n = Math.min(blockLength - index, length);
            System.arraycopy(input, offset, buffer, index, n);
            index += n;
            offset += n;
            length -= n;
            if (index < blockLength) {
                bufferLength = index;
                pendingBytes = index;
                // A top-up that does not complete the block returns early with nothing processed
                // or counted.
                return;
            }
            processBlock(buffer, 0);
            addCount(blockLength);
            index = 0;
        }
        while (length >= blockLength) {
            processBlock(input, offset);
            addCount(blockLength);
            offset += blockLength;
            length -= blockLength;
        }
        if (length > 0) {
            System.arraycopy(input, offset, buffer, 0, length);
        }
        bufferLength = length;
        pendingBytes = length;
    }

    void processInput(byte[] input, int offset, int length, int mask, int blockLength, byte[] buffer) {
        bufferInput(input, offset, length, mask, blockLength, buffer);
    }

    private void addCount(int n) {
        // Only processed blocks are counted; bytes still in the buffer are not in byteCount.
        byteCount[1] += n;
        // The low word wrapping past zero carries one into the high word.
        if (Long.compareUnsigned(byteCount[1], n) < 0) {
            // With the low word at 2^64 - 64, adding 64 wraps it to 0, which is below 64 unsigned,
            // so the high word gains one.
            ++byteCount[0];
        }
    }

    @Override
    public Object clone() {
        BaseDigest copy = (BaseDigest) super.clone();
        copy.byteCount = Cloner.cloneLongs(byteCount);
        // Re-points totalLength at the clone's counter array, so in the clone the two names keep
        // naming one array, as in the original.
        copy.totalLength = copy.byteCount;
        return copy;
    }
}
