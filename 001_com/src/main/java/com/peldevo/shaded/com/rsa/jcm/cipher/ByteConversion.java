/*
 * Thin big-endian wrappers over ByteUtil: a long to 8 bytes, an int to 4 bytes, and up to 8 bytes
 * back to a long.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Big-endian conversions between numbers and bytes.
 */
final class ByteConversion {

    private ByteConversion() {
    }

    static byte[] fromLong(long v) {
        return ByteUtil.toBytes(v);
    }

    static byte[] fromInt(int v) {
        return ByteUtil.intToBytes(v);
    }

    /**
     * The len bytes (at most 8) at offset as a number.
     */
    static long toLong(byte[] in, int offset, int len) {
        return ByteUtil.loadLong(in, offset, len);
    }
}
