/*
 * Static helpers for hex decoding and big-endian packing. The many same-behaviour names, such as
 * putInt, writeLong, longToBytes, bytesToInt and readLong, all forward to writeInt, storeLong or
 * loadLong.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Conversions between numbers, hex strings and bytes. Multi-byte values are big-endian.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Decodes a hex string of even length, upper or lower case.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // An odd-length string loses its last character, since len rounds down; for example, "abc"
        // gives one byte.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // The first digit goes into the top nibble and the second below it: "3f" gives 3 << 4
            // | 15 = 0x3f.
            out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return out;
    }

    public static byte[] intToBytes(int v) {
        byte[] out = new byte[4];
        writeInt(v, out, 0);
        return out;
    }

    public static byte[] toBytes(long v) {
        byte[] out = new byte[8];
        storeLong(v, out, 0);
        return out;
    }

    public static void writeInt(int v, byte[] out, int off) {
        // Most significant byte first: 0x01020304 is written as 01 02 03 04.
        out[off] = (byte) (v >>> 24);
        out[off + 1] = (byte) (v >>> 16);
        out[off + 2] = (byte) (v >>> 8);
        out[off + 3] = (byte) v;
    }

    public static void putInt(int v, byte[] out, int off) {
        writeInt(v, out, off);
    }

    public static void storeLong(long v, byte[] out, int off) {
        // Fills from the last byte back, taking the low 8 bits and then shifting unsigned, so
        // 0x0102L ends up as six zero bytes followed by 01 02.
        for (int i = 7; i >= 0; i--) {
            out[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static void writeLong(long v, byte[] out, int off) {
        storeLong(v, out, off);
    }

    public static void longToBytes(long v, byte[] out, int off) {
        storeLong(v, out, off);
    }

    /**
     * Reads len bytes (at most 4) from off as a big-endian number.
     */
    public static int toInt(byte[] in, int off, int len) {
        // The cast keeps the low 32 bits, so the four bytes ff ff ff ff read as 0xffffffffL and
        // come back as -1.
        return (int) loadLong(in, off, len);
    }

    public static int bytesToInt(byte[] in, int off, int len) {
        return (int) loadLong(in, off, len);
    }

    /**
     * Reads len bytes (at most 8) from off as a big-endian number.
     */
    public static long loadLong(byte[] in, int off, int len) {
        long v = 0;
        // Each step shifts the total one byte left. A len of 0 gives 0, and more than 8 bytes
        // pushes the earliest ones out of the top.
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (in[off + i] & 0xff);
        }
        return v;
    }

    public static long readLong(byte[] in, int off, int len) {
        return loadLong(in, off, len);
    }
}
