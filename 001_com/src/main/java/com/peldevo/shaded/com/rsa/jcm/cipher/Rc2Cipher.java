/*
 * Implements the RC2 block cipher on 8-byte blocks. init checks for a secret key of 1 to 128
 * bytes, applies the effective-key-bits parameter, and expands the key into 64 16-bit subkeys
 * stored in expandedKey. doFinal runs the encrypting direction: 16 mixing rounds with two mashing
 * rounds between them. update runs the exact inverse; each transforms one block per call from that
 * shared schedule, so init must run before either. init does not read its operation argument, so
 * the direction depends only on which method is called, and reInit replays init with the stored
 * key.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Holds per-key state (schedule, effective bits, key), so one instance serves one key at a time;
 * clone gives it a schedule array of its own.
 */
final public class Rc2Cipher implements SymmetricCipher {
    /**
     * Block length in bytes, which is four 16-bit words; update, doFinal and getBlockSize all
     * report it.
     */
    static public final int BLOCK_SIZE = 8;

    /**
     * Serves as the default effective key length in bits and, in getKeyBytes, as the largest
     * accepted key length in bytes.
     */
    static private final int DEFAULT_KEY_BITS = 128;
    /**
     * Lower and upper bounds for the effective key length that setAlgorithmParams accepts; 1024
     * bits covers the whole 128-byte expansion buffer.
     */
    static public final int MIN_EFFECTIVE_KEY_BITS = 1;
    static public final int MAX_EFFECTIVE_KEY_BITS = 1024;
    static private final String INVALID_KEY_LENGTH_MESSAGE = "Invalid key length, expected bit length between " + MIN_EFFECTIVE_KEY_BITS + " and " +
                                                                          MAX_EFFECTIVE_KEY_BITS;
    /**
     * First array loaded from the RC2.bin resource; every index into it below is masked into
     * 0..255.
     */
    static private final byte[] PI_TABLE = ResourceArrayLoader.loadByteArrays("RC2.bin")[0];

    /**
     * 64 subkeys, each in 0..0xFFFF, filled by init and read by both block methods; all zero until
     * init runs.
     */
    private int[] expandedKey = new int[64];

    /**
     * Effective key length in bits, set by setAlgorithmParams before the reduction step in init
     * reads it.
     */
    private int effectiveKeyBits = DEFAULT_KEY_BITS;

    /**
     * Kept only so reInit can rebuild the schedule; clearSensitiveData sets it to null.
     */
    private Key key;

    @Override
    public void init (int operation, Key keyToUse, AlgorithmParams algorithmParams) throws InvalidKeyException {
        // Also rejects null, because instanceof is false for null.
        if (!(keyToUse instanceof SecretKey)) {
            throw new InvalidKeyException ("Key invalid for algorithm.");
        }

        byte[] keyBytes = getKeyBytes ((SecretKey) keyToUse);

        key = keyToUse;
        // Must come before the expansion below, which reads effectiveKeyBits; a params object of
        // another type leaves the previous value in place.
        setAlgorithmParams (algorithmParams);

        // 128-byte working buffer; the key fills the front and the extension loop fills the rest.
        byte[] temp = new byte[128];

        System.arraycopy (keyBytes, 0, temp, 0, keyBytes.length);

        // Extend the key to 128 bytes using the substitution table.
        for (int i = keyBytes.length; i < 128; ++i) {
            // temp holds signed bytes, so the sum can be negative; masking with 0xFF gives the sum
            // modulo 256 as the index. With a 5-byte key, temp[5] comes from temp[4] and temp[0],
            // and temp[6] from temp[5] and temp[1].
            int tempIndex = (temp[i - 1] + temp[i - keyBytes.length]) & 0xFF;
            temp[i] = PI_TABLE[tempIndex];
        }

        // Reduce the key to the effective key length.
        int len = (effectiveKeyBits + 7) / 8;
        // len is the effective length in bytes and zeros the unused high bits of its top byte. 128
        // bits gives len 16, zeros 0, mask 0xFF; 63 bits gives len 8, zeros 1, mask 0x7F; 1024
        // bits gives len 128, so index 0 is the masked byte.
        int zeros = (len * 8) - effectiveKeyBits;
        int mask = 0xFF >>> zeros;
        int b = temp[128 - len];

        // Only the lowest of the len effective bytes is masked before substitution; b is
        // sign-extended, but the mask keeps the index within 0..255.
        temp[128 - len] = PI_TABLE[b & mask];

        // Rebuilds each byte below 128 - len from the byte just above it and the byte len places
        // higher, working downward so every step reads values already rewritten; with len 128 the
        // loop starts at -1 and does nothing.
        for (int i = 127 - len; i >= 0; --i) {
            temp[i] = PI_TABLE[(temp[i + 1] ^ temp[i + len]) & 0xFF];
        }

        // The old schedule is zeroed before the 64 new subkeys overwrite it.
        SensitiveDataClearer.clearInts (expandedKey);

        // Build the 64 little-endian 16-bit subkeys.
        for (int i = 0; i < 64; ++i) {
            // Little-endian pairs: temp[0] = 0x34 and temp[1] = 0x12 give subkey 0x1234; the mask
            // removes the sign extension of the high byte.
            int value = (temp[i * 2 + 1] << 8) & 0xFFFF;
            expandedKey[i] = (value + (temp[i * 2] & 0xFF));
        }

        // Both buffers are zeroed once the schedule is built; keyBytes is whatever getKeyData
        // returned.
        SensitiveDataClearer.clearBytes (keyBytes);
        SensitiveDataClearer.clearBytes (temp);
    }

