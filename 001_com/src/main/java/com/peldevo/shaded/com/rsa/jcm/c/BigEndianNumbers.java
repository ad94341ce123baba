/*
 * Converts between ints and unsigned big-endian byte runs, with the most significant byte first.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * Reads and writes unsigned big-endian numbers of a few bytes, such as the digits of a
 * format-preserving cipher.
 */
public final class BigEndianNumbers {

    private BigEndianNumbers() {
    }

    /**
     * The len-byte unsigned number at offset.
     */
    public static int readUnsigned(byte[] in, int offset, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            // Each byte shifts the total left by eight, so 0x01 0x02 gives 258. Four bytes with
            // the top bit set give a negative int, and beyond four bytes the earliest bytes are
            // lost.
            v = (v << 8) | (in[offset + i] & 0xff);
        }
        return v;
    }

    /**
     * Writes value as a len-byte number at offset.
     */
    public static void writeUnsigned(int value, byte[] out, int offset, int len) {
        // Fills from the last byte backward, so 258 with len 2 writes 0x01 0x02; bytes of value
        // above len are dropped.
        for (int i = len - 1; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /**
     * The four bytes as an int.
     */
    public static int toInt(byte[] in) {
        return readUnsigned(in, 0, 4);
    }

    /**
     * The int as four bytes.
     */
    public static byte[] toBytes(int value) {
        byte[] out = new byte[4];
        writeUnsigned(value, out, 0, 4);
        return out;
    }
}
