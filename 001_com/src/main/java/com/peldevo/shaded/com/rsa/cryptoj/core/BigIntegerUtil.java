/*
 * Gives the key adapters one BigInteger-to-bytes call that delegates to
 * BigIntegerConverter.toNative, so the sign byte is stripped the same way everywhere.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;

/**
 * BigInteger helpers for the key adapters.
 */
public final class BigIntegerUtil
{
    private BigIntegerUtil()
    {
    }

    /**
     * The unsigned big-endian bytes of a non-negative value, without a sign byte.
     *
     * @param value the value, or {@code null}
     * @return the bytes, or {@code null}
     */
    public static byte[] toBytes(BigInteger value)
    {
        return BigIntegerConverter.toNative(value);
    }
}
