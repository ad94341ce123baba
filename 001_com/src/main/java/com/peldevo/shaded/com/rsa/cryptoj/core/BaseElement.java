/*
 * Converts values between longs, chars and bytes with fixed big-endian or low-byte rules and no
 * checks beyond array length.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Conversions between numbers, characters and bytes used by the JCE layer.
 */
public final class BaseElement
{
    private BaseElement()
    {
    }

    /**
     * @return the value as 8 bytes, most significant first
     */
    public static byte[] toByteArray(long value)
    {
        byte[] out = new byte[8];
        // Fills from the last byte back while shifting unsigned, so 258 gives 00 00 00 00 00 00 01
        // 02 and negative values keep all their bits.
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    /**
     * @return the low 8 bits of each character, as PBE keys encode a password
     */
    public static byte[] charsToBytes(char[] chars)
    {
        byte[] out = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Only the low byte is kept, so a char above 0xFF loses its high byte and bytesToChars
            // can restore only chars 0 to 255.
            out[i] = (byte) chars[i];
        }
        return out;
    }

    /**
     * The reverse of {@link #charsToBytes(char[])}: each byte as a character 0 to 255.
     */
    public static char[] bytesToChars(byte[] bytes)
    {
        char[] out = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The 0xFF mask stops sign extension, so byte -1 becomes char 255 rather than 0xFFFF.
            out[i] = (char) (bytes[i] & 0xFF);
        }
        return out;
    }
}
