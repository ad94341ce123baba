/*
 * Computes the 16-byte MD2 hash incrementally. update gathers input into a 16-byte buffer, and
 * each full block is folded into the running checksum and compressed into the 48-byte state.
 * digest pads the tail and treats it the same way, compresses the checksum as a last block, copies
 * out the first 16 state bytes and then resets. All state is in the three arrays and bufferLength,
 * so an instance hashes one message at a time, and clone makes an independent copy.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Implementation of the MD2 message digest (RFC 1319, with the checksum step as corrected in its
 * errata: C[j] is XORed with S[c ^ L]).
 */
public class Md2Digest extends AbstractCryptoService implements Digest {

    private static final int DIGEST_LENGTH = 16;

    private static final int BLOCK_SIZE = 16;

    /**
     * The permutation of 0..255 built from the digits of pi (RFC 1319, 3.2).
     */
    private static final byte[] S = toBytes(new int[] {
        41, 46, 67, 201, 162, 216, 124, 1, 61, 54, 84, 161, 236, 240, 6, 19,
        98, 167, 5, 243, 192, 199, 115, 140, 152, 147, 43, 217, 188, 76, 130, 202,
        30, 155, 87, 60, 253, 212, 224, 22, 103, 66, 111, 24, 138, 23, 229, 18,
        190, 78, 196, 214, 218, 158, 222, 73, 160, 251, 245, 142, 187, 47, 238, 122,
        169, 104, 121, 145, 21, 178, 7, 63, 148, 194, 16, 137, 11, 34, 95, 33,
        128, 127, 93, 154, 90, 144, 50, 39, 53, 62, 204, 231, 191, 247, 151, 3,
        255, 25, 48, 179, 72, 165, 181, 209, 215, 94, 146, 42, 172, 86, 170, 198,
        79, 184, 56, 210, 150, 164, 125, 182, 118, 252, 107, 226, 156, 116, 4, 241,
        69, 157, 112, 89, 100, 113, 135, 32, 134, 91, 207, 101, 230, 45, 168, 2,
        27, 96, 37, 173, 174, 176, 185, 246, 28, 70, 97, 105, 52, 64, 126, 15,
        85, 71, 163, 35, 221, 81, 175, 58, 195, 92, 249, 206, 186, 197, 234, 38,
        44, 83, 13, 110, 133, 40, 132, 9, 211, 223, 205, 244, 65, 129, 77, 82,
        106, 220, 55, 200, 108, 193, 171, 250, 36, 225, 123, 8, 12, 189, 177, 74,
        120, 136, 149, 139, 227, 99, 232, 109, 233, 203, 213, 254, 59, 0, 29, 57,
        242, 239, 183, 14, 102, 88, 208, 228, 166, 119, 114, 248, 235, 117, 75, 10,
        49, 68, 80, 180, 143, 237, 31, 26, 219, 153, 141, 51, 159, 17, 131, 20});

    /** The 48-byte working state; its first 16 bytes are the digest. */
    private byte[] state = new byte[48];
    private byte[] checksum = new byte[BLOCK_SIZE];
    /**
     * Holds the input bytes that do not yet form a block; bufferLength is 0 to 15 between calls
     * because update empties the buffer as soon as it reaches 16.
     */
    private byte[] buffer = new byte[BLOCK_SIZE];
    private int bufferLength;

    public Md2Digest(final CryptoContext2 ctx) {
        super(ctx);
    }

    private static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public void reset() {
        // All-zero arrays are the MD2 starting state, so reset both wipes and restarts. A new
        // instance starts the same way because Java zero-fills new arrays.
        Zeroizer.wipeBytes(state);
        Zeroizer.wipeBytes(checksum);
        Zeroizer.wipeBytes(buffer);
        bufferLength = 0;
    }

    @Override
    public void update(final byte[] src, final int offset, final int length) {
        // A length of zero does nothing, and a partial block stays buffered for the next update or
        // for digest.
        for (int i = 0; i < length; i++) {
            buffer[bufferLength++] = src[offset + i];
            if (bufferLength == BLOCK_SIZE) {
                updateChecksum(buffer);
                processBlock(buffer);
                bufferLength = 0;
            }
        }
    }

    @Override
    public int digest(final byte[] dst, final int offset) {
        // i bytes of value i bring the message to a whole block; a whole block is added when none
        // is missing.
        int pad = BLOCK_SIZE - bufferLength;
        // For example, 5 buffered bytes give pad 11, filling positions 5 to 15 with 11. An empty
        // buffer gives a whole block of sixteen 16s.
        for (int i = bufferLength; i < BLOCK_SIZE; i++) {
            buffer[i] = (byte) pad;
        }
        // The padding enters the checksum before the checksum is compressed, so the checksum also
        // covers the padding.
        updateChecksum(buffer);
        processBlock(buffer);
        processBlock(checksum);
        System.arraycopy(state, 0, dst, offset, DIGEST_LENGTH);
        // Leaves the instance ready for a new message and wipes the hashed tail.
        reset();
        return DIGEST_LENGTH;
    }

    private void updateChecksum(final byte[] block) {
        // L starts as the last checksum byte left by the previous block, so it carries from block
        // to block, and each updated byte becomes L for the next.
        int last = checksum[BLOCK_SIZE - 1] & 0xff;
        for (int j = 0; j < BLOCK_SIZE; j++) {
            checksum[j] ^= S[(block[j] ^ last) & 0xff];
            last = checksum[j] & 0xff;
        }
    }

    private void processBlock(final byte[] block) {
        for (int j = 0; j < BLOCK_SIZE; j++) {
            // Bytes 16 to 31 get the block, and bytes 32 to 47 get the block XOR the current
            // digest bytes 0 to 15.
            state[16 + j] = block[j];
            state[32 + j] = (byte) (state[16 + j] ^ state[j]);
        }
        int t = 0;
        // Runs 18 rounds over all 48 bytes. t carries from byte to byte and from round to round,
        // and after round j it grows by j modulo 256.
        for (int j = 0; j < 18; j++) {
            for (int k = 0; k < 48; k++) {
                state[k] ^= S[t];
                t = state[k] & 0xff;
            }
            t = (t + j) & 0xff;
        }
    }

    @Override
    public void clearSensitiveData() {
        reset();
    }

    @Override
    public String getAlg() {
        return "MD2";
    }

    @Override
    public Object clone() {
        final Md2Digest copy = (Md2Digest) super.clone();
        // Separate arrays let the copy and the original continue different messages without
        // affecting each other.
        copy.state = ArrayCopier.cloneBytes(state);
        copy.checksum = ArrayCopier.cloneBytes(checksum);
        copy.buffer = ArrayCopier.cloneBytes(buffer);
        return copy;
    }
}
