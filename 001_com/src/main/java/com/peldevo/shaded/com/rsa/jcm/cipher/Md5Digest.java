/*
 * Computes an MD5 digest incrementally. update collects input in a 64-byte buffer and hands each
 * complete block to processBlock, which mixes it into the four 32-bit state words stateA to
 * stateD. digest feeds the 0x80 marker, zero padding and the 8-byte little-endian bit length
 * through update itself, so the last block takes the same path as the rest. It then writes the
 * state out little-endian and calls reset. byteCount holds the running total in bits, and both
 * update and digest derive the buffer fill level from it as (byteCount >> 3) modulo 64.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Implementation of the MD5 message digest.
 */
public class Md5Digest extends AbstractCryptoService implements Digest {

    /**
     * Size in bytes of the output that digest writes: four state words of four bytes each.
     */
    private static final int DIGEST_LENGTH = 16;

    /**
     * Number of input bytes per compression step; update holds input back in buffer until this
     * many are available.
     */
    private static final int BLOCK_SIZE = 64;

    /**
     * Left-rotation amounts for the first group of 16 steps in processBlock. Each step uses the A,
     * B, C or D amount according to which variable it updates, and the other three groups follow
     * the same pattern with their own amounts.
     */
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;

    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;

    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;

    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;

    /**
     * Starting values of the chaining state, loaded by reset before each new message.
     */
    private static final int INIT_A = 0x67452301;
    private static final int INIT_B = 0xEFCDAB89;
    private static final int INIT_C = 0x98BADCFE;
    private static final int INIT_D = 0x10325476;


    /**
     * Running chaining state; processBlock adds each block's result into these, and digest writes
     * them out as the result.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    /**
     * Scratch space for the 16 words of the block being compressed; it is reused for every block
     * and wiped by clearSensitiveData.
     */
    private int[] words = new int[16];
    /**
     * Holds the bytes of an incomplete block between update calls; its fill level is not stored
     * separately but is derived from byteCount.
     */
    private byte[] buffer = new byte[BLOCK_SIZE];
    /**
     * Total message length in bits, not bytes, because update adds length << 3; digest writes all
     * 64 bits of it as the length field.
     */
    private long byteCount;

    /**
     * Constructor.
     *
     * @param ctx Crypto context.
     */
    public Md5Digest(final CryptoContext2 ctx) {
        super(ctx);
        // Sets the state and a zero count, so the first update starts a fresh message at buffer
        // index 0.
        reset();
    }


    /**
     * Fixed 16-byte output length; dst must have that much room from the given offset before
     * digest is called.
     */
    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    /**
     * Restarts the message by zeroing the bit count and loading the initial state. buffer and
     * words keep their old bytes, but with a count of zero update overwrites buffer from index 0
     * before any of it is read.
     */
    @Override
    public void reset() {
        byteCount = 0;
        stateA = INIT_A;
        stateB = INIT_B;
        stateC = INIT_C;
        stateD = INIT_D;
    }

    /**
     * Appends length bytes of src from offset. Example: with 60 bytes already buffered and length
     * 10, index is 60 and count is 4. Those 4 bytes complete the buffer, which is processed,
     * leaving 6 bytes with index reset to 0. No whole block follows, so the 6 bytes are copied to
     * buffer[0..5], and byteCount grows by 80 bits.
     */
    @Override
    public void update(final byte[] src, final int offset, final int length) {
        // Bytes already waiting in buffer: the byte total modulo 64, read before this call's
        // length is counted.
        int index = (int)(byteCount >> 3) & 0x3f;
        final int count = BLOCK_SIZE - index;
        int count2 = length;
        // The count is raised up front, which is why index had to be computed first; a length of 0
        // adds nothing, and the final copy moves zero bytes.
        byteCount += ((long)length << 3);

        int startOffset = offset;
        // A block is processed only when the input fills at least the free space left in buffer;
        // otherwise everything is copied into buffer at index.
        if (length >= count) {
            // A partly filled buffer is topped up and flushed first; when index is 0, whole blocks
            // are hashed straight from src without copying.
            if (index != 0) {
                System.arraycopy(src, startOffset, buffer, index, count);
                startOffset += count;
                processBlock(buffer, 0);
                count2 -= count;
                index = 0;
            }
            // Whole 64-byte blocks are compressed in place from src.
            while (count2 >= BLOCK_SIZE) {
                processBlock(src, startOffset);
                count2 -= BLOCK_SIZE;
                startOffset += BLOCK_SIZE;
            }
        }
        // The leftover, under 64 bytes, goes into buffer at index, which is 0 if a block was
        // flushed above.
        System.arraycopy(src, startOffset, buffer, index, count2);
    }