    @Override
    public int doFinal (byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // Reads exactly 8 bytes as four little-endian 16-bit words; bytes 01 02 give x10 = 0x0201.
        int x10 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x32 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x54 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x76 = (input[inputOffset++] & 0xFF) + ((input[inputOffset] & 0xFF) << 8);

        // Each step adds bits from two other words, chosen by a third (where x76 is set take x54,
        // else x32), plus a subkey, then rotates left by 1, 2, 3 or 5. Words are never masked to
        // 16 bits: addition, AND, NOT and left shift only move information upward, so the low 16
        // bits stay exact, and the output and the &63 indices read only those.
        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[0];
        // The left shift forms the high part, and the top bit of the low 16 bits wraps to bit 0;
        // 0x8001 becomes 0x0003 in its low 16 bits.
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[1];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[2];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[3];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        // Five mixing rounds use subkeys 0 through 19 before the first mash.
        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[4];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[5];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[6];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[7];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[8];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[9];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[10];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[11];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[12];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[13];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[14];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[15];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[16];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[17];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[18];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[19];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        // Mashing round
        x10 += expandedKey[x76 & 63];
        // Each mash adds the subkey chosen by the low 6 bits of the word updated just before, so
        // the index always lies in 0..63.
        x32 += expandedKey[x10 & 63];
        x54 += expandedKey[x32 & 63];
        x76 += expandedKey[x54 & 63];

        // Six mixing rounds on subkeys 20 through 43 sit between the two mashes; five more on 44
        // through 63 follow, 16 in all.
        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[20];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[21];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[22];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[23];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[24];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[25];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[26];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[27];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[28];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[29];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[30];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[31];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[32];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[33];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[34];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[35];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[36];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[37];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[38];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[39];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[40];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[41];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[42];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[43];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        // Mashing round
        x10 += expandedKey[x76 & 63];
        x32 += expandedKey[x10 & 63];
        x54 += expandedKey[x32 & 63];
        x76 += expandedKey[x54 & 63];

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[44];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[45];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[46];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[47];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[48];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[49];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[50];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[51];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[52];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[53];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[54];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[55];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[56];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[57];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[58];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[59];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        x10 += (x76 & x54) + (~x76 & x32) + expandedKey[60];
        x10 = (x10 << 1) | ((x10 & 0xFFFF) >>> 15);
        x32 += (x10 & x76) + (~x10 & x54) + expandedKey[61];
        x32 = (x32 << 2) | ((x32 & 0xFFFF) >>> 14);
        x54 += (x32 & x10) + (~x32 & x76) + expandedKey[62];
        x54 = (x54 << 3) | ((x54 & 0xFFFF) >>> 13);
        x76 += (x54 & x32) + (~x54 & x10) + expandedKey[63];
        x76 = (x76 << 5) | ((x76 & 0xFFFF) >>> 11);

        // Writes each word's low 16 bits back little-endian; the byte casts drop whatever built up
        // above bit 15 during the rounds.
        output[outputOffset++] = (byte) x10;
        output[outputOffset++] = (byte) (x10 >>> 8);
        output[outputOffset++] = (byte) x32;
        output[outputOffset++] = (byte) (x32 >>> 8);
        output[outputOffset++] = (byte) x54;
        output[outputOffset++] = (byte) (x54 >>> 8);
        output[outputOffset++] = (byte) x76;
        output[outputOffset]   = (byte) (x76 >>> 8);

        return BLOCK_SIZE;
    }

