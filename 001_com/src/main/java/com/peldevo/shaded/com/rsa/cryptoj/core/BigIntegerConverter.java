/*
 * Converts between BigInteger values, ints, longs, chars and unsigned big-endian byte arrays. The
 * BigInteger path strips the single sign byte Java adds, and its two aliases give the same result.
 * Writers put fixed-width big-endian values into a caller's buffer at an offset without checking
 * its size. Readers treat every byte as unsigned.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;

/**
 * Conversions between {@link BigInteger} values, primitive integers and the unsigned big-endian
 * byte arrays the native module takes.
 */
public final class BigIntegerConverter
{
    private BigIntegerConverter()
    {
    }

    /**
     * The unsigned big-endian bytes of a non-negative value, without the sign byte that
     * {@link BigInteger#toByteArray()} adds when the top bit is set. Zero gives one zero byte.
     *
     * @param value the value, or {@code null}
     * @return the bytes, or {@code null}
     */
    public static byte[] toNative(BigInteger value)
    {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.toByteArray();
        // Only one leading zero is removed, since toByteArray adds at most one: 255 encodes as 00
        // FF and returns FF. Zero encodes as the single byte 00 and is kept because its length is
        // 1. Negative values start with a nonzero byte, so their two's complement bytes come back
        // unchanged.
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] out = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, out, 0, out.length);
            return out;
        }
        return bytes;
    }

    /**
     * Same as {@link #toNative(BigInteger)}.
     *
     * @param value the value, or {@code null}
     * @return the unsigned big-endian bytes, or {@code null}
     */
    public static byte[] toBytes(BigInteger value)
    {
        return toNative(value);
    }

    /**
     * Same as {@link #toNative(BigInteger)}.
     *
     * @param value the value, or {@code null}
     * @return the unsigned big-endian bytes, or {@code null}
     */
    public static byte[] toByteArray(BigInteger value)
    {
        return toNative(value);
    }

    /**
     * The unsigned big-endian bytes of an int, without leading zero bytes.
     *
     * @param value the value, read as unsigned
     * @return the bytes; zero gives one zero byte
     */
    public static byte[] toBytes(int value)
    {
        int len = 4;
        // Drops leading zero bytes but keeps at least one. For 0x1234, the shifts by 24 and 16
        // give 0 and the shift by 8 gives 0x12, so len is 2 and the output is 12 34. A negative
        // int keeps all four bytes.
        while (len > 1 && (value >>> ((len - 1) * 8)) == 0) {
            len--;
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (value >>> ((len - 1 - i) * 8));
        }
        return out;
    }

    /**
     * Reads an unsigned big-endian integer. Only the low 64 bits are kept.
     *
     * @param value the bytes
     * @return the value
     */
    public static long toLong(byte[] value)
    {
        long result = 0;
        for (byte b : value) {
            // Each byte shifts the earlier value up 8 bits, so with more than 8 bytes the first
            // bytes drop off the top. An empty array gives 0.
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Turns each byte into the char of the same unsigned value, as for a password held in a key
     * encoding.
     *
     * @param value the bytes
     * @return the chars
     */
    public static char[] toCharArray(byte[] value)
    {
        char[] out = new char[value.length];
        for (int i = 0; i < value.length; i++) {
            // Masking keeps each char in 0 to 255; without it, negative bytes would become chars
            // near 0xFFFF.
            out[i] = (char) (value[i] & 0xFF);
        }
        return out;
    }

    /**
     * Writes an int as four big-endian bytes.
     *
     * @param value the value
     * @param out the buffer
     * @param offset where the first byte goes
     */
    public static void writeBigEndian(int value, byte[] out, int offset)
    {
        // There is no bounds check: an offset closer than 4 bytes to the end throws
        // ArrayIndexOutOfBoundsException after the earlier bytes are already written.
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    /**
     * Writes a long as eight big-endian bytes.
     *
     * @param value the value
     * @param out the buffer
     * @param offset where the first byte goes
     */
    public static void writeBigEndian(long value, byte[] out, int offset)
    {
        // The high 32 bits go first and the low half follows at offset + 4, which gives big-endian
        // order over eight bytes.
        writeBigEndian((int) (value >>> 32), out, offset);
        writeBigEndian((int) value, out, offset + 4);
    }

    /**
     * Same as {@link #writeBigEndian(long, byte[], int)}.
     *
     * @param value the value
     * @param out the buffer
     * @param offset where the first byte goes
     */
    public static void writeLong(long value, byte[] out, int offset)
    {
        writeBigEndian(value, out, offset);
    }
}