    /**
     * Finishes the message, writes 16 bytes to dst at offset, resets for the next message and
     * returns 16.
     */
    @Override
    public int digest(final byte[] dst, final int offset) {
        final int ix = (int)((byteCount >> 3) & 0x3f);
        // Padding length that brings the buffer to 56 bytes, so the 8-byte length ends exactly on
        // a block boundary. ix 10 gives 46; ix 56 gives 64, a whole extra block since no room is
        // left; ix 60 gives 60, and 60 + 60 + 8 = 128 bytes, two blocks. endbits is always between
        // 1 and 64, so dbf[0] always exists.
        final int endbits = (ix < 56) ? (56 - ix) : (120 - ix);

        final byte[] dbf = new byte[endbits];

        // The single 1 bit that starts the padding; the rest of dbf stays zero from allocation.
        dbf[0] = (byte)0x80;


        // The length field is taken from byteCount before the padding is fed in, because the two
        // update calls below raise byteCount; it is stored least significant byte first.
        final byte[] tmp = new byte[8];

        tmp[0] = (byte)byteCount;
        tmp[1] = (byte)(byteCount >>> 8);
        tmp[2] = (byte)(byteCount >>> 16);
        tmp[3] = (byte)(byteCount >>> 24);
        tmp[4] = (byte)(byteCount >>> 32);
        tmp[5] = (byte)(byteCount >>> 40);
        tmp[6] = (byte)(byteCount >>> 48);
        tmp[7] = (byte)(byteCount >>> 56);

        // Going through update makes the padding and length bytes complete the last block or
        // blocks so processBlock runs on them; afterwards the buffer is empty.
        update(dbf, 0, endbits);
        update(tmp, 0, 8);


        // Each state word is written least significant byte first, in the order A, B, C, D.
        int tmpOffset = offset;
        dst[tmpOffset++] = (byte)stateA;
        dst[tmpOffset++] = (byte)(stateA >>> 8);
        dst[tmpOffset++] = (byte)(stateA >>> 16);
        dst[tmpOffset++] = (byte)(stateA >>> 24);

        dst[tmpOffset++] = (byte)stateB;
        dst[tmpOffset++] = (byte)(stateB >>> 8);
        dst[tmpOffset++] = (byte)(stateB >>> 16);
        dst[tmpOffset++] = (byte)(stateB >>> 24);

        dst[tmpOffset++] = (byte)stateC;
        dst[tmpOffset++] = (byte)(stateC >>> 8);
        dst[tmpOffset++] = (byte)(stateC >>> 16);
        dst[tmpOffset++] = (byte)(stateC >>> 24);

        dst[tmpOffset++] = (byte)stateD;
        dst[tmpOffset++] = (byte)(stateD >>> 8);
        dst[tmpOffset++] = (byte)(stateD >>> 16);
        dst[tmpOffset] = (byte)(stateD >>> 24);

        // Without this reset, the next update would continue from the finished state and the
        // padded count.
        reset();

        return DIGEST_LENGTH;

    }


