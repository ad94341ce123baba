package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SHA512 Digest class.
 * 
 */
public class DigestBase extends BaseDigest implements IdentifiedDigest {
    /** Identifier of the SHA512 digest. */
    public static final byte DIGEST_ID = 53;

    /**
     * Working hash state, eight 64 bit words.
     */
    long stateA;
    long stateB;
    long stateD;
    long stateE;
    long stateF;
    long stateG;
    long stateH;
    long stateI;

    /**
     * SHA512 initial hash values, loaded into the state on reset.
     */
    private static final long INIT_A = 7640891576956012808L;
    private static final long INIT_B = -4942790177534073029L;
    private static final long INIT_D = 4354685564936845355L;
    private static final long INIT_E = -6534734903238641935L;
    private static final long INIT_F = 5840696475078001361L;
    private static final long INIT_G = -7276294671716946913L;
    private static final long INIT_H = 2270897969802886507L;
    private static final long INIT_I = 6620516959819538809L;
    /**
     * Internal length of digest. Since this is the SHA512 digest, this will be 64. Named after the length of the
     * digest in bytes
     */
    private static final int DIGEST_LENGTH = 64;
    /**
     * Block size of digests based off of sha512. This is equal to 128 bytes.
     */
    protected static final int BLOCK_LENGTH = DIGEST_LENGTH * 2;

    /**
     * Number of schedule words read directly from the input block.
     */
    private static final int INITIAL_WORDS = (BLOCK_LENGTH >> 3);

    /**
     * Number of rounds performed by the Sha block.
     */
    private static final int ROUNDS = 80;

    /**
     * The size of the schedule, or number of unique 64 bit (and 8 byte) words of a block. Is equal
     * to the number of rounds of factor operations in the process block. They range from 0 to 79.
     * This is broken down into two sections, the first 16 which are the initial words from the input,
     * and the next 64 which are derived from the formula defined in the FIPS.
     */

    private static final int SCHEDULE_SIZE = ROUNDS;

    /**
     * round limit.
     */
    private static final int ROUND_LIMIT = ROUNDS;

    /**
     * The current sched.
     */
    private long[] schedule = new long[SCHEDULE_SIZE];
    /**
     * Input bytes collected before a block is processed.
     */
    private byte[] buffer = new byte[BLOCK_LENGTH];

    /**
     * Round constants, one 64 bit value per round.
     */
    private static final long[] ROUND_CONSTANTS = {
                                                   4794697086780616226L, 8158064640168781261L, -5349999486874862801L,
                                                   -1606136188198331460L, 4131703408338449720L, 6480981068601479193L,
                                                   -7908458776815382629L, -6116909921290321640L, -2880145864133508542L,
                                                   1334009975649890238L, 2608012711638119052L, 6128411473006802146L,
                                                   8268148722764581231L, -9160688886553864527L, -7215885187991268811L,
                                                   -4495734319001033068L, -1973867731355612462L, -1171420211273849373L,
                                                   1135362057144423861L, 2597628984639134821L, 3308224258029322869L,
                                                   5365058923640841347L, 6679025012923562964L, 8573033837759648693L,
                                                   -7476448914759557205L, -6327057829258317296L, -5763719355590565569L,
                                                   -4658551843659510044L, -4116276920077217854L, -3051310485924567259L,
                                                   489312712824947311L, 1452737877330783856L, 2861767655752347644L,
                                                   3322285676063803686L, 5560940570517711597L, 5996557281743188959L,
                                                   7280758554555802590L, 8532644243296465576L, -9096487096722542874L,
                                                   -7894198246740708037L, -6719396339535248540L, -6333637450476146687L,
                                                   -4446306890439682159L, -4076793802049405392L, -3345356375505022440L,
                                                   -2983346525034927856L, -860691631967231958L, 1182934255886127544L,
                                                   1847814050463011016L, 2177327727835720531L, 2830643537854262169L,
                                                   3796741975233480872L, 4115178125766777443L, 5681478168544905931L,
                                                   6601373596472566643L, 7507060721942968483L, 8399075790359081724L,
                                                   8693463985226723168L, -8878714635349349518L, -8302665154208450068L,
                                                   -8016688836872298968L, -6606660893046293015L, -4685533653050689259L,
                                                   -4147400797238176981L, -3880063495543823972L, -3348786107499101689L,
                                                   -1523767162380948706L, -757361751448694408L, 500013540394364858L,
                                                   748580250866718886L, 1242879168328830382L, 1977374033974150939L,
                                                   2944078676154940804L, 3659926193048069267L, 4368137639120453308L,
                                                   4836135668995329356L, 5532061633213252278L, 6448918945643986474L,
                                                   6902733635092675308L, 7801388544844847127L
    };

