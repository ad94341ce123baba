/*
 * Exposes a public range-equality check that passes its arguments straight to
 * ArrayUtil.regionEquals.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Byte range comparison.
 */
public final class ByteRangeComparer
{
    private ByteRangeComparer()
    {
    }

    /**
     * @return whether the two ranges have the same length and bytes
     * @see ArrayUtil#regionEquals(byte[], int, int, byte[], int, int)
     */
    public static boolean regionEquals(byte[] first, int firstOffset, int firstLength, byte[] second, int secondOffset,
                            int secondLength)
    {
        // No checks are made here; the arguments go to ArrayUtil in the same order.
        return ArrayUtil.regionEquals(first, firstOffset, firstLength, second, secondOffset, secondLength);
    }
}
