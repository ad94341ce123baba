/*
 * Computes SHA-1 on top of BaseDigest. update passes bytes, the block size and buffer to the
 * inherited bufferInput, and processBlock compresses one 64-byte block into the five chaining
 * words stateA to stateE. resetState loads their starting constants, and digest appends the
 * padding and bit length, writes the words big-endian and resets.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SHA-1 digest (FIPS 180-4).
 */
public class Sha1Digest extends BaseDigest {
    /** X9.31 hash identifier of SHA-1. */
    public static final byte ALGORITHM_ID = 0x33;

    private static final int DIGEST_SIZE = 20;
    private static final int BLOCK_SIZE = 64;

    /**
     * The starting chaining values of SHA-1, loaded by resetState.
     */
    private static final int H0 = 0x67452301;
    private static final int H1 = 0xefcdab89;
    private static final int H2 = 0x98badcfe;
    private static final int H3 = 0x10325476;
    private static final int H4 = 0xc3d2e1f0;

    int stateA;
    int stateB;
    int stateC;
    int stateD;
    int stateE;

    /**
     * The 80-word message schedule is a reused field, so it is not allocated per block;
     * clearSensitiveData wipes it.
     */
    private int[] schedule = new int[80];
    private byte[] buffer = new byte[BLOCK_SIZE];

    public Sha1Digest(CryptoContext module) {
        super(module);
    }

    @Override
    public int getDigestSize() {
        return DIGEST_SIZE;
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public byte getAlgorithmId() {
        return ALGORITHM_ID;
    }

    @Override
    protected void resetState() {
        stateA = H0;
        stateB = H1;
        stateC = H2;
        stateD = H3;
        stateE = H4;
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        bufferInput(input, offset, length, BLOCK_SIZE - 1, BLOCK_SIZE, buffer);
    }

    @Override
    public int digest(byte[] output, int offset) {
        // 0x80, zeros, then the 64-bit message length in bits; a second block is needed when
        // fewer than 9 bytes of the current one are free.
        int padLength = BLOCK_SIZE - (bufferLength & (BLOCK_SIZE - 1));
        // Example: with 56 bytes buffered padLength is 8, too few for 0x80 and the length, so 72
        // bytes are padded over two blocks; with 55 it is 9 and fits, and with 0 it is a whole
        // block.
        if (padLength <= 8) {
            padLength += BLOCK_SIZE;
        }
        byte[] pad = new byte[padLength];
        pad[0] = (byte) 0x80;
        byteCount[1] += bufferLength;
        // An unsigned sum smaller than the amount added means the low count wrapped, so one is
        // carried into byteCount[0].
        if (Long.compareUnsigned(byteCount[1], bufferLength) < 0) {
            ++byteCount[0];
        }
        // Bytes are turned into bits, and the loop writes them big-endian into the last 8 pad
        // bytes.
        long bits = byteCount[1] << 3;
        for (int i = 1; i <= 8; i++) {
            pad[padLength - i] = (byte) bits;
            bits >>>= 8;
        }
        // (bufferLength mod 64) + padLength is 64 or 128, so the pad ends exactly on a block
        // boundary.
        update(pad, 0, padLength);
        writeDigest(output, offset);
        // Resets after writing, so the instance is ready for a new message.
        reset();
        return DIGEST_SIZE;
    }

    @Override
    void processBlock(byte[] input, int offset) {
        int[] w = schedule;
        // Reads big-endian words; the first byte needs no mask, since the shift by 24 pushes its
        // sign extension out.
        for (int i = 0; i < 16; i++, offset += 4) {
            w[i] = (input[offset] << 24) | ((input[offset + 1] & 0xff) << 16)
                | ((input[offset + 2] & 0xff) << 8) | (input[offset + 3] & 0xff);
        }
        // Each later word is the XOR of four earlier words, rotated left by 1.
        for (int i = 16; i < 80; i++) {
            int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (x << 1) | (x >>> 31);
        }
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;
        // Four rounds of 20 steps use the choice, parity, majority and parity functions, each with
        // its own constant.
        for (int i = 0; i < 80; i++) {
            int f;
            int k;
            if (i < 20) {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            } else if (i < 40) {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            } else if (i < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            } else {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }
            // rotl(a, 5) + f + e + k + w[i]; int overflow gives the addition modulo 2^32 that the
            // digest needs.
            int t = ((a << 5) | (a >>> 27)) + f + e + k + w[i];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = t;
        }
        // Feed-forward: the block's result is added to the chaining value.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;
    }

    /**
     * Writes the current chaining value, 20 bytes big-endian, without finishing the message.
     */
    void writeDigest(byte[] output, int offset) {
        // Adds no padding; digest calls it only after padding the message.
        int[] words = {stateA, stateB, stateC, stateD, stateE};
        for (int i = 0; i < words.length; i++) {
            ByteUtil.writeInt(words[i], output, offset + 4 * i);
        }
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clearBytes(buffer);
        SensitiveDataClearer.clearInts(schedule);
        // buffer and schedule are wiped before the chaining words are reset.
        reset();
    }

    @Override
    public String getAlg() {
        return "SHA1";
    }

    @Override
    public Object clone() {
        Sha1Digest copy = (Sha1Digest) super.clone();
        // The copy gets its own buffer and schedule, so the two digests can go on separately.
        copy.buffer = Cloner.cloneBytes(buffer);
        copy.schedule = Cloner.cloneInts(schedule);
        return copy;
    }
}
