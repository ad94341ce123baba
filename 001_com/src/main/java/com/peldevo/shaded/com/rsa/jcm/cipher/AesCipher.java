/*
 * Implements the AES block cipher on 16-byte blocks, using precomputed lookup tables loaded from
 * resources. init checks the key type and has expandKey build the round key schedule in roundKeys.
 * When mode is 1 the schedule stays in plain form; for any other mode its middle words are
 * transformed for the decryption rounds. doFinal runs the table-driven encryption rounds on one
 * block and update runs the decryption rounds, and both read roundKeys and rounds, so init must
 * come first and its mode must match the method used. clearSensitiveData wipes that shared state,
 * and clone gives the copy its own array.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public class AesCipher implements BlockCipher {

    /**
     * Round counts for 16-, 24- and 32-byte keys; expandKey derives the same values as keyLen / 4
     * + 6.
     */
    public final static int ROUNDS_128 = 10;
    public final static int ROUNDS_192 = 12;
    public final static int ROUNDS_256 = 14;

    /**
     * Both table sets are loaded once when the class initialises and are shared by every instance;
     * the code below only reads them.
     */
    private static final byte[][] byteTables = ResourceArrayLoader.loadByteArrays("AES.b.bin");
    private static final int[][] intTables = ResourceArrayLoader.loadIntArrays("AES.i.bin");

    // SBOX, inverse SBOX, and round constants are packed into the byte
    // tables.
    private static final byte sbox[] = byteTables[0];
    private static final byte inverseSbox[] = byteTables[1];
    private static final byte rcon[] = byteTables[2];

    // lookup tables
    private static final int encTable0[] = intTables[0];
    private static final int encTable1[] = intTables[1];
    private static final int encTable2[] = intTables[2];
    private static final int encTable3[] = intTables[3];
    private static final int decTable0[] = intTables[4];
    private static final int decTable1[] = intTables[5];
    private static final int decTable2[] = intTables[6];
    private static final int decTable3[] = intTables[7];
    private static final int invMixTable0[] = intTables[8];
    private static final int invMixTable1[] = intTables[9];
    private static final int invMixTable2[] = intTables[10];
    private static final int invMixTable3[] = intTables[11];

    /**
     * Sized for the largest schedule, 14 rounds: (14 + 1) * 4 = 60 words; shorter keys use a
     * prefix of the array.
     */
    private int[] roundKeys = new int[60];
    /**
     * Set by expandKey and read by doFinal and update as the number of rounds; clearSensitiveData
     * resets it to zero.
     */
    private int rounds;

    public static final int BLOCK_SIZE = 16;

    private static final String INVALID_KEY_LENGTH_MESSAGE = "Invalid AES key length";

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public void init(int mode, Key key, AlgorithmParams algParams) throws InvalidKeyException {
        // A null key also fails instanceof, so it gets the same exception. algParams is not used,
        // and any mode other than 1 builds the decryption form of the schedule.
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Key invalid for algorithm.");
        }
        // mode 1 selects encryption
        expandKey((SecretKey) key, mode == 1);
    }

    /**
     * Writes 4 * (rounds + 1) big-endian words into roundKeys, except that a 24-byte key writes 54
     * because its loop fills whole groups of six.
     */
    private void expandKey(SecretKey key, boolean isEnc) throws InvalidKeyException {
        byte[] k = key.getKeyData();
        if (k == null) {
            throw new InvalidKeyException(INVALID_KEY_LENGTH_MESSAGE);
        }
        // Old key material is zeroed first, so a previous schedule does not survive even when the
        // new key length is rejected below.
        Zeroizer.wipeInts(roundKeys);
        int keyLen = k.length;
        // This is computed before the length check; any length other than 16, 24 or 32 then throws
        // in the switch.
        rounds = (keyLen / 4) + 6;
        int nk;
        switch (keyLen) {
        case 16:
            nk = 4;
            break;
        case 24:
            nk = 6;
            break;
        case 32:
            nk = 8;
            break;
        default:
            throw new InvalidKeyException(INVALID_KEY_LENGTH_MESSAGE);
        }
        int index = 0;
        // Copies the key in as nk big-endian words; k[i] needs no mask because shifting left by 24
        // drops its sign-extension bits.
        for (int i = 0; i < keyLen; i += 4) {
            roundKeys[index++] = (k[i] << 24) | ((k[i + 1] & 0xff) << 16) | ((k[i + 2] & 0xff) << 8) | (k[i + 3] & 0xff);
        }
        // Number of words the encryption rounds read: 44 for 16-byte, 52 for 24-byte and 60 for
        // 32-byte keys.
        int kcount = (rounds + 1) * 4;
        int w = nk;
        int idx = 0;
        int tmp = roundKeys[w - 1];
        int rconOffset = 0;
        // Each pass makes the next nk words. The first is the previous word rotated by one byte,
        // substituted through sbox, with the next rcon byte XORed into its top byte. Each later
        // word is the previous new word XOR the word nk positions back, since idx trails w by nk.
        for (int i = nk; i < kcount; i += nk) {
            tmp = ((sbox[(tmp >>> 16) & 0xff] ^ rcon[rconOffset++]) << 24) | ((sbox[(tmp >>> 8) & 0xff] & 0xff) << 16)
                | ((sbox[tmp & 0xff] & 0xff) << 8) | (sbox[tmp >>> 24] & 0xff);
            roundKeys[w++] = (tmp ^= roundKeys[idx++]);
            roundKeys[w++] = (tmp ^= roundKeys[idx++]);
            roundKeys[w++] = (tmp ^= roundKeys[idx++]);
            roundKeys[w++] = (tmp ^= roundKeys[idx++]);
            // For nk 6 the pass adds two more words; with 16-byte keys (nk 4) the pass ends after
            // four.
            if (nk >= 6) {
                if (nk == 6) {
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                } else if (i != 56) {
                    // For 32-byte keys the fifth word of each pass substitutes the previous word
                    // through sbox without rotating it and without rcon.
                    tmp = (sbox[tmp & 0xff] & 0xff) | ((sbox[(tmp >>> 8) & 0xff] & 0xff) << 8) | ((sbox[(tmp >>> 16) & 0xff] & 0xff) << 16) | (sbox[tmp >>> 24] << 24);
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                    roundKeys[w++] = (tmp ^= roundKeys[idx++]);
                } else {
                    // At i == 56 the schedule already holds 8 + 6 * 8 + 4 = 60 words, so the pass
                    // stops after four and roundKeys is never written past its end.
                    break;
                }
            }
        }
        // do inverse of equivalent decrypting cipher
        if (!isEnc) {
            // Transforms words 4 through rounds * 4 - 1 and leaves the first and last round keys
            // as they are. With 10 rounds that is words 4..39, while 0..3 and 40..43 stay
            // unchanged. Each word's four bytes index the four invMix tables and the results are
            // XORed.
            idx = 4;
            for (int i = 1; i < rounds; i++) {
                for (int j = 0; j < 4; j++) {
                    int rk = roundKeys[idx];
                    roundKeys[idx++] = invMixTable0[rk >>> 24] ^ invMixTable1[(rk >>> 16) & 0xff] ^ invMixTable2[(rk >>> 8) & 0xff] ^ invMixTable3[rk & 0xff];
                }
            }
        }
    }

    /**
     * Encrypts the 16 bytes at in[inOff] into out[outOff] and returns BLOCK_SIZE. It expects the
     * plain schedule init builds for mode 1.
     */
    @Override
    public int doFinal(byte[] in, int inOff, byte[] out, int outOff) {
        int idx = 4;

        int co = roundKeys[0];
        int c1 = roundKeys[1];
        int c2 = roundKeys[2];
        int c3 = roundKeys[3];
        // The block is read as four big-endian words; the last byte is read without ++ because
        // nothing reads past it.
        int s0 = (in[inOff++] << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s1 = (in[inOff++] << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s2 = (in[inOff++] << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s3 = (in[inOff++] << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff] & 0xff);
        s0 ^= co;
        s1 ^= c1;
        s2 ^= c2;
        s3 ^= c3;
        co = roundKeys[idx++];
        c1 = roundKeys[idx++];
        c2 = roundKeys[idx++];
        c3 = roundKeys[idx++];
        int r0, r1, r2, r3;
        // Runs rounds - 1 full rounds. Each output word takes its top byte from its own state word
        // and its lower three bytes from the next three words in turn, then XORs the round key
        // preloaded in co..c3 and preloads the next one. With 10 rounds the loop uses words 4..39
        // and leaves co..c3 holding words 40..43 for the last round.
        for (int r = rounds - 1; r > 0; r--) {
            r0 = encTable0[s0 >>> 24] ^ encTable1[(s1 >>> 16) & 0xff] ^ encTable2[(s2 >>> 8) & 0xff] ^ encTable3[s3 & 0xff];
            r1 = encTable0[s1 >>> 24] ^ encTable1[(s2 >>> 16) & 0xff] ^ encTable2[(s3 >>> 8) & 0xff] ^ encTable3[s0 & 0xff];
            r2 = encTable0[s2 >>> 24] ^ encTable1[(s3 >>> 16) & 0xff] ^ encTable2[(s0 >>> 8) & 0xff] ^ encTable3[s1 & 0xff];
            r3 = encTable0[s3 >>> 24] ^ encTable1[(s0 >>> 16) & 0xff] ^ encTable2[(s1 >>> 8) & 0xff] ^ encTable3[s2 & 0xff];
            s0 = r0 ^ co;
            s1 = r1 ^ c1;
            s2 = r2 ^ c2;
            s3 = r3 ^ c3;
            co = roundKeys[idx++];
            c1 = roundKeys[idx++];
            c2 = roundKeys[idx++];
            c3 = roundKeys[idx++];
        }
        // The last round has no table mixing: the masks keep only one byte lane from each lookup,
        // with the same byte selection by state word as in the loop.
        r0 = (encTable2[s0 >>> 24] & 0xff000000) | (encTable0[(s1 >>> 16) & 0xff] & 0x00ff0000) | (encTable0[(s2 >>> 8) & 0xff] & 0x0000ff00) | (encTable2[
            s3 & 0xff] & 0x000000ff);
        r1 = (encTable2[s1 >>> 24] & 0xff000000) | (encTable0[(s2 >>> 16) & 0xff] & 0x00ff0000) | (encTable0[(s3 >>> 8) & 0xff] & 0x0000ff00) | (encTable2[
            s0 & 0xff] & 0x000000ff);
        r2 = (encTable2[s2 >>> 24] & 0xff000000) | (encTable0[(s3 >>> 16) & 0xff] & 0x00ff0000) | (encTable0[(s0 >>> 8) & 0xff] & 0x0000ff00) | (encTable2[
            s1 & 0xff] & 0x000000ff);
        r3 = (encTable2[s3 >>> 24] & 0xff000000) | (encTable0[(s0 >>> 16) & 0xff] & 0x00ff0000) | (encTable0[(s1 >>> 8) & 0xff] & 0x0000ff00) | (encTable2[
            s2 & 0xff] & 0x000000ff);
        r0 ^= co;
        r1 ^= c1;
        r2 ^= c2;
        r3 ^= c3;
        // Written back big-endian, the same layout the input was read in.
        out[outOff++] = (byte) (r0 >> 24);
        out[outOff++] = (byte) (r0 >> 16);
        out[outOff++] = (byte) (r0 >> 8);
        out[outOff++] = (byte) r0;
        out[outOff++] = (byte) (r1 >> 24);
        out[outOff++] = (byte) (r1 >> 16);
        out[outOff++] = (byte) (r1 >> 8);
        out[outOff++] = (byte) r1;
        out[outOff++] = (byte) (r2 >> 24);
        out[outOff++] = (byte) (r2 >> 16);
        out[outOff++] = (byte) (r2 >> 8);
        out[outOff++] = (byte) r2;
        out[outOff++] = (byte) (r3 >> 24);
        out[outOff++] = (byte) (r3 >> 16);
        out[outOff++] = (byte) (r3 >> 8);
        out[outOff] = (byte) r3;

        return BLOCK_SIZE;
    }

    /**
     * Decrypts one block, walking roundKeys from the last round key back to the first, and returns
     * BLOCK_SIZE. It expects the schedule init builds for modes other than 1. Unlike doFinal,
     * every input byte is masked before shifting.
     */
    @Override
    public int update(byte[] in, int inOff, byte[] out, int outOff) {
        // With 10 rounds idx starts at 40, so words 40..43 whiten the input and idx ends at 44.
        int idx = rounds * 4;
        int co = roundKeys[idx++];
        int c1 = roundKeys[idx++];
        int c2 = roundKeys[idx++];
        int c3 = roundKeys[idx++];
        int s0 = ((in[inOff++] & 0xff) << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s1 = ((in[inOff++] & 0xff) << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s2 = ((in[inOff++] & 0xff) << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff++] & 0xff);
        int s3 = ((in[inOff++] & 0xff) << 24) | ((in[inOff++] & 0xff) << 16) | ((in[inOff++] & 0xff) << 8) | (in[inOff] & 0xff);
        s0 ^= co;
        s1 ^= c1;
        s2 ^= c2;
        s3 ^= c3;
        // round keys of the preceding round, walked backwards
        co = roundKeys[idx - 8];
        c1 = roundKeys[idx - 7];
        c2 = roundKeys[idx - 6];
        c3 = roundKeys[idx - 5];
        int r0, r1, r2, r3;
        // Byte selection runs the other way from doFinal: each word's lower bytes come from the
        // preceding state words, so s0 takes from s3, s2 and s1. idx drops by 4 each pass, so with
        // 10 rounds the loop uses words 36..39 down to 4..7. The load on the final pass is
        // overwritten below.
        for (int r = rounds - 1; r > 0; r--) {
            r3 = decTable0[s3 >>> 24] ^ decTable1[(s2 >>> 16) & 0xff] ^ decTable2[(s1 >>> 8) & 0xff] ^ decTable3[s0 & 0xff];
            r2 = decTable0[s2 >>> 24] ^ decTable1[(s1 >>> 16) & 0xff] ^ decTable2[(s0 >>> 8) & 0xff] ^ decTable3[s3 & 0xff];
            r1 = decTable0[s1 >>> 24] ^ decTable1[(s0 >>> 16) & 0xff] ^ decTable2[(s3 >>> 8) & 0xff] ^ decTable3[s2 & 0xff];
            r0 = decTable0[s0 >>> 24] ^ decTable1[(s3 >>> 16) & 0xff] ^ decTable2[(s2 >>> 8) & 0xff] ^ decTable3[s1 & 0xff];
            s3 = r3 ^ c3;
            s2 = r2 ^ c2;
            s1 = r1 ^ c1;
            s0 = r0 ^ co;
            idx -= 4;
            co = roundKeys[idx - 8];
            c1 = roundKeys[idx - 7];
            c2 = roundKeys[idx - 6];
            c3 = roundKeys[idx - 5];
        }
        // Word 0 goes into c3 and word 1 into co, and so on, so output bytes 0..3 use round key
        // word 0, bytes 4..7 use word 1, in the order they are written.
        c3 = roundKeys[0];
        co = roundKeys[1];
        c1 = roundKeys[2];
        c2 = roundKeys[3];
        // Final round: each output byte is the inverseSbox entry for one state byte, XORed with
        // the matching byte of the first round key. The (byte) cast drops the higher bits that the
        // unmasked shifts of c3, co, c1 and c2 leave.
        out[outOff++] = (byte) (inverseSbox[s0 >>> 24] ^ (c3 >>> 24));
        out[outOff++] = (byte) (inverseSbox[(s3 >>> 16) & 0xff] ^ (c3 >>> 16));
        out[outOff++] = (byte) (inverseSbox[(s2 >>> 8) & 0xff] ^ (c3 >>> 8));
        out[outOff++] = (byte) (inverseSbox[s1 & 0xff] ^ c3);
        out[outOff++] = (byte) (inverseSbox[s1 >>> 24] ^ (co >>> 24));
        out[outOff++] = (byte) (inverseSbox[(s0 >>> 16) & 0xff] ^ (co >>> 16));
        out[outOff++] = (byte) (inverseSbox[(s3 >>> 8) & 0xff] ^ (co >>> 8));
        out[outOff++] = (byte) (inverseSbox[s2 & 0xff] ^ co);
        out[outOff++] = (byte) (inverseSbox[s2 >>> 24] ^ (c1 >>> 24));
        out[outOff++] = (byte) (inverseSbox[(s1 >>> 16) & 0xff] ^ (c1 >>> 16));
        out[outOff++] = (byte) (inverseSbox[(s0 >>> 8) & 0xff] ^ (c1 >>> 8));
        out[outOff++] = (byte) (inverseSbox[s3 & 0xff] ^ c1);
        out[outOff++] = (byte) (inverseSbox[s3 >>> 24] ^ (c2 >>> 24));
        out[outOff++] = (byte) (inverseSbox[(s2 >>> 16) & 0xff] ^ (c2 >>> 16));
        out[outOff++] = (byte) (inverseSbox[(s1 >>> 8) & 0xff] ^ (c2 >>> 8));
        out[outOff] = (byte) (inverseSbox[s0 & 0xff] ^ c2);
        return BLOCK_SIZE;
    }

    @Override
    public void clearSensitiveData() {
        Zeroizer.wipeInts(roundKeys);
        rounds = 0;
    }

    @Override
    public Object clone() {
        try {
            AesCipher cpy = (AesCipher) super.clone();

            // Object.clone copies only the reference to roundKeys, so without this line both
            // objects would share one schedule, and a wipe or re-init of either would change the
            // other.
            cpy.roundKeys = Cloner.copyInts(roundKeys);
            return cpy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    /**
     * Ignores params; it has no effect on the schedule or the round count.
     */
    public void setAlgorithmParams(AlgorithmParams params) {
    }

    /**
     * Leaves roundKeys and rounds untouched; the schedule changes only through init or
     * clearSensitiveData.
     */
    @Override
    public void reInit(AlgorithmParams params) {
    }

    @Override
    public String getAlg() {
        return "AES";
    }
}
