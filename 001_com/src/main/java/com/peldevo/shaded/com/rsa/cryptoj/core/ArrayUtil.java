/*
 * Gathers stateless static helpers for byte, char and int arrays: copying, comparing byte ranges,
 * shortening output buffers to the count written, and hex text through ValueClassSupport.
 * regionEquals defers to regionMatches, and trim is truncate plus clearing of the old buffer.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;

/**
 * Array helpers: copies, region comparison, cutting output buffers to the length written, and
 * hex text.
 */
public final class ArrayUtil
{
    /**
     * The line separator of the platform.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * The line separator used by the {@code toString} methods.
     */
    public static final String NEWLINE = LINE_SEPARATOR;

    private ArrayUtil()
    {
    }

    /**
     * Copies an int array.
     *
     * @param data the array, or {@code null}
     * @return a copy, or {@code null}
     */
    public static int[] copyArray(int[] data)
    {
        return data == null ? null : data.clone();
    }

    /**
     * Copies a range of a char array.
     *
     * @param data the array
     * @param offset the start of the range
     * @param length the length of the range
     * @return a new array
     */
    public static char[] copyRange(char[] data, int offset, int length)
    {
        // Arrays.copyOfRange pads with zeros past the end, so copyRange on a 3-element array with
        // offset 2 and length 3 returns the last element and two zero chars.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * Copies a range of a byte array.
     *
     * @param data the array
     * @param offset the start of the range
     * @param length the length of the range
     * @return a new array
     */
    public static byte[] slice(byte[] data, int offset, int length)
    {
        // A negative length, or offset + length overflowing int, throws IllegalArgumentException;
        // an offset outside the array throws ArrayIndexOutOfBoundsException.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * Compares two byte ranges; ranges of different lengths are not equal.
     *
     * @return whether the ranges hold the same bytes
     */
    public static boolean regionEquals(byte[] first, int firstOffset, int firstLength,
                                       byte[] second, int secondOffset, int secondLength)
    {
        if (firstLength != secondLength) {
            return false;
        }
        return regionMatches(first, firstOffset, firstLength, second, secondOffset, secondLength);
    }

    /**
     * Compares two byte ranges of the same length, in time independent of where they differ.
     *
     * @return whether the ranges hold the same bytes; {@code false} if the lengths differ
     */
    public static boolean regionMatches(byte[] first, int firstOffset, int firstLength,
                                        byte[] second, int secondOffset, int secondLength)
    {
        if (firstLength != secondLength) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < firstLength; i++) {
            // XOR is zero only for equal bytes, and OR-ing keeps any difference, so the loop never
            // exits early; 0x0F against 0x0E sets diff to 1 for good.
            diff |= first[firstOffset + i] ^ second[secondOffset + i];
        }
        return diff == 0;
    }

    /**
     * Cuts an output buffer to the bytes written. The buffer itself is returned when it is full.
     *
     * @param length the number of bytes written
     * @param data the buffer
     * @return the first {@code length} bytes
     */
    public static byte[] truncate(int length, byte[] data)
    {
        // When nothing needs cutting, the caller gets the same array back and still shares it with
        // whoever wrote into it.
        if (length == data.length) {
            return data;
        }
        // A length beyond data.length pads with zeros, and a negative one throws
        // NegativeArraySizeException.
        return Arrays.copyOf(data, length);
    }

    /**
     * Cuts an output buffer that may hold sensitive data to the bytes written; when a copy is
     * made, the buffer is cleared.
     *
     * @param length the number of bytes written
     * @param data the buffer
     * @return the first {@code length} bytes
     */
    public static byte[] trim(int length, byte[] data)
    {
        if (length == data.length) {
            // Nothing is cleared on this path, since the returned array is the buffer itself.
            return data;
        }
        byte[] out = Arrays.copyOf(data, length);
        // The buffer is cleared only after the copy is taken, so out keeps the data.
        Arrays.fill(data, (byte) 0);
        return out;
    }

    /**
     * Hex text of a byte array, two digits a byte.
     *
     * @param data the bytes, or {@code null}
     * @return the hex text, or {@code "null"}
     */
    public static String toHexString(byte[] data)
    {
        return ValueClassSupport.toHex(data);
    }
}