    public DigestBase(CryptoContext keyData) {
        super(keyData);
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public byte getDigestId() {
        return DIGEST_ID;
    }

    @Override
    protected void resetState() {
        stateA = INIT_A;
        stateB = INIT_B;
        stateD = INIT_D;
        stateE = INIT_E;
        stateF = INIT_F;
        stateG = INIT_G;
        stateH = INIT_H;
        stateI = INIT_I;
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        bufferInput(input, offset, length, BLOCK_LENGTH - 1, BLOCK_LENGTH, buffer);
    }

    @Override
    public int digest(byte[] output, int offset) {

        /*
         * Padding: a 0x80 byte, zeros, then the 128 bit message length
         * in bits. A second block is used when fewer than 17 bytes remain.
         */
        long[] temp = new long[2];
        // Sized for the worst case: when only 16 bytes of the block are free, the padding spills
        // into a second block, so 16 + 128 = 144 bytes.
        byte[] hbuf = new byte[BLOCK_LENGTH + 16];
        // Masking with 127 equals modulo 128 only because BLOCK_LENGTH is a power of two. Example:
        // 100 buffered bytes give 28 bytes of padding (0x80, 11 zeros, 16 length bytes).
        int emptySpace = BLOCK_LENGTH - (bufferLength & (BLOCK_LENGTH - 1));

        // The 0x80 byte plus the 16 length bytes need at least 17 free bytes. Example: 120
        // buffered bytes leave 8, so 136 padding bytes are used and two blocks get processed.
        if (emptySpace <= 16) {
            emptySpace += BLOCK_LENGTH;
        }

        // The end marker is a single 1 bit right after the message, so it goes first.
        hbuf[0] = (byte) 0x80;
        for (int j = 1; j < (emptySpace - 15); ++j) {
            hbuf[j] = (byte) 0;
        }

        /*
         * Add the buffered byte count to the 128 bit total.
         */
        byteCount[1] += bufferLength;
        if (byteCount[1] < bufferLength) {
            ++byteCount[0]; // carry into the high word
        }

        // Multiplying the 128 bit byte count by 8 moves the top 3 bits of the low word into the
        // high word. Example: a low word of 2^61 bytes gives temp[1] = 0 and adds 1 to temp[0].
        temp[0] = (byteCount[0] << 3) | (byteCount[1] >>> 61); // high 64 bits of the bit length
        temp[1] = (byteCount[1] << 3); // low 64 bits of the bit length
        // The bit length fills the last 16 bytes of the padding, most significant byte first.
        hbuf[emptySpace - 16] = (byte) (temp[0] >>> 56);
        hbuf[emptySpace - 15] = (byte) (temp[0] >>> 48);
        hbuf[emptySpace - 14] = (byte) (temp[0] >>> 40);
        hbuf[emptySpace - 13] = (byte) (temp[0] >>> 32);
        hbuf[emptySpace - 12] = (byte) (temp[0] >>> 24);
        hbuf[emptySpace - 11] = (byte) (temp[0] >>> 16);
        hbuf[emptySpace - 10] = (byte) (temp[0] >>> 8);
        hbuf[emptySpace - 9] = (byte) (temp[0]);
        hbuf[emptySpace - 8] = (byte) (temp[1] >>> 56);
        hbuf[emptySpace - 7] = (byte) (temp[1] >>> 48);
        hbuf[emptySpace - 6] = (byte) (temp[1] >>> 40);
        hbuf[emptySpace - 5] = (byte) (temp[1] >>> 32);
        hbuf[emptySpace - 4] = (byte) (temp[1] >>> 24);
        hbuf[emptySpace - 3] = (byte) (temp[1] >>> 16);
        hbuf[emptySpace - 2] = (byte) (temp[1] >>> 8);
        hbuf[emptySpace - 1] = (byte) (temp[1]);
        // The padding goes through the normal input path, so the padded message ends on a block
        // boundary and the final blocks are processed before the state is written.
        update(hbuf, 0, emptySpace);

        writeDigest(output, offset);
        // The instance is reset, so a second call to digest does not return the same value.
        reset();
        return getDigestSize();
    }

    /**
     * Lowercase sigma 1 function of SHA512, used to expand the message
     * schedule.
     * 
     * @param x
     *            schedule word
     * @return the lowercase sigma 1 of <code>x</code>
     */
    private static long smallSigma1(long x) {

        // Rotate right 19, rotate right 61, shift right 6; each rotate pair of shift amounts must
        // add up to 64.
        return ((x >>> 19) | (x << 45)) ^ ((x >>> 61) | (x << 3)) ^ (x >>> 6);
    }

    /**
     * Lowercase sigma 0 function of SHA512, used to expand the message
     * schedule.
     * 
     * @param x
     *            schedule word
     * @return the lowercase sigma 0 of <code>x</code>
     */
    private static long smallSigma0(long x) {
        // Rotate right 1, rotate right 8, shift right 7.
        return ((x >>> 1) | (x << 63)) ^ ((x >>> 8) | (x << 56)) ^ (x >>> 7);
    }

    @Override
    void processBlock(byte[] input, int offset) {

        /*
         * Initial 16 words of the schedule are taken directly from the
         * 128-byte block.
         */
        for (int i = 0; i < INITIAL_WORDS; i++) {
            // Each 64 bit word is read as two big-endian 32 bit halves. The top byte needs no 0xFF
            // mask because the shift by 24 pushes its sign extension out of the int. Each pass
            // consumes 8 bytes, so 128 bytes must be available from offset.
            int i0 = (input[offset + 3] & 0xFF) | ((input[offset + 2] & 0xFF) << 8)
                     | ((input[offset + 1] & 0xFF) << 16) | (input[offset] << 24);
            offset += 4;
            int i1 = (input[offset + 3] & 0xFF) | ((input[offset + 2] & 0xFF) << 8)
                     | ((input[offset + 1] & 0xFF) << 16) | (input[offset] << 24);
            offset += 4;
            // Without the mask, sign extension of a negative i1 would overwrite the high half
            // taken from i0.
            schedule[i] = ((long) i0 << 32) | (i1 & 0xFFFFFFFFL);
        }

        /*
         * Next 64 words of the schedule are derived from the earlier ones.
         */
        for (int i = INITIAL_WORDS; i < SCHEDULE_SIZE; i++) {
            // i starts at 16, so i - 16 is never negative.
            schedule[i] = smallSigma1(schedule[i - 2])
                          + schedule[i - 7]
                          + smallSigma0(schedule[i - 15])
                          + schedule[i - 16];
        }

        // The eight state fields map in order to a..h; there is no stateC, so stateD feeds c and
        // stateI feeds h. Writing them back must keep the same mapping.
        long a = stateA;
        long b = stateB;
        long c = stateD;
        long d = stateE;
        long ee = stateF;
        long f = stateG;
        long g = stateH;
        long h = stateI;

        // b ^ c, reused by the majority function of the next round
        long cachedFactor = b ^ c;

        /*
         * SHA-512 rounds, two per iteration. Each round computes new
         * values for 'a' and 'ee' and shifts the other words along.
         */

        for (int j = 0; j < ROUND_LIMIT; j++) {

            // Big sigma 1 of ee (rotations 14, 18, 41) plus the choose function. Since & binds
            // tighter than ^, ee & (f ^ g) ^ g picks f where ee has a 1 bit and g where it has a 0
            // bit.
            long t = h + ((((ee >>> 14) | (ee << 50)) ^ ((ee >>> 18) | (ee << 46)) ^ ((ee >>> 41) | (ee << 23)))
                          + (ee & (f ^ g) ^ g) + ROUND_CONSTANTS[j] + schedule[j]);
            // Big sigma 0 of a (rotations 28, 34, 39) plus the majority function, computed as b ^
            // ((a ^ b) & (b ^ c)) using the cached b ^ c.
            long aNew = ((((a >>> 28) | (a << 36)) ^ ((a >>> 34) | (a << 30)) ^ ((a >>> 39) | (a << 25)))
                         + (b ^ (a ^ b) & cachedFactor)) + t;
            h = g;
            g = f;
            f = ee;
            ee = d + t;
            d = c;
            c = b;
            b = a;
            a = aNew;
            // Recomputed after the shift, so the next round's majority sees the new b and c.
            cachedFactor = b ^ c;
            // The second round of each iteration uses this incremented j. ROUND_LIMIT must stay
            // even, or the last iteration would index past 79.
            j++;
            t = h + ((((ee >>> 14) | (ee << 50)) ^ ((ee >>> 18) | (ee << 46)) ^ ((ee >>> 41) | (ee << 23)))
                     + (ee & (f ^ g) ^ g) + ROUND_CONSTANTS[j] + schedule[j]);
            aNew = ((((a >>> 28) | (a << 36)) ^ ((a >>> 34) | (a << 30)) ^ ((a >>> 39) | (a << 25)))
                    + (b ^ (a ^ b) & cachedFactor)) + t;
            h = g;
            g = f;
            f = ee;
            ee = d + t;
            d = c;
            c = b;
            b = a;
            a = aNew;
            cachedFactor = b ^ c;
        }

        /*
         * The hash values are now added to the values from the previous
         * hash block.
         */
        stateA += a;
        // These sums wrap modulo 2^64 through long overflow, which the chaining step relies on.
        stateB += b;
        stateD += c;
        stateE += d;
        stateF += ee;
        stateG += f;
        stateH += g;
        stateI += h;
    }

    /**
     * Write the current state to the digest buffer
     * 
     * @param buf
     *            Destination buffer
     * @param offs
     *            Offset into buf to write to.
     */
    void writeDigest(byte[] buf, int offs) {

        // The state is written big-endian, word by word. buf must have room for the full output
        // length from offs: 64 bytes, or fewer for the truncated variants below.
        buf[offs++] = (byte) (stateA >>> 56);
        buf[offs++] = (byte) (stateA >>> 48);
        buf[offs++] = (byte) (stateA >>> 40);
        buf[offs++] = (byte) (stateA >>> 32);
        buf[offs++] = (byte) (stateA >>> 24);
        buf[offs++] = (byte) (stateA >>> 16);
        buf[offs++] = (byte) (stateA >>> 8);
        buf[offs++] = (byte) stateA;
        buf[offs++] = (byte) (stateB >>> 56);
        buf[offs++] = (byte) (stateB >>> 48);
        buf[offs++] = (byte) (stateB >>> 40);
        buf[offs++] = (byte) (stateB >>> 32);
        buf[offs++] = (byte) (stateB >>> 24);
        buf[offs++] = (byte) (stateB >>> 16);
        buf[offs++] = (byte) (stateB >>> 8);
        buf[offs++] = (byte) stateB;
        buf[offs++] = (byte) (stateD >>> 56);
        buf[offs++] = (byte) (stateD >>> 48);
        buf[offs++] = (byte) (stateD >>> 40);
        buf[offs++] = (byte) (stateD >>> 32);
        buf[offs++] = (byte) (stateD >>> 24);
        buf[offs++] = (byte) (stateD >>> 16);
        buf[offs++] = (byte) (stateD >>> 8);
        buf[offs++] = (byte) stateD;
        buf[offs++] = (byte) (stateE >>> 56);
        buf[offs++] = (byte) (stateE >>> 48);
        buf[offs++] = (byte) (stateE >>> 40);
        buf[offs++] = (byte) (stateE >>> 32);

        // Stops after 28 bytes: three full words and the high half of stateE.
        if (this instanceof Sha512224Digest) {
            return;
        }

        buf[offs++] = (byte) (stateE >>> 24);
        buf[offs++] = (byte) (stateE >>> 16);
        buf[offs++] = (byte) (stateE >>> 8);
        buf[offs++] = (byte) stateE;

        // Stops after 32 bytes, the first four words.
        if (this instanceof Sha512256Digest) {
            return;
        }

        buf[offs++] = (byte) (stateF >>> 56);
        buf[offs++] = (byte) (stateF >>> 48);
        buf[offs++] = (byte) (stateF >>> 40);
        buf[offs++] = (byte) (stateF >>> 32);
        buf[offs++] = (byte) (stateF >>> 24);
        buf[offs++] = (byte) (stateF >>> 16);
        buf[offs++] = (byte) (stateF >>> 8);
        buf[offs++] = (byte) stateF;
        buf[offs++] = (byte) (stateG >>> 56);
        buf[offs++] = (byte) (stateG >>> 48);
        buf[offs++] = (byte) (stateG >>> 40);
        buf[offs++] = (byte) (stateG >>> 32);
        buf[offs++] = (byte) (stateG >>> 24);
        buf[offs++] = (byte) (stateG >>> 16);
        buf[offs++] = (byte) (stateG >>> 8);
        buf[offs++] = (byte) stateG;

        // Stops after 48 bytes, the first six words.
        if (this instanceof Sha384Digest) {
            return;
        }

        buf[offs++] = (byte) (stateH >>> 56);
        buf[offs++] = (byte) (stateH >>> 48);
        buf[offs++] = (byte) (stateH >>> 40);
        buf[offs++] = (byte) (stateH >>> 32);
        buf[offs++] = (byte) (stateH >>> 24);
        buf[offs++] = (byte) (stateH >>> 16);
        buf[offs++] = (byte) (stateH >>> 8);
        buf[offs++] = (byte) stateH;
        buf[offs++] = (byte) (stateI >>> 56);
        buf[offs++] = (byte) (stateI >>> 48);
        buf[offs++] = (byte) (stateI >>> 40);
        buf[offs++] = (byte) (stateI >>> 32);
        buf[offs++] = (byte) (stateI >>> 24);
        buf[offs++] = (byte) (stateI >>> 16);
        buf[offs++] = (byte) (stateI >>> 8);
        buf[offs] = (byte) stateI;

    }

    @Override
    public void clearSensitiveData() {
        // Buffered input and the schedule both hold data derived from the message. Reloading the
        // initial values also drops the chaining state.
        SensitiveDataClearer.clearBytes(buffer);
        SensitiveDataClearer.clearLongs(schedule);
        resetState();
    }

    @Override
    public int getBlockSize() {
        return BLOCK_LENGTH;
    }

    @Override
    public String getAlg() {
        return "SHA512";
    }

    /**
     * Clone method.
     * 
     * @return a copy of this digest with its own buffers
     */
    @Override
    public Object clone() {
        // New arrays keep the copy from sharing its pending input and schedule with this instance.
        // The long state fields are copied by value.
        DigestBase idc = (DigestBase) super.clone();
        idc.buffer = Cloner.cloneBytes(buffer);
        idc.schedule = Cloner.cloneLongs(schedule);
        return idc;
    }
}
