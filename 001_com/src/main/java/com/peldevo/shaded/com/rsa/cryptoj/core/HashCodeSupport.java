/*
 * Builds hash codes one field at a time in the style of Objects.hash: each fold multiplies the
 * running value by 31 and adds the next field's hash. The Object overload sends the field to
 * hashOf, which picks content hashing for arrays and collections and recurses into lists and other
 * collections. That lets array fields held inside them also hash by content. The typed overloads
 * skip the dispatch. All arithmetic is int and wraps on overflow, which is acceptable for a hash.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Hash code building: each method folds one more field into a running hash code, as in
 * {@code HashCodeSupport.fold(HashCodeSupport.fold(7, first), second)}. {@code null} fields
 * count as 0. Arrays and lists of arrays hash by content, matching the equality of
 * {@link ValueClassSupport}.
 */
public final class HashCodeSupport
{
    /**
     * 31 is the same factor that String.hashCode and List.hashCode use, so list results here match
     * that formula over element hashes.
     */
    private static final int MULTIPLIER = 31;

    /**
     * Only static methods, so no instances are made.
     */
    private HashCodeSupport()
    {
    }

    /**
     * Folds an object's hash code into {@code seed}.
     *
     * @param seed the hash code so far
     * @param value the field, or {@code null}
     * @return the new hash code
     */
    public static int fold(int seed, Object value)
    {
        // Example: fold(7, null) is 7*31+0 = 217, and folding true after that gives 217*31+1 =
        // 6728.
        return seed * MULTIPLIER + hashOf(value);
    }

    /**
     * Folds an int into {@code seed}.
     *
     * @param seed the hash code so far
     * @param value the field
     * @return the new hash code
     */
    public static int fold(int seed, int value)
    {
        // The int is used as its own hash, as Integer.hashCode does.
        return seed * MULTIPLIER + value;
    }

    /**
     * Folds a boolean into {@code seed}.
     *
     * @param seed the hash code so far
     * @param value the field
     * @return the new hash code
     */
    public static int fold(int seed, boolean value)
    {
        // True adds 1 and false adds 0, unlike Boolean.hashCode.
        return seed * MULTIPLIER + (value ? 1 : 0);
    }

    /**
     * Folds the contents of a byte array into {@code seed}.
     *
     * @param seed the hash code so far
     * @param value the field, or {@code null}
     * @return the new hash code
     */
    public static int fold(int seed, byte[] value)
    {
        // Arrays.hashCode gives 0 for null, so a null array folds like a null object.
        return seed * MULTIPLIER + Arrays.hashCode(value);
    }

    /**
     * Folds the contents of a boolean array into {@code seed}.
     *
     * @param seed the hash code so far
     * @param value the field, or {@code null}
     * @return the new hash code
     */
    public static int fold(int seed, boolean[] value)
    {
        return seed * MULTIPLIER + Arrays.hashCode(value);
    }

    /**
     * The hash code of one value; arrays and collections by content, in order for lists and
     * independent of order for other collections.
     */
    private static int hashOf(Object value)
    {
        // Null counts as 0 at every depth, including null elements inside lists and collections.
        if (value == null) {
            return 0;
        }
        // deepHashCode also hashes nested arrays by content, at any depth.
        if (value instanceof Object[]) {
            return Arrays.deepHashCode((Object[]) value);
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof boolean[]) {
            return Arrays.hashCode((boolean[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof char[]) {
            return Arrays.hashCode((char[]) value);
        }
        // Follows the List.hashCode recipe but recurses through hashOf: for [a, b] it gives
        // (1*31+hashOf(a))*31+hashOf(b), so order matters and array elements hash by content.
        if (value instanceof List) {
            int hash = 1;
            for (Object element : (List<?>) value) {
                hash = hash * MULTIPLIER + hashOf(element);
            }
            return hash;
        }
        // Summing makes the result independent of iteration order, so two sets with equal elements
        // hash alike even if they iterate in different orders; an empty collection gives 0.
        if (value instanceof Collection) {
            int hash = 0;
            for (Object element : (Collection<?>) value) {
                hash += hashOf(element);
            }
            return hash;
        }
        // Any other object uses its own hashCode.
        return value.hashCode();
    }
}