    @Override
    public int update (byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // Undoes doFinal in reverse order: each word is rotated right first, then the same subkey
        // and mixing terms are subtracted. x76 goes before x54, x32 and x10, so the words its
        // terms read still hold the values they had at that point in encryption.
        int x10 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x32 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x54 = (input[inputOffset++] & 0xFF) + ((input[inputOffset++] & 0xFF) << 8);
        int x76 = (input[inputOffset++] & 0xFF) + ((input[inputOffset] & 0xFF) << 8);

        // Right rotate by 5: the masked low 16 bits shifted right, combined with the word shifted
        // up by 11; bits above 15 are again ignored.
        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[63] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[62] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[61] + (x10 & x76) + (~x10 & x54);
        // Inverse of the rotate by 1: a low half of 0x0003 becomes 0x8001, restoring the value
        // before encryption rotated it.
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[60] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[59] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[58] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[57] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[56] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[55] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[54] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[53] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[52] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[51] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[50] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[49] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[48] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[47] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[46] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[45] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[44] + (x76 & x54) + (~x76 & x32);

        // Reverse mashing round
        x76 -= expandedKey[x54 & 63];
        // Subtracts in the opposite order to the mash, x76 first: encryption added to x76 last,
        // using the already-updated x54, so undoing it first leaves x54 holding the value that
        // chose the index.
        x54 -= expandedKey[x32 & 63];
        x32 -= expandedKey[x10 & 63];
        x10 -= expandedKey[x76 & 63];

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[43] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[42] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[41] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[40] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[39] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[38] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[37] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[36] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[35] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[34] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[33] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[32] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[31] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[30] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[29] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[28] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[27] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[26] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[25] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[24] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[23] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[22] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[21] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[20] + (x76 & x54) + (~x76 & x32);

        // Reverse mashing round
        x76 -= expandedKey[x54 & 63];
        x54 -= expandedKey[x32 & 63];
        x32 -= expandedKey[x10 & 63];
        x10 -= expandedKey[x76 & 63];

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[19] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[18] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[17] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[16] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[15] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[14] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[13] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[12] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[11] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[10] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[9] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[8] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[7] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[6] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[5] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[4] + (x76 & x54) + (~x76 & x32);

        x76 = ((x76 & 0xFFFF) >>> 5) | (x76 << 11);
        x76 -= expandedKey[3] + (x54 & x32) + (~x54 & x10);
        x54 = ((x54 & 0xFFFF) >>> 3) | (x54 << 13);
        x54 -= expandedKey[2] + (x32 & x10) + (~x32 & x76);
        x32 = ((x32 & 0xFFFF) >>> 2) | (x32 << 14);
        x32 -= expandedKey[1] + (x10 & x76) + (~x10 & x54);
        x10 = ((x10 & 0xFFFF) >>> 1) | (x10 << 15);
        x10 -= expandedKey[0] + (x76 & x54) + (~x76 & x32);

        // Same little-endian output as doFinal; only the low 16 bits of each word are written.
        output[outputOffset++] = (byte) x10;
        output[outputOffset++] = (byte) (x10 >>> 8);
        output[outputOffset++] = (byte) x32;
        output[outputOffset++] = (byte) (x32 >>> 8);
        output[outputOffset++] = (byte) x54;
        output[outputOffset++] = (byte) (x54 >>> 8);
        output[outputOffset++] = (byte) x76;
        output[outputOffset] = (byte) (x76 >>> 8);

        return BLOCK_SIZE;
    }

    @Override
    public int getBlockSize () {
        return BLOCK_SIZE;
    }

    /**
     * Accepts keys of 1 to 128 bytes, which keeps the arraycopy in init inside the 128-byte
     * buffer. An empty key is refused because the extension loop would read temp[-1].
     */
    private byte[] getKeyBytes (SecretKey secretKey) throws InvalidKeyException {
        byte[] keyBytes = secretKey.getKeyData();

        if ((keyBytes.length == 0) || (keyBytes.length > DEFAULT_KEY_BITS)) {
            throw new InvalidKeyException (INVALID_KEY_LENGTH_MESSAGE);
        }

        return keyBytes;
    }

    /**
     * null resets to 128 bits. An AlgInputParams supplies the value named effectiveKeyBits, with
     * 128 passed as the default, and it must lie in 1..1024. Any other params type leaves
     * effectiveKeyBits as it was, possibly from an earlier init.
     */
    public void setAlgorithmParams (AlgorithmParams params) throws InvalidAlgorithmParameterException {
        if (params == null) {
            effectiveKeyBits = DEFAULT_KEY_BITS;
        } else if (params instanceof AlgInputParams) {
            effectiveKeyBits = AlgParamUtil.getInt ((AlgInputParams) params,
                                                    "effectiveKeyBits", DEFAULT_KEY_BITS);
            if ((effectiveKeyBits < MIN_EFFECTIVE_KEY_BITS) || (effectiveKeyBits > MAX_EFFECTIVE_KEY_BITS)) {
                throw new InvalidAlgorithmParameterException (INVALID_KEY_LENGTH_MESSAGE);
            }
        }
    }

    @Override
    public void clearSensitiveData() {
        // After this the stored key is null, so a reInit with non-null params fails the SecretKey
        // check in init; init must be called again with a key.
        key = null;
        effectiveKeyBits = DEFAULT_KEY_BITS;

        SensitiveDataClearer.clearInts (expandedKey);
    }

    @Override
    public String getAlg() {
        return "RC2";
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so key is shared; expandedKey is replaced by
            // the result of ArrayCopier.copyInts rather than keeping the shared reference.
            Rc2Cipher result = (Rc2Cipher) super.clone();

            result.expandedKey = ArrayCopier.copyInts (expandedKey);

            return result;
        } catch (CloneNotSupportedException cnse) {
            // Turns the checked exception into a CryptoException, so clone declares none.
            throw new CryptoException ("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }  //clone

    @Override
    public void reInit (AlgorithmParams algParams) {
        // Null params leave the current schedule and effective bits unchanged; otherwise the
        // schedule is rebuilt from the stored key and the new params, and init does not read the
        // operation value 1.
        if (algParams != null) {
            init (1, key, algParams);
        }
    }
}  //Rc2Cipher
