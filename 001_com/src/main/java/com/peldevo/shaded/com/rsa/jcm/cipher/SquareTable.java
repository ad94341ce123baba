/*
 * Precomputes, at class load, the 256-entry bit-spreading table that squares a byte-sized
 * polynomial over GF(2); TABLE and SPREAD are the same array.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Squaring in GF(2)[x] spreads the bits apart: bit i of a byte goes to bit 2i of the 16-bit
 * table entry.
 */
final class SquareTable {

    /** Entry b has bit 2i set for every bit i set in b. */
    static final int[] TABLE = buildTable();

    /** The same table, under the name the polynomial code uses. */
    static final int[] SPREAD = TABLE;

    private SquareTable() {
    }

    private static int[] buildTable() {
        int[] table = new int[256];
        for (int b = 0; b < 256; b++) {
            int spread = 0;
            for (int i = 0; i < 8; i++) {
                if ((b & (1 << i)) != 0) {
                    // Example: b = 0x0B (bits 0, 1 and 3) gives bits 0, 2 and 6, which is 0x45.
                    spread |= 1 << (2 * i);
                }
            }
            table[b] = spread;
        }
        return table;
    }
}
