/*
 * Reads, hashes and prints byte content for the ASN.1 value classes, with hashing by content and
 * hex text built by ValueClassSupport.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Byte helpers for the ASN.1 values.
 */
public final class ByteUtil
{
    private ByteUtil()
    {
    }

    /**
     * Reads the remaining bytes of a buffer.
     *
     * @param buffer the buffer; its position moves to its limit
     * @return the bytes
     */
    public static byte[] readBuffer(ByteBuffer buffer)
    {
        // Sizing the array to remaining() makes get read exactly from the position to the limit,
        // so it cannot underflow.
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    /**
     * Content hash code of an array.
     */
    public static int hash(byte[] data)
    {
        // Arrays.hashCode depends only on content and gives 0 for null, so equal arrays hash
        // alike.
        return Arrays.hashCode(data);
    }

    /**
     * Hex text of an array, two digits a byte.
     */
    public static String toHex(byte[] data)
    {
        return ValueClassSupport.toHex(data);
    }
}
