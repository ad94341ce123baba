/*
 * Implements DES encryption and decryption of single 8-byte blocks. init checks for an 8-byte
 * secret key and expands it through generateSubkeys into a 128-byte schedule. The schedule is laid
 * out forward or reversed depending on the mode, so processBlock runs the same sixteen-round code
 * in both directions. update and doFinal each transform exactly one block, with no buffering or
 * padding, and return 8. The S-box tables are static and shared by every instance; keySchedule is
 * the only per-instance state, which clearSensitiveData wipes and clone replaces in the copy.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public class DesCipher
        implements SymmetricCipher {
    /**
     * Sixteen rounds of eight bytes, each byte holding one 6-bit subkey value in 0..63, in the
     * exact order processBlock reads them; init must fill it before any block is processed.
     */
    private byte[] keySchedule;
    public static final int BLOCK_SIZE = 8;
    /**
     * Used by init as the required key length; it equals the block size.
     */
    public static final int BLOCK_BYTES = 8;
    /**
     * Each table is indexed by a 6-bit value and yields a 32-bit word; processBlock ORs the eight
     * lookups of a half-round into one value.
     */
    private static final int[] SBOX1;
    private static final int[] SBOX2;
    private static final int[] SBOX3;
    private static final int[] SBOX4;
    private static final int[] SBOX5;
    private static final int[] SBOX6;
    private static final int[] SBOX7;
    private static final int[] SBOX8;

    public DesCipher() {
        // 128 bytes = 16 rounds × 8 subkey bytes.
        this.keySchedule = new byte[128];
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * With encrypt true, the subkey computed in loop pass r is written at offset r*8; with false
     * it goes to (15 - r)*8, so decryption reads the same subkeys in reverse without any change to
     * processBlock.
     */
    private static void generateSubkeys(byte[] schedule, byte[] key, boolean encrypt) {
        int round = 16;

        // Read back to front because round counts down. The entries sum to 28, so each half makes
        // exactly one full turn over the 16 passes.
        int[] shifts = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
        // Key bytes are packed little-endian: key[0] is the lowest byte of low and key[4] the
        // lowest of high; for example, key[0]=0x01 and key[1]=0x02 make low end in 0x0201.
        int low = key[0] & 0xFF;
        low += ((key[1] & 0xFF) << 8);
        low += ((key[2] & 0xFF) << 16);
        low += ((key[3] & 0xFF) << 24);

        int high = key[4] & 0xFF;
        high += ((key[5] & 0xFF) << 8);
        high += ((key[6] & 0xFF) << 16);
        high += ((key[7] & 0xFF) << 24);

        // Permuted choice 1: split the key into the 28-bit halves C and D
        int mixed = (high & 0xF0F0F0F) + ((low & 0xF0F0F0F) << 4);
        // mixed gathers the low nibble of every byte of both words and halfC the high nibbles; +
        // acts as OR here because the masked fields never overlap.
        int halfC = (low & 0xF0F0F0F0) + ((high >>> 4) & 0xF0F0F0F);

        // Reverses the byte order of mixed: its top byte ends up at the bottom and its bottom byte
        // at the top.
        int halfD = (mixed >>> 24) + ((mixed >>> 8) & 0xFF00) + ((mixed & 0xFF00) << 8) + (mixed << 24);
        // Delta swap: t marks where bit i and bit i+9 differ inside the mask, and XORing t and
        // t<<9 back exchanges those bit pairs. The next three steps do the same at distances 7, 18
        // and 14.
        int t = halfC ^ halfC >>> 9;
        t &= 5570645;
        halfC ^= t + (t << 9);

        int u = halfD ^ halfD >>> 7;
        u &= 11141290;
        halfD ^= u + (u << 7);

        t = halfC ^ halfC >>> 18;
        t &= 13107;
        halfC ^= t + (t << 18);

        u = halfD ^ halfD >>> 14;
        u &= 52428;
        halfD ^= u + (u << 14);

        // Moves halfC's bits 28..31 into bits 24..27 of halfD, whose own top byte was shifted out,
        // then trims halfC so that both halves sit in bits 0..27.
        halfD = (halfD >>> 8) + ((halfC >>> 4) & 0xF000000);
        halfC &= 0xFFFFFFF;

        // Permuted choice 2: eight 6-bit values per round, stored in reverse order for decryption
        while (round-- > 0) {
            // round runs from 15 down to 0, because the post-decrement test happens before the
            // body.
            int shift = shifts[round];
            int remaining = 28 - shift;
            // Example: in the first pass round is 15, so the subkey goes to offset 120 when
            // encrypting and to offset 0 when decrypting.
            int offset = (encrypt ? round : 15 - round) << 3;

            // Each byte collects six chosen bits into positions 5..0 so it can be XORed directly
            // into an S-box index; bytes 0..3 come from halfC and 4..7 from halfD.
            schedule[offset] = ((byte) ((((halfC >>> 8) & 0x20) | ((halfC >>> 12) & 0x10) | ((halfC >>> 7) & 0x8) | ((halfC >>> 21) & 0x4) | ((halfC << 1) & 0x2) | ((halfC >>> 4) & 0x1)) & 0xFF));
            schedule[offset + 1] = ((byte) ((((halfC << 3) & 0x20) | ((halfC >>> 23) & 0x10) | ((halfC >>> 11) & 0x8) | ((halfC >>> 3) & 0x4) | ((halfC >>> 19) & 0x2) | ((halfC >>> 9) & 0x1)) & 0xFF));
            schedule[offset + 2] = ((byte) ((((halfC >>> 17) & 0x20) | ((halfC >>> 14) & 0x10) | ((halfC >>> 8) & 0x8) | ((halfC >>> 1) & 0x4) | ((halfC >>> 24) & 0x2) | ((halfC >>> 7) & 0x1)) & 0xFF));
            schedule[offset + 3] = ((byte) ((((halfC >>> 10) & 0x20) | ((halfC >>> 2) & 0x10) | ((halfC >>> 23) & 0x8) | ((halfC >>> 17) & 0x4) | ((halfC >>> 11) & 0x2) | ((halfC >>> 1) & 0x1)) & 0xFF));
            schedule[offset + 4] = ((byte) ((((halfD >>> 7) & 0x20) | ((halfD >>> 19) & 0x10) | ((halfD << 1) & 0x8) | ((halfD >>> 6) & 0x4) | ((halfD >>> 17) & 0x2) | ((halfD >>> 26) & 0x1)) & 0xFF));
            schedule[offset + 5] = ((byte) ((((halfD << 4) & 0x20) | ((halfD >>> 7) & 0x10) | ((halfD >>> 19) & 0x8) | ((halfD >>> 14) & 0x4) | ((halfD >>> 3) & 0x2) | ((halfD >>> 19) & 0x1)) & 0xFF));
            schedule[offset + 6] = ((byte) ((((halfD >>> 10) & 0x20) | ((halfD >>> 16) & 0x10) | ((halfD >>> 7) & 0x8) | ((halfD >>> 25) & 0x4) | ((halfD >>> 4) & 0x2) | ((halfD >>> 24) & 0x1)) & 0xFF));
            schedule[offset + 7] = ((byte) ((((halfD >>> 12) & 0x20) | ((halfD >>> 9) & 0x10) | ((halfD >>> 18) & 0x8) | ((halfD >>> 5) & 0x4) | ((halfD << 1) & 0x2) | ((halfD >>> 3) & 0x1)) & 0xFF));

            // The halves are rotated only after this pass's subkey is taken, so the first subkey
            // uses the unrotated halves. Bits that leave the top of the 28-bit field come back at
            // the bottom through >>> remaining.
            halfC = halfC << shift | halfC >>> remaining;
            halfD = halfD << shift | halfD >>> remaining;
        }
    }

    @Override
    public void init(int mode, Key key, AlgorithmParams params)
            throws InvalidKeyException {
        // Any other key type, including null (instanceof is false for it), is rejected here.
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Expected SecretKeyData.");
        }
        // The old schedule is wiped before the length check, so a failed init leaves no earlier
        // subkeys behind.
        SensitiveDataClearer.clearBytes(this.keySchedule);
        byte[] keyData = ((SecretKey) key).getKeyData();

        if (keyData.length != BLOCK_BYTES) {
            throw new InvalidKeyException(
                    "Invalid key size, expected 8 bytes");
        }
        // Mode value 1 builds the forward order used for encryption; every other mode value builds
        // the reversed order.
        generateSubkeys(this.keySchedule, keyData, mode == 1);
        // The key bytes are overwritten once the schedule has been built from them.
        SensitiveDataClearer.clearBytes(keyData);
    }

    /**
     * Reads all eight input bytes into locals before writing any output byte, so input and output
     * may be the same array at the same offset.
     */
    private void processBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // Bytes are read from the end backwards: bytes 4..7 form lowWord and bytes 0..3 form
        // right, both big-endian, so input[inputOffset+7] is the lowest byte of lowWord.
        inputOffset += 7;
        int lowWord = input[(inputOffset--)] & 0xFF;
        lowWord += ((input[(inputOffset--)] & 0xFF) << 8);
        lowWord += ((input[(inputOffset--)] & 0xFF) << 16);
        lowWord += ((input[(inputOffset--)] & 0xFF) << 24);

        int right = input[(inputOffset--)] & 0xFF;
        right += ((input[(inputOffset--)] & 0xFF) << 8);
        right += ((input[(inputOffset--)] & 0xFF) << 16);
        right += ((input[inputOffset] & 0xFF) << 24);

        // Initial permutation
        int x = lowWord;
        int y = right;

        // Exchanges the even bits of x (1431655765 is 0x55555555) with the odd bits of y. The
        // steps that follow swap bit groups within each word at distances 12, 6, 3 and 3.
        int t = x ^ y >>> 1;
        t &= 1431655765;
        x ^= t;
        y ^= t << 1;

        t = x ^ x >>> 12;
        t &= 61680;
        x ^= t + (t << 12);

        t = y ^ y >>> 12;
        t &= 61680;
        y ^= t + (t << 12);

        t = x ^ x >>> 6;
        t &= 13369548;
        x ^= t + (t << 6);

        t = y ^ y >>> 6;
        t &= 13369548;
        y ^= t + (t << 6);

        t = x ^ x >>> 3;
        t &= 168430090;
        x ^= t + (t << 3);

        t = y ^ y >>> 3;
        t &= 168430090;
        y ^= t + (t << 3);

        t = x ^ x >>> 3;
        t &= 286331153;
        x ^= t + (t << 3);

        t = y ^ y >>> 3;
        t &= 286331153;
        y ^= t + (t << 3);

        lowWord = x;
        right = y;

        int left = lowWord;
        // Sixteen rounds, two per iteration, eight subkey bytes per round
        for (int pos = 0; pos <= 112; pos++) {

            // pos advances 15 times in the body and once in the for header, so it takes the values
            // 0, 16, ..., 112: eight passes that consume all 128 schedule bytes.
            t = left >>> 27;
            // Brings bit 0 of left into position 5, so the first window is bit 0 followed by bits
            // 31..27. The last window wraps the other way, with bit 31 at the bottom.
            t |= left << 5;
            t &= 63;
            // t is masked to 63 and every stored subkey byte is at most 63, so the index stays in
            // 0..63.
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            int f = SBOX1[t];

            // Each window starts four bits below the previous one but is six bits wide, so
            // neighbouring windows share two bits and the 32-bit half yields 48 index bits.
            t = left >>> 23;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX2[t];

            t = left >>> 19;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX3[t];

            t = left >>> 15;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX4[t];

            t = left >>> 11;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX5[t];

            t = left >>> 7;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX6[t];

            t = left >>> 3;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX7[t];

            t = left << 1;
            t |= left >>> 31;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX8[t];

            right ^= f;

            t = right >>> 27;
            t |= right << 5;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f = SBOX1[t];

            t = right >>> 23;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX2[t];

            t = right >>> 19;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX3[t];

            t = right >>> 15;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX4[t];

            t = right >>> 11;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX5[t];

            t = right >>> 7;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX6[t];

            t = right >>> 3;
            t &= 63;
            t ^= (this.keySchedule[(pos++)] & 0xFF);
            f |= SBOX7[t];

            t = right << 1;
            t |= right >>> 31;
            t &= 63;
            // pos is not advanced here; the for header's increment moves it to the first byte of
            // the next pass.
            t ^= (this.keySchedule[pos] & 0xFF);
            f |= SBOX8[t];

            left ^= f;
        }

        // Final permutation
        t = right ^ left >>> 4;
        // right feeds outLow and left feeds outHigh, so the halves leave in swapped order. The
        // delta swaps that follow use distances 18, 9, 6 and 3.
        t &= 252645135;
        int outLow = right ^ t;
        int outHigh = left ^ t << 4;

        t = outLow ^ outLow >>> 18;
        t &= 13107;
        outLow ^= t + (t << 18);

        t = outHigh ^ outHigh >>> 18;
        t &= 13107;
        outHigh ^= t + (t << 18);

        t = outLow ^ outLow >>> 9;
        t &= 5570645;
        outLow ^= t + (t << 9);

        t = outHigh ^ outHigh >>> 9;
        t &= 5570645;
        outHigh ^= t + (t << 9);

        t = outLow ^ outLow >>> 6;
        t &= 50529027;
        outLow ^= t + (t << 6);

        t = outHigh ^ outHigh >>> 6;
        t &= 50529027;
        outHigh ^= t + (t << 6);

        t = outLow ^ outLow >>> 3;
        t &= 286331153;
        outLow ^= t + (t << 3);

        t = outHigh ^ outHigh >>> 3;
        t &= 286331153;
        outHigh ^= t + (t << 3);
        // Output is written big-endian, outLow into bytes 4..7 and outHigh into bytes 0..3, the
        // same layout processBlock used to read the input.
        outputOffset += 7;

        output[outputOffset] = ((byte) (outLow & 0xFF));
        output[(--outputOffset)] = ((byte) (outLow >>> 8 & 0xFF));
        output[(--outputOffset)] = ((byte) (outLow >>> 16 & 0xFF));
        output[(--outputOffset)] = ((byte) (outLow >>> 24 & 0xFF));
        output[(--outputOffset)] = ((byte) (outHigh & 0xFF));
        output[(--outputOffset)] = ((byte) (outHigh >>> 8 & 0xFF));
        output[(--outputOffset)] = ((byte) (outHigh >>> 16 & 0xFF));
        output[(--outputOffset)] = ((byte) (outHigh >>> 24 & 0xFF));
    }

    @Override
    public int doFinal(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // Behaves exactly like update: one block, no padding, no state carried between calls. The
        // caller must supply 8 input bytes and room for 8 output bytes.
        processBlock(input, inputOffset, output, outputOffset);
        return BLOCK_SIZE;
    }

    @Override
    public int update(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        processBlock(input, inputOffset, output, outputOffset);
        return BLOCK_SIZE;
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clearBytes(this.keySchedule);
    }

    public void setAlgorithmParams(AlgorithmParams params) {
    }

    @Override
    public String getAlg() {
        return "DES";
    }

    @Override
    public Object clone() {
        try {
            // super.clone() copies fields shallowly, so without the next line the copy and the
            // original would share one keySchedule array, and clearing either would clear both.
            DesCipher copy = (DesCipher) super.clone();

            copy.keySchedule = Cloner.copyOf(this.keySchedule);

            return copy;
        } catch (CloneNotSupportedException e) {
            // Converts the checked exception so that clone can be declared without a throws
            // clause.
            throw new CryptoException(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    @Override
    public void reInit(AlgorithmParams params) {
    }

    static {
        // One local array variable builds all eight tables in turn; each table is assigned to its
        // final field before the local is pointed at a new array.
        int[] table = {8421888, 0, 32768, 8421890, 8421378, 33282, 2, 32768, 512, 8421888, 8421890, 512,
                8389122, 8421378, 8388608, 2, 514, 8389120, 8389120, 33280, 33280, 8421376, 8421376, 8389122, 32770,
                8388610, 8388610, 32770, 0, 514, 33282, 8388608, 32768, 8421890, 2, 8421376, 8421888, 8388608, 8388608, 512,
                8421378, 32768, 33280, 8388610, 512, 2, 8389122, 33282, 8421890, 32770, 8421376, 8389122, 8388610, 514,
                33282, 8421888, 514, 8389120, 8389120, 0, 32770, 33280, 0, 8421378};

        SBOX1 = table;

        table = new int[]{1074282512, 1073758208, 16384, 540688, 524288, 16, 1074266128, 1073758224,
                1073741840, 1074282512, 1074282496, 1073741824, 1073758208, 524288, 16, 1074266128, 540672, 524304,
                1073758224, 0, 1073741824, 16384, 540688, 1074266112, 524304, 1073741840, 0, 540672, 16400, 1074282496,
                1074266112, 16400, 0, 540688, 1074266128, 524288, 1073758224, 1074266112, 1074282496, 16384, 1074266112,
                1073758208, 16, 1074282512, 540688, 16, 16384, 1073741824, 16400, 1074282496, 524288, 1073741840, 524304,
                1073758224, 1073741840, 524304, 540672, 0, 1073758208, 16400, 1073741824, 1074266128, 1074282512, 540672};

        SBOX2 = table;

        table = new int[]{260, 67174656, 0, 67174404, 67109120, 0, 65796, 67109120, 65540, 67108868, 67108868,
                65536, 67174660, 65540, 67174400, 260, 67108864, 4, 67174656, 256, 65792, 67174400, 67174404, 65796,
                67109124, 65792, 65536, 67109124, 4, 67174660, 256, 67108864, 67174656, 67108864, 65540, 260, 65536,
                67174656, 67109120, 0, 256, 65540, 67174660, 67109120, 67108868, 256, 0, 67174404, 67109124, 65536,
                67108864, 67174660, 4, 65796, 65792, 67108868, 67174400, 67109124, 260, 67174400, 65796, 4, 67174404, 65792};

        SBOX3 = table;

        table = new int[]{-2143285248, -2147479488, -2147479488, 64, 4198464, -2143289280, -2143289344,
                -2147479552, 0, 4198400, 4198400, -2143285184, -2147483584, 0, 4194368, -2143289344, Integer.MIN_VALUE,
                4096, 4194304, -2143285248, 64, 4194304, -2147479552, 4160, -2143289280, Integer.MIN_VALUE, 4160, 4194368,
                4096, 4198464, -2143285184, -2147483584, 4194368, -2143289344, 4198400, -2143285184, -2147483584, 0, 0,
                4198400, 4160, 4194368, -2143289280, Integer.MIN_VALUE, -2143285248, -2147479488, -2147479488, 64,
                -2143285184, -2147483584, Integer.MIN_VALUE, 4096, -2143289344, -2147479552, 4198464, -2143289280,
                -2147479552, 4160, 4194304, -2143285248, 64, 4194304, 4096, 4198464};

        SBOX4 = table;

        table = new int[]{128, 17039488, 17039360, 553648256, 262144, 128, 536870912, 17039360, 537133184,
                262144, 16777344, 537133184, 553648256, 553910272, 262272, 536870912, 16777216, 537133056, 537133056, 0,
                536871040, 553910400, 553910400, 16777344, 553910272, 536871040, 0, 553648128, 17039488, 16777216,
                553648128, 262272, 262144, 553648256, 128, 16777216, 536870912, 17039360, 553648256, 537133184, 16777344,
                536870912, 553910272, 17039488, 537133184, 128, 16777216, 553910272, 553910400, 262272, 553648128,
                553910400, 17039360, 0, 537133056, 553648128, 262272, 16777344, 536871040, 262144, 0, 537133056, 17039488,
                536871040};

        SBOX5 = table;

        table = new int[]{268435464, 270532608, 8192, 270540808, 270532608, 8, 270540808, 2097152, 268443648,
                2105352, 2097152, 268435464, 2097160, 268443648, 268435456, 8200, 0, 2097160, 268443656, 8192, 2105344,
                268443656, 8, 270532616, 270532616, 0, 2105352, 270540800, 8200, 2105344, 270540800, 268435456, 268443648,
                8, 270532616, 2105344, 270540808, 2097152, 8200, 268435464, 2097152, 268443648, 268435456, 8200, 268435464,
                270540808, 2105344, 270532608, 2105352, 270540800, 0, 270532616, 8, 8192, 270532608, 2105352, 8192, 2097160,
                268443656, 0, 270540800, 268435456, 2097160, 268443656};

        SBOX6 = table;

        table = new int[]{1048576, 34603009, 33555457, 0, 1024, 33555457, 1049601, 34604032, 34604033,
                1048576, 0, 33554433, 1, 33554432, 34603009, 1025, 33555456, 1049601, 1048577, 33555456, 33554433, 34603008,
                34604032, 1048577, 34603008, 1024, 1025, 34604033, 1049600, 1, 33554432, 1049600, 33554432, 1049600,
                1048576, 33555457, 33555457, 34603009, 34603009, 1, 1048577, 33554432, 33555456, 1048576, 34604032, 1025,
                1049601, 34604032, 1025, 33554433, 34604033, 34603008, 1049600, 0, 1, 34604033, 0, 1049601, 34603008, 1024,
                33554433, 33555456, 1024, 1048577};

        SBOX7 = table;

        table = new int[]{134219808, 2048, 131072, 134350880, 134217728, 134219808, 32, 134217728, 131104,
                134348800, 134350880, 133120, 134350848, 133152, 2048, 32, 134348800, 134217760, 134219776, 2080, 133120,
                131104, 134348832, 134350848, 2080, 0, 0, 134348832, 134217760, 134219776, 133152, 131072, 133152, 131072,
                134350848, 2048, 32, 134348832, 2048, 133152, 134219776, 32, 134217760, 134348800, 134348832, 134217728,
                131072, 134219808, 0, 134350880, 131104, 134217760, 134348800, 134219776, 134219808, 0, 134350880, 133120,
                133120, 2080, 2080, 131104, 134217728, 134350848};

        SBOX8 = table;
    }
}
