/*
 * Validates buffer ranges before use and reports null or out-of-range arguments as
 * IllegalArgumentException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Argument checks for buffer ranges.
 */
public final class BoundsChecker
{
    private BoundsChecker()
    {
    }

    /**
     * Checks that {@code buffer} holds {@code length} bytes from {@code offset}.
     *
     * @throws IllegalArgumentException if the buffer is {@code null} or the range lies outside it
     */
    public static void checkBounds(byte[] buffer, int offset, int length)
    {
        if (buffer == null) {
            throw new IllegalArgumentException("The buffer is null.");
        }
        // The test is written as offset > buffer.length - length, not offset + length >
        // buffer.length, so the sum cannot overflow int. With offset 2 and length
        // Integer.MAX_VALUE on a 10-byte buffer, 10 - MAX is negative and the range is rejected.
        if (offset < 0 || length < 0 || offset > buffer.length - length) {
            throw new IllegalArgumentException("Offset " + offset + " and length " + length
                                               + " are outside the buffer of " + buffer.length + " bytes.");
        }
    }

    /**
     * Checks that {@code offset} lies within {@code buffer} (or at its end).
     *
     * @throws IllegalArgumentException if the buffer is {@code null} or the offset lies outside it
     */
    public static void checkBounds(byte[] buffer, int offset)
    {
        // A zero length lets offset equal buffer.length, the position just past the last byte.
        checkBounds(buffer, offset, 0);
    }
}
