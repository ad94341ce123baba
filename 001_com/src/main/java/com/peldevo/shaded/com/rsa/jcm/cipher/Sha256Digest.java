/*
 * Computes SHA-256 on top of BaseDigest. update hands input to the inherited processInput with a
 * 64-byte block size, and processBlock compresses one 64-byte block into the eight state words.
 * digest pads the message, appends its bit length, writes the state big-endian and resets. reset2
 * loads the starting state and clears omitLength, which makes writeDigest stop after 28 bytes;
 * buffer and schedule are per-instance scratch arrays that clearSensitiveData wipes and clone
 * duplicates.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class Sha256Digest extends BaseDigest implements Digest {
    public static final byte ALGORITHM_ID = 52;
    /**
     * The eight hash state words, in output order; there is no stateC, and processBlock maps
     * stateA through stateI onto its working variables ta through ti.
     */
    int stateA;
    int stateB;
    int stateD;
    int stateE;
    int stateF;
    int stateG;
    int stateH;
    int stateI;
    /**
     * Starting state loaded by reset2: the standard SHA-256 initial words, written as signed ints.
     */
    private static final int INITIAL_HASH_0 = 1779033703;
    private static final int INITIAL_HASH_1 = -1150833019;
    private static final int INITIAL_HASH_2 = 1013904242;
    private static final int INITIAL_HASH_3 = -1521486534;
    private static final int INITIAL_HASH_4 = 1359893119;
    private static final int INITIAL_HASH_5 = -1694144372;
    private static final int INITIAL_HASH_6 = 528734635;
    private static final int INITIAL_HASH_7 = 1541459225;
    // When set, the last state word is not written to the output.
    boolean omitLength;
    private static final int DIGEST_SIZE = 32;
    private static final int BLOCK_SIZE = 64;
    private static final int LENGTH_FIELD_SIZE = 8;
    private static final int ROUND_COUNT = 64;
    private static final int WORD_BUFFER_SIZE = 64;
    private static final int BYTE_BUFFER_SIZE = 64;
    /**
     * Message schedule: entries 0-15 hold the block's words and entries 16-63 are expanded from
     * them in processBlock.
     */
    private int[] schedule = new int[WORD_BUFFER_SIZE];
    /**
     * Partial-block buffer, one 64-byte block, handed to processInput.
     */
    private byte[] buffer = new byte[BYTE_BUFFER_SIZE];
    /**
     * One constant for each of the 64 rounds, added together with the matching schedule word.
     */
    private static final int[] ROUND_CONSTANTS = {1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};

    public Sha256Digest(CryptoContext2 cryptoContext2) {
        super(cryptoContext2);
    }

    @Override
    public int getDigestSize() {
        return DIGEST_SIZE;
    }

    /**
     * Restores the starting state and clears omitLength; the length counters and buffer are left
     * as they are.
     */
    @Override
    protected void reset2() {
        this.stateA = INITIAL_HASH_0;
        this.stateB = INITIAL_HASH_1;
        this.stateD = INITIAL_HASH_2;
        this.stateE = INITIAL_HASH_3;
        this.stateF = INITIAL_HASH_4;
        this.stateG = INITIAL_HASH_5;
        this.stateH = INITIAL_HASH_6;
        this.stateI = INITIAL_HASH_7;
        this.omitLength = false;
    }

    /**
     * 63 is the mask for a position within a 64-byte block, matching the & 63 in digest.
     */
    @Override
    public void update(byte[] data, int offset, int length) {
        processInput(data, offset, length, BLOCK_SIZE - 1, BLOCK_SIZE, this.buffer);
    }

    /**
     * Appends one 0x80 byte, zeros and the 8-byte bit length so the hashed bytes fill whole
     * 64-byte blocks. It feeds this padding through update, writes the state at offset and resets.
     * The caller's array needs 32 free bytes from offset.
     */
    @Override
    public int digest(byte[] digest, int offset) {
        // 144 bytes exceeds the largest padding, which is 72 bytes.
        byte[] writeBuffer = new byte[144];
        // Room left in the current block. Example: 55 pending bytes give 9, just enough for 0x80
        // plus the length; 56 give 8, too small, so a second block is added for 72; 0 give a full
        // 64-byte padding block.
        int blockSize = BLOCK_SIZE - (this.pendingBytes & 63);
        if (blockSize <= LENGTH_FIELD_SIZE) {
            blockSize += BLOCK_SIZE;
        }
        // Byte.MIN_VALUE has the bit pattern 0x80, the single 1 bit that ends the message.
        writeBuffer[0] = Byte.MIN_VALUE;
        for (int x = 1; x < blockSize - 7; x++) {
            writeBuffer[x] = 0;
        }
        // Folds pendingBytes into the two-long byte count, with totalLength[1] as the low part. A
        // sum smaller than the amount added is treated as a wrap and carries one into
        // totalLength[0].
        long[] counts = this.totalLength;
        counts[1] = counts[1] + this.pendingBytes;
        if (this.totalLength[1] < this.pendingBytes) {
            long[] carryCounts = this.totalLength;
            carryCounts[0] = carryCounts[0] + 1;
        }
        // Message length in bits, big-endian
        int[] lengthWords = {(int) ((this.totalLength[0] << 3) | (this.totalLength[1] >>> 29)), (int) (this.totalLength[1] << 3)};
        // The length is captured before the padding goes through update, so padding bytes are
        // never counted. Example: 100 bytes hashed gives lengthWords {0, 800}, written as 00 00 00
        // 00 00 00 03 20.
        writeBuffer[blockSize - 8] = (byte) (lengthWords[0] >>> 24);
        writeBuffer[blockSize - 7] = (byte) (lengthWords[0] >>> 16);
        writeBuffer[blockSize - 6] = (byte) (lengthWords[0] >>> 8);
        writeBuffer[blockSize - 5] = (byte) lengthWords[0];
        writeBuffer[blockSize - 4] = (byte) (lengthWords[1] >>> 24);
        writeBuffer[blockSize - 3] = (byte) (lengthWords[1] >>> 16);
        writeBuffer[blockSize - 2] = (byte) (lengthWords[1] >>> 8);
        writeBuffer[blockSize - 1] = (byte) lengthWords[1];
        // Because blockSize was chosen above, this completes the final block exactly, so the state
        // is final before writeDigest reads it.
        update(writeBuffer, 0, blockSize);
        writeDigest(digest, offset);
        // Resetting after the write lets the instance start a new message with no leftover state.
        reset();
        return getDigestSize();
    }

    /**
     * Compresses the 64 bytes at block[offset] into the state. It loads 16 big-endian words,
     * expands the schedule to 64, runs 64 rounds on local copies and adds the results back into
     * the state words.
     */
    @Override
    void processBlock(byte[] block, int offset) {
        int[] words = this.schedule;
        int x = 0;
        int offset2 = offset;
        // Packs four bytes per word, most significant first; the offset2 to offset5 chain only
        // steps through them one at a time.
        while (x < 16) {
            int offset3 = offset2 + 1;
            int offset4 = offset3 + 1;
            int value = ((block[offset2] & 255) << 24) | ((block[offset3] & 255) << 16);
            offset2 = offset4 + 1;
            int offset5 = offset2 + 1;
            words[x] = value | ((block[offset4] & 255) << 8) | (block[offset2] & 255);
            x++;
            offset2 = offset5;
        }
        // Each new word is w[t] + w[t+9] + sigma1(w[t+14]) + sigma0(w[t+1]). Left shifts by 15 and
        // 13, paired with unsigned right shifts, are right rotations by 17 and 19; sigma0 rotates
        // right by 7 and 18 and shifts by 3.
        for (int curRound = 0; curRound < 48; curRound++) {
            int temp = this.schedule[curRound + 14];
            int temp2 = this.schedule[curRound + 1];
            this.schedule[curRound + 16] = this.schedule[curRound] + this.schedule[curRound + 9] + (((temp << 15) | (temp >>> 17)) ^ (((temp << 13) | (temp >>> 19)) ^ (temp >>> 10))) + (((temp2 << 25) | (temp2 >>> 7)) ^ (((temp2 << 14) | (temp2 >>> 18)) ^ (temp2 >>> 3)));
        }
        int ta = this.stateA;
        int tb = this.stateB;
        int td = this.stateD;
        int te = this.stateE;
        int tf = this.stateF;
        int tg = this.stateG;
        int th = this.stateH;
        int ti = this.stateI;
        // Holds b XOR c for the majority step. Each round's a XOR b becomes the next round's b XOR
        // c, so only this first value is computed from the state.
        int tb_xor_td = tb ^ td;
        int curRound2 = 0;
        // Eight rounds per iteration, rotating the working variables in place
        while (curRound2 < ROUND_COUNT) {
            // Left rotations by 26, 21 and 7 equal right rotations by 6, 11 and 25, and (e & (f ^
            // g)) ^ g takes f where e is 1 and g where e is 0. The eight variables are not shifted
            // each round; each new a and e gets a fresh name, and the roles return to ta through
            // ti after eight rounds.
            int t1 = ti + ((((tf << 26) | (tf >>> 6)) ^ ((tf << 21) | (tf >>> 11)) ^ ((tf << 7) | (tf >>> 25))) + ((tf & (tg ^ th)) ^ th) + ROUND_CONSTANTS[curRound2] + this.schedule[curRound2]);
            int curRound3 = curRound2 + 1;
            // The new e is d plus this round's first total.
            int t2 = te + t1;
            int ta_xor_tb = ta ^ tb;
            // The new a adds the right rotations of a by 2, 13 and 22, plus the majority of a, b
            // and c computed as b ^ ((a ^ b) & (b ^ c)).
            int t1_plus_t2 = t1 + ((((ta << 30) | (ta >>> 2)) ^ ((ta << 19) | (ta >>> 13)) ^ ((ta << 10) | (ta >>> 22))) + (tb ^ (ta_xor_tb & tb_xor_td)));
            int t3 = th + ((((t2 << 26) | (t2 >>> 6)) ^ ((t2 << 21) | (t2 >>> 11)) ^ ((t2 << 7) | (t2 >>> 25))) + ((t2 & (tf ^ tg)) ^ tg) + ROUND_CONSTANTS[curRound3] + this.schedule[curRound3]);
            curRound2 = curRound3 + 1;
            int t4 = td + t3;
            int t5 = t1_plus_t2 ^ ta;
            int t3_plus_t1_plus_t25 = t3 + ((((t1_plus_t2 << 30) | (t1_plus_t2 >>> 2)) ^ ((t1_plus_t2 << 19) | (t1_plus_t2 >>> 13)) ^ ((t1_plus_t2 << 10) | (t1_plus_t2 >>> 22))) + (ta ^ (t5 & ta_xor_tb)));
            int t6 = tg + ((((t4 << 26) | (t4 >>> 6)) ^ ((t4 << 21) | (t4 >>> 11)) ^ ((t4 << 7) | (t4 >>> 25))) + ((t4 & (t2 ^ tf)) ^ tf) + ROUND_CONSTANTS[curRound2] + this.schedule[curRound2]);
            int curRound4 = curRound2 + 1;
            int t7 = tb + t6;
            int t8 = t3_plus_t1_plus_t25 ^ t1_plus_t2;
            int t6_plus_t3_plus_t1_plus_t25 = t6 + ((((t3_plus_t1_plus_t25 << 30) | (t3_plus_t1_plus_t25 >>> 2)) ^ ((t3_plus_t1_plus_t25 << 19) | (t3_plus_t1_plus_t25 >>> 13)) ^ ((t3_plus_t1_plus_t25 << 10) | (t3_plus_t1_plus_t25 >>> 22))) + (t1_plus_t2 ^ (t8 & t5)));
            int t9 = tf + ((((t7 << 26) | (t7 >>> 6)) ^ ((t7 << 21) | (t7 >>> 11)) ^ ((t7 << 7) | (t7 >>> 25))) + ((t7 & (t4 ^ t2)) ^ t2) + ROUND_CONSTANTS[curRound4] + this.schedule[curRound4]);
            curRound2 = curRound4 + 1;
            int t10 = ta + t9;
            int t11 = t6_plus_t3_plus_t1_plus_t25 ^ t3_plus_t1_plus_t25;
            int t9_plus_t6_plus_t3_plus_t1_plus_t25 = t9 + ((((t6_plus_t3_plus_t1_plus_t25 << 30) | (t6_plus_t3_plus_t1_plus_t25 >>> 2)) ^ ((t6_plus_t3_plus_t1_plus_t25 << 19) | (t6_plus_t3_plus_t1_plus_t25 >>> 13)) ^ ((t6_plus_t3_plus_t1_plus_t25 << 10) | (t6_plus_t3_plus_t1_plus_t25 >>> 22))) + (t3_plus_t1_plus_t25 ^ (t11 & t8)));
            int t12 = t2 + ((((t10 << 26) | (t10 >>> 6)) ^ ((t10 << 21) | (t10 >>> 11)) ^ ((t10 << 7) | (t10 >>> 25))) + ((t10 & (t7 ^ t4)) ^ t4) + ROUND_CONSTANTS[curRound2] + this.schedule[curRound2]);
            int curRound5 = curRound2 + 1;
            ti = t1_plus_t2 + t12;
            int t13 = t9_plus_t6_plus_t3_plus_t1_plus_t25 ^ t6_plus_t3_plus_t1_plus_t25;
            te = t12 + ((((t9_plus_t6_plus_t3_plus_t1_plus_t25 << 30) | (t9_plus_t6_plus_t3_plus_t1_plus_t25 >>> 2)) ^ ((t9_plus_t6_plus_t3_plus_t1_plus_t25 << 19) | (t9_plus_t6_plus_t3_plus_t1_plus_t25 >>> 13)) ^ ((t9_plus_t6_plus_t3_plus_t1_plus_t25 << 10) | (t9_plus_t6_plus_t3_plus_t1_plus_t25 >>> 22))) + (t6_plus_t3_plus_t1_plus_t25 ^ (t13 & t11)));
            int t14 = t4 + ((((ti << 26) | (ti >>> 6)) ^ ((ti << 21) | (ti >>> 11)) ^ ((ti << 7) | (ti >>> 25))) + ((ti & (t10 ^ t7)) ^ t7) + ROUND_CONSTANTS[curRound5] + this.schedule[curRound5]);
            int curRound6 = curRound5 + 1;
            th = t3_plus_t1_plus_t25 + t14;
            int t15 = te ^ t9_plus_t6_plus_t3_plus_t1_plus_t25;
            td = t14 + ((((te << 30) | (te >>> 2)) ^ ((te << 19) | (te >>> 13)) ^ ((te << 10) | (te >>> 22))) + (t9_plus_t6_plus_t3_plus_t1_plus_t25 ^ (t15 & t13)));
            int t16 = t7 + ((((th << 26) | (th >>> 6)) ^ ((th << 21) | (th >>> 11)) ^ ((th << 7) | (th >>> 25))) + ((th & (ti ^ t10)) ^ t10) + ROUND_CONSTANTS[curRound6] + this.schedule[curRound6]);
            curRound2 = curRound6 + 1;
            tg = t6_plus_t3_plus_t1_plus_t25 + t16;
            int t17 = td ^ te;
            tb = t16 + ((((td << 30) | (td >>> 2)) ^ ((td << 19) | (td >>> 13)) ^ ((td << 10) | (td >>> 22))) + (te ^ (t17 & t15)));
            int t18 = t10 + ((((tg << 26) | (tg >>> 6)) ^ ((tg << 21) | (tg >>> 11)) ^ ((tg << 7) | (tg >>> 25))) + ((tg & (th ^ ti)) ^ ti) + ROUND_CONSTANTS[curRound2] + this.schedule[curRound2]);
            int curRound7 = curRound2 + 1;
            tf = t9_plus_t6_plus_t3_plus_t1_plus_t25 + t18;
            // Recomputed from the new b and c for the next iteration.
            int tb_xor_td2 = tb ^ td;
            tb_xor_td = tb_xor_td2;
            ta = t18 + ((((tb << 30) | (tb >>> 2)) ^ ((tb << 19) | (tb >>> 13)) ^ ((tb << 10) | (tb >>> 22))) + (td ^ (tb_xor_td2 & t17)));
            curRound2 = curRound7;
        }
        // Adding the block result to the prior state chains the blocks together; int wrap-around
        // gives addition mod 2^32.
        this.stateA += ta;
        this.stateB += tb;
        this.stateD += td;
        this.stateE += te;
        this.stateF += tf;
        this.stateG += tg;
        this.stateH += th;
        this.stateI += ti;
    }

    /**
     * Writes the state words as big-endian 4-byte groups into buffer from offset onward.
     */
    void writeDigest(byte[] buffer, int offset) {
        buffer[offset + 0] = (byte) (this.stateA >>> 24);
        buffer[offset + 1] = (byte) (this.stateA >>> 16);
        buffer[offset + 2] = (byte) (this.stateA >>> 8);
        buffer[offset + 3] = (byte) this.stateA;
        buffer[offset + 4] = (byte) (this.stateB >>> 24);
        buffer[offset + 5] = (byte) (this.stateB >>> 16);
        buffer[offset + 6] = (byte) (this.stateB >>> 8);
        buffer[offset + 7] = (byte) this.stateB;
        buffer[offset + 8] = (byte) (this.stateD >>> 24);
        buffer[offset + 9] = (byte) (this.stateD >>> 16);
        buffer[offset + 10] = (byte) (this.stateD >>> 8);
        buffer[offset + 11] = (byte) this.stateD;
        buffer[offset + 12] = (byte) (this.stateE >>> 24);
        buffer[offset + 13] = (byte) (this.stateE >>> 16);
        buffer[offset + 14] = (byte) (this.stateE >>> 8);
        buffer[offset + 15] = (byte) this.stateE;
        buffer[offset + 16] = (byte) (this.stateF >>> 24);
        buffer[offset + 17] = (byte) (this.stateF >>> 16);
        buffer[offset + 18] = (byte) (this.stateF >>> 8);
        buffer[offset + 19] = (byte) this.stateF;
        buffer[offset + 20] = (byte) (this.stateG >>> 24);
        buffer[offset + 21] = (byte) (this.stateG >>> 16);
        buffer[offset + 22] = (byte) (this.stateG >>> 8);
        buffer[offset + 23] = (byte) this.stateG;
        buffer[offset + 24] = (byte) (this.stateH >>> 24);
        buffer[offset + 25] = (byte) (this.stateH >>> 16);
        buffer[offset + 26] = (byte) (this.stateH >>> 8);
        buffer[offset + 27] = (byte) this.stateH;
        // With omitLength set, only bytes offset through offset+27 are written.
        if (this.omitLength) {
            return;
        }
        buffer[offset + 28] = (byte) (this.stateI >>> 24);
        buffer[offset + 29] = (byte) (this.stateI >>> 16);
        buffer[offset + 30] = (byte) (this.stateI >>> 8);
        buffer[offset + 31] = (byte) this.stateI;
    }

    /**
     * Wipes the partial-block buffer and the schedule, then returns the state words to their
     * starting values.
     */
    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clearBytes(this.buffer);
        SensitiveDataClearer.clearInts(this.schedule);
        reset2();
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
    public String getAlg() {
        return "SHA256";
    }

    @Override
    public Object clone() {
        // Gives the copy arrays from Cloner in place of this object's buffer and schedule, so
        // later updates to one do not reach the other.
        Sha256Digest copy = (Sha256Digest) super.clone();
        copy.buffer = Cloner.cloneBytes(this.buffer);
        copy.schedule = Cloner.cloneInts(this.schedule);
        return copy;
    }
}
