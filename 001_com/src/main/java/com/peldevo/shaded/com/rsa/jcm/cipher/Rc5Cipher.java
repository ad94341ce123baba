/*
 * Keyed RC5 block cipher working on two 32-bit little-endian words, so 8-byte blocks. setKey
 * builds keyTable from the key bytes; encryptBlock walks it forward in pairs and decryptBlock
 * walks it backward. The table length fixed by the round count is shared by all three methods.
 * clearSensitiveData zeroes the table in place.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Implementation of the RC5 cipher.
 */
public final class Rc5Cipher extends BlockCipherBase {
    /**
     * Expanded key schedule, rebuilt in place by every setKey call; for 12 rounds it has 26
     * entries, entries 0 and 1 plus twelve pairs.
     */
    private int[] keyTable;
    private final int tableSize;
    private static final int P32 = 0xB7E15163;
    private static final int Q32 = 0x9E3779B9;

    /**
     * Creates a new, uninitialized object of this class.
     *
     * @param rounds number of rounds
     */
    public Rc5Cipher(final int rounds) {
        tableSize = (2 * rounds) + 2;
        keyTable = new int[tableSize];
    }

     @Override
    public Object clone() {
        // super.clone() alone would leave the clone sharing keyTable with this instance, so the
        // field is reassigned from cloneInts.
        final Rc5Cipher cipher = (Rc5Cipher) super.clone();
        cipher.keyTable = ArrayCopier.cloneInts(keyTable);
        return cipher;
    }

     @Override
    void setKey(final byte[] key) {
        SensitiveDataClearer.clearInts(keyTable);

        int offset = 0;

        int keyBytes = key.length;
        // An empty key still gets one all-zero word so the mixing loop has something to index;
        // otherwise bytes round up to words, e.g. 10 bytes give 3 words.
        final int wordCount = (keyBytes == 0 ? 1 : (keyBytes + 3) / 4);
        final int[] tempKey = new int[wordCount];

        int index = 0;

        // Collect keyBytes into tempKey
        while (keyBytes >= 4) {
            tempKey[index++] = (key[offset] & 0xFF)
                | ((key[offset + 1] & 0xFF) << 8)
                | ((key[offset + 2] & 0xFF) << 16)
                | ((key[offset + 3] & 0xFF) << 24);
            offset += 4;
            keyBytes -= 4;
        }
        // The 1 to 3 leftover bytes fill the low end of the last word; with 10 bytes, bytes 8 and
        // 9 become bits 0-15 of tempKey[2].
        if (keyBytes > 0) {
            int value = 0;
            int shift = 0;
            do {
                value |= (key[offset++] & 0xFF) << shift;
                shift += 8;
                keyBytes--;
            } while (keyBytes > 0);
            tempKey[index] = value;
        }

        // Initialize the keyTable with magic numbers
        keyTable[0] = P32;
        for (int i = 1; i < tableSize; i++) {
            keyTable[i] = keyTable[i - 1] + Q32;
        }

        int i = 0;
        int j = 0;
        int a = 0;
        int b = 0;

        // Mixing runs three passes over the longer of the two arrays, e.g. 3 * 26 = 78 steps for
        // 12 rounds and any key up to 104 bytes; i and j wrap independently.
        index = wordCount > tableSize ? 3 * wordCount : 3 * tableSize;

        while (index > 0) {
            // Rotates left by 3; the next statement rotates by the low five bits of a + b, where a
            // zero amount is harmless because Java masks a shift of 32 to 0.
            keyTable[i] = a = (a + b + keyTable[i]) << 3 | (a + b + keyTable[i]) >>> (32 - 3);
            b = tempKey[j] = (tempKey[j] + a + b)
                << (a + b & 0x1F) | (tempKey[j] + a + b) >>> (32 - (a + b & 0x1F));

            i++;
            if (i >= tableSize) {
                i = 0;
            }
            j++;
            if (j >= wordCount) {
                j = 0;
            }
            index--;
        }
        // Only keyTable keeps key-derived data once the word form is wiped.
        SensitiveDataClearer.clearInts(tempKey);
    }

     @Override
    void encryptBlock(final byte[] in, final int inOff, final byte[] out, final int outOff) {
        int index = inOff;
        int a = in[index++] & 0xFF | (in[index++] & 0xFF) << 8 | (in[index++] & 0xFF) << 16
            | (in[index++] & 0xFF) << 24;
        int b = in[index++] & 0xFF | (in[index++] & 0xFF) << 8 | (in[index++] & 0xFF) << 16
            | (in[index++] & 0xFF) << 24;
        // The first two table entries are added to the input words before any round.
        a += keyTable[0];
        b += keyTable[1];
        for (int i = 2; i < tableSize; i += 2) {
            a = ((a ^ b) << (b & 0x1F) | (a ^ b) >>> (32 - (b & 0x1F))) + keyTable[i];
            b = ((b ^ a) << (a & 0x1F) | (b ^ a) >>> (32 - (a & 0x1F))) + keyTable[i + 1];
        }
        index = outOff;
        out[index++] = (byte) a;
        out[index++] = (byte) (a >>> 8);
        out[index++] = (byte) (a >>> 16);
        out[index++] = (byte) (a >>> 24);
        out[index++] = (byte) b;
        out[index++] = (byte) (b >>> 8);
        out[index++] = (byte) (b >>> 16);
        out[index] = (byte) (b >>> 24);
    }

     @Override
    void decryptBlock(final byte[] in, final int inOff, final byte[] out, final int outOff) {
        int index = inOff;
        int a = in[index++] & 0xFF | (in[index++] & 0xFF) << 8 | (in[index++] & 0xFF) << 16
            | (in[index++] & 0xFF) << 24;
        int b = in[index++] & 0xFF | (in[index++] & 0xFF) << 8 | (in[index++] & 0xFF) << 16
            | (in[index++] & 0xFF) << 24;
        // Runs i from tableSize - 1 down to 3, undoing each round's add, rotate and XOR in reverse
        // before the starting additions are removed.
        for (int i = tableSize - 1; i > 2; i -= 2) {
            b = ((b - keyTable[i]) >>> (a & 0x1F) | (b - keyTable[i]) << (32 - (a & 0x1F))) ^ a;
            a = ((a - keyTable[i - 1]) >>> (b & 0x1F) | (a - keyTable[i - 1]) << (32 - (b & 0x1F))) ^ b;
        }
        b -= keyTable[1];
        a -= keyTable[0];
        index = outOff;
        out[index++] = (byte) a;
        out[index++] = (byte) (a >>> 8);
        out[index++] = (byte) (a >>> 16);
        out[index++] = (byte) (a >>> 24);
        out[index++] = (byte) b;
        out[index++] = (byte) (b >>> 8);
        out[index++] = (byte) (b >>> 16);
        out[index] = (byte) (b >>> 24);
    }

     @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clearInts(keyTable);
    }
}
