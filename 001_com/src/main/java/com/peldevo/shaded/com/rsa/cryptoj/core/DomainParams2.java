/*
 * Static helpers that build a hashCode by folding fields one at a time into a running value with
 * the multiplier 31; callers chain the calls, passing each result in as the next hash, so the
 * order of the fields changes the result.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;

/**
 * Hash code helpers for the value classes: each step folds one field into the running hash.
 */
public final class DomainParams2
{
    private static final int MULTIPLIER = 31;

    private DomainParams2()
    {
    }

    /**
     * @return the hash folded with the field's hash, 0 for null; arrays by content
     */
    public static int combineHash(int hash, Object field)
    {
        int fieldHash;
        // Example: combineHash(1, null) gives 31 * 1 + 0 = 31, and combineHash(31, true) then
        // gives 31 * 31 + 1 = 962.
        if (field == null) {
            fieldHash = 0;
        } else if (field instanceof byte[]) {
            fieldHash = Arrays.hashCode((byte[]) field);
        } else if (field instanceof Object[]) {
            fieldHash = Arrays.deepHashCode((Object[]) field);
        } else {
            // Arrays of other primitive types, such as int[], are neither byte[] nor Object[] and
            // reach this branch.
            fieldHash = field.hashCode();
        }
        return MULTIPLIER * hash + fieldHash;
    }

    /**
     * @return the hash folded with 1 for true, 0 for false
     */
    public static int combineHash(int hash, boolean field)
    {
        return MULTIPLIER * hash + (field ? 1 : 0);
    }

    /**
     * @return the hash folded with the contents of the bytes, 0 for null
     */
    public static int hash(int hash, byte[] data)
    {
        return MULTIPLIER * hash + Arrays.hashCode(data);
    }
}