    /**
     * Compresses one 64-byte block at srcOff into the state. The block is read as 16 ints, then 64
     * steps in four groups of 16 update one variable each. Each step adds a fixed constant, one
     * message word and a boolean function of the other three variables, rotates left by the
     * group's amount, then adds the variable updated just before it. At the end the results are
     * added to the state.
     */
    private void processBlock(final byte[] src, final int srcOff) {
        int offset = srcOff;
        // Snapshot of the state used as the first inputs; the state fields themselves change only
        // at the end.
        final int cA = stateA, cB = stateB, cC = stateC, cD = stateD;

        // Bytes src[offset] to src[offset+3] form one word with the first byte as its lowest 8
        // bits; for example, bytes 01 02 03 04 give 0x04030201.
        for (int i = 0; i < 16; i++) {
            int x = src[offset] & 0xff;
            offset++;
            x |= ((src[offset] & 0xff) << 8);
            offset++;
            x |= ((src[offset] & 0xff) << 16);
            offset++;
            x |= ((src[offset] & 0xff) << 24);
            offset++;
            words[i] = x;
        }

        // First group: the function takes bits of cC where cB is set and of cD elsewhere, written
        // as d ^ (b & (c ^ d)); message words are taken in order 0 to 15.
        int tempA = 0xd76aa478 + words[0] + cA + (cD ^ (cB & (cC ^ cD)));
        // A rotate left: the high bits shifted out by << come back in at the bottom through >>>.
        tempA = (tempA << ROUND1_SHIFT_A) | (tempA >>> (32 - ROUND1_SHIFT_A));
        tempA += cB;
        int tempD = 0xe8c7b756 + words[1] + cD + (cC ^ (tempA & (cB ^ cC)));
        tempD = (tempD << ROUND1_SHIFT_B) | (tempD >>> (32 - ROUND1_SHIFT_B));
        tempD += tempA;
        int tempC = 0x242070db + words[2] + cC + (cB ^ (tempD & (tempA ^ cB)));
        tempC = (tempC << ROUND1_SHIFT_C) | (tempC >>> (32 - ROUND1_SHIFT_C));
        tempC += tempD;
        int tempB = 0xc1bdceee + words[3] + cB + (tempA ^ (tempC & (tempD ^ tempA)));
        tempB = (tempB << ROUND1_SHIFT_D) | (tempB >>> (32 - ROUND1_SHIFT_D));
        tempB += tempC;

        tempA = 0xf57c0faf + words[4] + tempA + (tempD ^ (tempB & (tempC ^ tempD)));
        tempA = (tempA << ROUND1_SHIFT_A) | (tempA >>> (32 - ROUND1_SHIFT_A));
        tempA += tempB;
        tempD = 0x4787c62a + words[5] + tempD + (tempC ^ (tempA & (tempB ^ tempC)));
        tempD = (tempD << ROUND1_SHIFT_B) | (tempD >>> (32 - ROUND1_SHIFT_B));
        tempD += tempA;
        tempC = 0xa8304613 + words[6] + tempC + (tempB ^ (tempD & (tempA ^ tempB)));
        tempC = (tempC << ROUND1_SHIFT_C) | (tempC >>> (32 - ROUND1_SHIFT_C));
        tempC += tempD;
        tempB = 0xfd469501 + words[7] + tempB + (tempA ^ (tempC & (tempD ^ tempA)));
        tempB = (tempB << ROUND1_SHIFT_D) | (tempB >>> (32 - ROUND1_SHIFT_D));
        tempB += tempC;

        tempA = 0x698098d8 + words[8] + tempA + (tempD ^ (tempB & (tempC ^ tempD)));
        tempA = (tempA << ROUND1_SHIFT_A) | (tempA >>> (32 - ROUND1_SHIFT_A));
        tempA += tempB;
        tempD = 0x8b44f7af + words[9] + tempD + (tempC ^ (tempA & (tempB ^ tempC)));
        tempD = (tempD << ROUND1_SHIFT_B) | (tempD >>> (32 - ROUND1_SHIFT_B));
        tempD += tempA;
        tempC = 0xffff5bb1 + words[10] + tempC + (tempB ^ (tempD & (tempA ^ tempB)));
        tempC = (tempC << ROUND1_SHIFT_C) | (tempC >>> (32 - ROUND1_SHIFT_C));
        tempC += tempD;
        tempB = 0x895cd7be + words[11] + tempB + (tempA ^ (tempC & (tempD ^ tempA)));
        tempB = (tempB << ROUND1_SHIFT_D) | (tempB >>> (32 - ROUND1_SHIFT_D));
        tempB += tempC;

        tempA = 0x6b901122 + words[12] + tempA + (tempD ^ (tempB & (tempC ^ tempD)));
        tempA = (tempA << ROUND1_SHIFT_A) | (tempA >>> (32 - ROUND1_SHIFT_A));
        tempA += tempB;
        tempD = 0xfd987193 + words[13] + tempD + (tempC ^ (tempA & (tempB ^ tempC)));
        tempD = (tempD << ROUND1_SHIFT_B) | (tempD >>> (32 - ROUND1_SHIFT_B));
        tempD += tempA;
        tempC = 0xa679438e + words[14] + tempC + (tempB ^ (tempD & (tempA ^ tempB)));
        tempC = (tempC << ROUND1_SHIFT_C) | (tempC >>> (32 - ROUND1_SHIFT_C));
        tempC += tempD;
        tempB = 0x49b40821 + words[15] + tempB + (tempA ^ (tempC & (tempD ^ tempA)));
        tempB = (tempB << ROUND1_SHIFT_D) | (tempB >>> (32 - ROUND1_SHIFT_D));
        tempB += tempC;

        // Second group: the selection is driven by the last argument instead, so c ^ (d & (b ^ c))
        // takes b where d is set and c elsewhere; words go 1, 6, 11, 0, stepping by 5 modulo 16.
        tempA = 0xf61e2562 + words[1] + tempA + (tempC ^ (tempD & (tempB ^ tempC)));
        tempA = (tempA << ROUND2_SHIFT_A) | (tempA >>> (32 - ROUND2_SHIFT_A));
        tempA += tempB;
        tempD = 0xc040b340 + words[6] + tempD + (tempB ^ (tempC & (tempA ^ tempB)));
        tempD = (tempD << ROUND2_SHIFT_B) | (tempD >>> (32 - ROUND2_SHIFT_B));
        tempD += tempA;
        tempC = 0x265e5a51 + words[11] + tempC + (tempA ^ (tempB & (tempD ^ tempA)));
        tempC = (tempC << ROUND2_SHIFT_C) | (tempC >>> (32 - ROUND2_SHIFT_C));
        tempC += tempD;
        tempB = 0xe9b6c7aa + words[0] + tempB + (tempD ^ (tempA & (tempC ^ tempD)));
        tempB = (tempB << ROUND2_SHIFT_D) | (tempB >>> (32 - ROUND2_SHIFT_D));
        tempB += tempC;

        tempA = 0xd62f105d + words[5] + tempA + (tempC ^ (tempD & (tempB ^ tempC)));
        tempA = (tempA << ROUND2_SHIFT_A) | (tempA >>> (32 - ROUND2_SHIFT_A));
        tempA += tempB;
        tempD = 0x02441453 + words[10] + tempD + (tempB ^ (tempC & (tempA ^ tempB)));
        tempD = (tempD << ROUND2_SHIFT_B) | (tempD >>> (32 - ROUND2_SHIFT_B));
        tempD += tempA;
        tempC = 0xd8a1e681 + words[15] + tempC + (tempA ^ (tempB & (tempD ^ tempA)));
        tempC = (tempC << ROUND2_SHIFT_C) | (tempC >>> (32 - ROUND2_SHIFT_C));
        tempC += tempD;
        tempB = 0xe7d3fbc8 + words[4] + tempB + (tempD ^ (tempA & (tempC ^ tempD)));
        tempB = (tempB << ROUND2_SHIFT_D) | (tempB >>> (32 - ROUND2_SHIFT_D));
        tempB += tempC;

        tempA = 0x21e1cde6 + words[9] + tempA + (tempC ^ (tempD & (tempB ^ tempC)));
        tempA = (tempA << ROUND2_SHIFT_A) | (tempA >>> (32 - ROUND2_SHIFT_A));
        tempA += tempB;
        tempD = 0xc33707d6 + words[14] + tempD + (tempB ^ (tempC & (tempA ^ tempB)));
        tempD = (tempD << ROUND2_SHIFT_B) | (tempD >>> (32 - ROUND2_SHIFT_B));
        tempD += tempA;
        tempC = 0xf4d50d87 + words[3] + tempC + (tempA ^ (tempB & (tempD ^ tempA)));
        tempC = (tempC << ROUND2_SHIFT_C) | (tempC >>> (32 - ROUND2_SHIFT_C));
        tempC += tempD;
        tempB = 0x455a14ed + words[8] + tempB + (tempD ^ (tempA & (tempC ^ tempD)));
        tempB = (tempB << ROUND2_SHIFT_D) | (tempB >>> (32 - ROUND2_SHIFT_D));
        tempB += tempC;

        tempA = 0xa9e3e905 + words[13] + tempA + (tempC ^ (tempD & (tempB ^ tempC)));
        tempA = (tempA << ROUND2_SHIFT_A) | (tempA >>> (32 - ROUND2_SHIFT_A));
        tempA += tempB;
        tempD = 0xfcefa3f8 + words[2] + tempD + (tempB ^ (tempC & (tempA ^ tempB)));
        tempD = (tempD << ROUND2_SHIFT_B) | (tempD >>> (32 - ROUND2_SHIFT_B));
        tempD += tempA;
        tempC = 0x676f02d9 + words[7] + tempC + (tempA ^ (tempB & (tempD ^ tempA)));
        tempC = (tempC << ROUND2_SHIFT_C) | (tempC >>> (32 - ROUND2_SHIFT_C));
        tempC += tempD;
        tempB = 0x8d2a4c8a + words[12] + tempB + (tempD ^ (tempA & (tempC ^ tempD)));
        tempB = (tempB << ROUND2_SHIFT_D) | (tempB >>> (32 - ROUND2_SHIFT_D));
        tempB += tempC;

        // Third group: plain XOR of the three other variables; words go 5, 8, 11, 14, 1, stepping
        // by 3 modulo 16.
        tempA = 0xfffa3942 + words[5] + tempA + (tempD ^ tempC ^ tempB);
        tempA = (tempA << ROUND3_SHIFT_A) | (tempA >>> (32 - ROUND3_SHIFT_A));
        tempA += tempB;
        tempD = 0x8771f681 + words[8] + tempD + (tempC ^ tempB ^ tempA);
        tempD = (tempD << ROUND3_SHIFT_B) | (tempD >>> (32 - ROUND3_SHIFT_B));
        tempD += tempA;
        tempC = 0x6d9d6122 + words[11] + tempC + (tempB ^ tempA ^ tempD);
        tempC = (tempC << ROUND3_SHIFT_C) | (tempC >>> (32 - ROUND3_SHIFT_C));
        tempC += tempD;
        tempB = 0xfde5380c + words[14] + tempB + (tempA ^ tempD ^ tempC);
        tempB = (tempB << ROUND3_SHIFT_D) | (tempB >>> (32 - ROUND3_SHIFT_D));
        tempB += tempC;

        tempA = 0xa4beea44 + words[1] + tempA + (tempD ^ tempC ^ tempB);
        tempA = (tempA << ROUND3_SHIFT_A) | (tempA >>> (32 - ROUND3_SHIFT_A));
        tempA += tempB;
        tempD = 0x4bdecfa9 + words[4] + tempD + (tempC ^ tempB ^ tempA);
        tempD = (tempD << ROUND3_SHIFT_B) | (tempD >>> (32 - ROUND3_SHIFT_B));
        tempD += tempA;
        tempC = 0xf6bb4b60 + words[7] + tempC + (tempB ^ tempA ^ tempD);
        tempC = (tempC << ROUND3_SHIFT_C) | (tempC >>> (32 - ROUND3_SHIFT_C));
        tempC += tempD;
        tempB = 0xbebfbc70 + words[10] + tempB + (tempA ^ tempD ^ tempC);
        tempB = (tempB << ROUND3_SHIFT_D) | (tempB >>> (32 - ROUND3_SHIFT_D));
        tempB += tempC;

        tempA = 0x289b7ec6 + words[13] + tempA + (tempD ^ tempC ^ tempB);
        tempA = (tempA << ROUND3_SHIFT_A) | (tempA >>> (32 - ROUND3_SHIFT_A));
        tempA += tempB;
        tempD = 0xeaa127fa + words[0] + tempD + (tempC ^ tempB ^ tempA);
        tempD = (tempD << ROUND3_SHIFT_B) | (tempD >>> (32 - ROUND3_SHIFT_B));
        tempD += tempA;
        tempC = 0xd4ef3085 + words[3] + tempC + (tempB ^ tempA ^ tempD);
        tempC = (tempC << ROUND3_SHIFT_C) | (tempC >>> (32 - ROUND3_SHIFT_C));
        tempC += tempD;
        tempB = 0x04881d05 + words[6] + tempB + (tempA ^ tempD ^ tempC);
        tempB = (tempB << ROUND3_SHIFT_D) | (tempB >>> (32 - ROUND3_SHIFT_D));
        tempB += tempC;

        tempA = 0xd9d4d039 + words[9] + tempA + (tempD ^ tempC ^ tempB);
        tempA = (tempA << ROUND3_SHIFT_A) | (tempA >>> (32 - ROUND3_SHIFT_A));
        tempA += tempB;
        tempD = 0xe6db99e5 + words[12] + tempD + (tempC ^ tempB ^ tempA);
        tempD = (tempD << ROUND3_SHIFT_B) | (tempD >>> (32 - ROUND3_SHIFT_B));
        tempD += tempA;
        tempC = 0x1fa27cf8 + words[15] + tempC + (tempB ^ tempA ^ tempD);
        tempC = (tempC << ROUND3_SHIFT_C) | (tempC >>> (32 - ROUND3_SHIFT_C));
        tempC += tempD;
        tempB = 0xc4ac5665 + words[2] + tempB + (tempA ^ tempD ^ tempC);
        tempB = (tempB << ROUND3_SHIFT_D) | (tempB >>> (32 - ROUND3_SHIFT_D));
        tempB += tempC;

        // Fourth group: the function is c ^ (b | ~d); words go 0, 7, 14, 5, 12, stepping by 7
        // modulo 16.
        tempA = 0xf4292244 + words[0] + tempA + (tempC ^ (tempB | ~tempD));
        tempA = (tempA << ROUND4_SHIFT_A) | (tempA >>> (32 - ROUND4_SHIFT_A));
        tempA += tempB;
        tempD = 0x432aff97 + words[7] + tempD + (tempB ^ (tempA | ~tempC));
        tempD = (tempD << ROUND4_SHIFT_B) | (tempD >>> (32 - ROUND4_SHIFT_B));
        tempD += tempA;
        tempC = 0xab9423a7 + words[14] + tempC + (tempA ^ (tempD | ~tempB));
        tempC = (tempC << ROUND4_SHIFT_C) | (tempC >>> (32 - ROUND4_SHIFT_C));
        tempC += tempD;
        tempB = 0xfc93a039 + words[5] + tempB + (tempD ^ (tempC | ~tempA));
        tempB = (tempB << ROUND4_SHIFT_D) | (tempB >>> (32 - ROUND4_SHIFT_D));
        tempB += tempC;

        tempA = 0x655b59c3 + words[12] + tempA + (tempC ^ (tempB | ~tempD));
        tempA = (tempA << ROUND4_SHIFT_A) | (tempA >>> (32 - ROUND4_SHIFT_A));
        tempA += tempB;
        tempD = 0x8f0ccc92 + words[3] + tempD + (tempB ^ (tempA | ~tempC));
        tempD = (tempD << ROUND4_SHIFT_B) | (tempD >>> (32 - ROUND4_SHIFT_B));
        tempD += tempA;
        tempC = 0xffeff47d + words[10] + tempC + (tempA ^ (tempD | ~tempB));
        tempC = (tempC << ROUND4_SHIFT_C) | (tempC >>> (32 - ROUND4_SHIFT_C));
        tempC += tempD;
        tempB = 0x85845dd1 + words[1] + tempB + (tempD ^ (tempC | ~tempA));
        tempB = (tempB << ROUND4_SHIFT_D) | (tempB >>> (32 - ROUND4_SHIFT_D));
        tempB += tempC;

        tempA = 0x6fa87e4f + words[8] + tempA + (tempC ^ (tempB | ~tempD));
        tempA = (tempA << ROUND4_SHIFT_A) | (tempA >>> (32 - ROUND4_SHIFT_A));
        tempA += tempB;
        tempD = 0xfe2ce6e0 + words[15] + tempD + (tempB ^ (tempA | ~tempC));
        tempD = (tempD << ROUND4_SHIFT_B) | (tempD >>> (32 - ROUND4_SHIFT_B));
        tempD += tempA;
        tempC = 0xa3014314 + words[6] + tempC + (tempA ^ (tempD | ~tempB));
        tempC = (tempC << ROUND4_SHIFT_C) | (tempC >>> (32 - ROUND4_SHIFT_C));
        tempC += tempD;
        tempB = 0x4e0811a1 + words[13] + tempB + (tempD ^ (tempC | ~tempA));
        tempB = (tempB << ROUND4_SHIFT_D) | (tempB >>> (32 - ROUND4_SHIFT_D));
        tempB += tempC;

        tempA = 0xf7537e82 + words[4] + tempA + (tempC ^ (tempB | ~tempD));
        tempA = (tempA << ROUND4_SHIFT_A) | (tempA >>> (32 - ROUND4_SHIFT_A));
        tempA += tempB;
        tempD = 0xbd3af235 + words[11] + tempD + (tempB ^ (tempA | ~tempC));
        tempD = (tempD << ROUND4_SHIFT_B) | (tempD >>> (32 - ROUND4_SHIFT_B));
        tempD += tempA;
        tempC = 0x2ad7d2bb + words[2] + tempC + (tempA ^ (tempD | ~tempB));
        tempC = (tempC << ROUND4_SHIFT_C) | (tempC >>> (32 - ROUND4_SHIFT_C));
        tempC += tempD;
        tempB = 0xeb86d391 + words[9] + tempB + (tempD ^ (tempC | ~tempA));
        tempB = (tempB << ROUND4_SHIFT_D) | (tempB >>> (32 - ROUND4_SHIFT_D));
        tempB += tempC;

        // The block's result is added to the state rather than replacing it, with int overflow
        // wrapping modulo 2^32.
        stateA += tempA;
        stateB += tempB;
        stateC += tempC;
        stateD += tempD;
    }

    /**
     * Wipes the buffered input and the scratch words, then resets the count and state, so any
     * partly hashed message is lost.
     */
    @Override
    public void clearSensitiveData() {
        Zeroizer.wipeBytes(buffer);
        Zeroizer.wipeInts(words);
        this.reset();
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public String getAlg() {
        return "MD5";
    }

    /**
     * Gives the copy its own buffer and words arrays, so updating one object does not change the
     * other's pending bytes; the int state and the count are left as super.clone() produced them.
     */
    @Override
    public Object clone() {
        final Md5Digest copy = (Md5Digest) super.clone();
        copy.buffer = ArrayCopier.cloneBytes(buffer);
        copy.words = ArrayCopier.cloneInts(words);
        return copy;
    }

}
