/*
 * Static helpers that turn an int or a char array into the byte arrays the native module takes;
 * the int form delegates to BigIntegerConverter.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Conversions to the byte arrays the native module takes.
 */
public final class NativeByteConverter
{
    private NativeByteConverter()
    {
    }

    /**
     * The unsigned big-endian bytes of an int, without leading zero bytes.
     *
     * @param value the value
     * @return the bytes; zero gives one zero byte
     */
    public static byte[] toBytes(int value)
    {
        return BigIntegerConverter.toBytes(value);
    }

    /**
     * The low eight bits of each char, the inverse of {@link BigIntegerConverter#toCharArray}.
     *
     * @param value the chars
     * @return a new array of the same length
     */
    public static byte[] toBytes(char[] value)
    {
        byte[] out = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            // The cast keeps the low 8 bits only: 'A' (0x41) gives 0x41, and so does U+0141, so
            // chars above 0xFF lose their high byte.
            out[i] = (byte) value[i];
        }
        return out;
    }
}
