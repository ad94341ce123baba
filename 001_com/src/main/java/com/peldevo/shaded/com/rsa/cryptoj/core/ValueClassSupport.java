/*
 * Shared helpers for value classes. equal dispatches on the runtime types: typed arrays go to
 * Arrays, collections go to collectionsEqual, which calls equal again for each element, so nested
 * arrays inside lists compare by content. The hex methods format bytes for toString. padUnsigned
 * calls stripLeadingZeros and then left-pads the result. Every method is static and the class
 * holds no mutable state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for the value classes: content equality that copes with {@code null}, arrays and
 * collections of arrays, hex text for {@code toString}, and byte-array normalisation of
 * unsigned big-endian integers.
 */
public final class ValueClassSupport
{
    /**
     * The line separator used by the {@code toString} methods.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * Indexed by a 4-bit nibble value, 0 to 15.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ValueClassSupport()
    {
    }

    /**
     * Compares two objects for equality; both {@code null} are equal, arrays and collections
     * compare by content.
     *
     * @param first the first object, or {@code null}
     * @param second the second object, or {@code null}
     * @return whether they are equal
     */
    public static boolean equal(Object first, Object second)
    {
        // Identical references are equal, and this includes two nulls.
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        // deepEquals also compares arrays nested inside the Object arrays by content. Arrays of
        // different element types, such as byte[] and int[], match none of these pairs. They reach
        // equals below, which for arrays compares identity.
        if (first instanceof Object[] && second instanceof Object[]) {
            return Arrays.deepEquals((Object[]) first, (Object[]) second);
        }
        if (first instanceof byte[] && second instanceof byte[]) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        if (first instanceof boolean[] && second instanceof boolean[]) {
            return Arrays.equals((boolean[]) first, (boolean[]) second);
        }
        if (first instanceof int[] && second instanceof int[]) {
            return Arrays.equals((int[]) first, (int[]) second);
        }
        if (first instanceof char[] && second instanceof char[]) {
            return Arrays.equals((char[]) first, (char[]) second);
        }
        // Any two Collections, including a List and a Set, go to collectionsEqual.
        if (first instanceof Collection && second instanceof Collection) {
            return collectionsEqual((Collection<?>) first, (Collection<?>) second);
        }
        return first.equals(second);
    }

    /**
     * Compares two boolean arrays; both {@code null} are equal.
     *
     * @param first the first array
     * @param second the second array
     * @return whether they hold the same values
     */
    public static boolean equal(boolean[] first, boolean[] second)
    {
        // Arrays.equals treats two nulls as equal and a null and a non-null as unequal.
        return Arrays.equals(first, second);
    }

    /**
     * Compares two collections by content: lists element by element in order, other
     * collections (sets) irrespective of order. Both {@code null} are equal.
     *
     * @param first the first collection
     * @param second the second collection
     * @return whether they hold equal elements
     */
    public static boolean collectionsEqual(Collection<?> first, Collection<?> second)
    {
        if (first == second) {
            return true;
        }
        // Checking sizes first means the loops below only have to find a partner for each element
        // of first.
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        // Both must be Lists for the ordered compare. A List against a Set is compared without
        // order.
        if (first instanceof List && second instanceof List) {
            // Sizes are equal, so it.next() cannot run out while first is walked.
            Iterator<?> it = second.iterator();
            for (Object element : first) {
                if (!equal(element, it.next())) {
                    return false;
                }
            }
            return true;
        }
        // Each matched element is removed, so duplicates must match in number. [a, a, b] against
        // [a, b, b] fails because the second a finds no partner. The cost grows with the square of
        // the size.
        List<Object> unmatched = new ArrayList<Object>(second);
        for (Object element : first) {
            boolean found = false;
            for (Iterator<Object> it = unmatched.iterator(); it.hasNext();) {
                if (equal(element, it.next())) {
                    it.remove();
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds copies of the arrays of {@code source} to {@code target}.
     *
     * @param target the list to fill
     * @param source the arrays to copy
     */
    public static void addCopies(List<byte[]> target, List<byte[]> source)
    {
        for (byte[] element : source) {
            // Each element is copied, so later changes to source arrays leave target unchanged.
            target.add(DefensiveCopier.copy(element));
        }
    }

    /**
     * Hex text of a byte array, two digits a byte.
     *
     * @param data the bytes, or {@code null}
     * @return the hex text, or {@code "null"}
     */
    public static String toHex(byte[] data)
    {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0x0F drops sign extension, so byte 0xA5 (-91) gives "A5".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text of a byte array with the bytes separated by spaces, as shown in
     * {@code toString} output.
     *
     * @param data the bytes, or {@code null}
     * @return the hex text, or {@code "null"}
     */
    public static String toSpacedHex(byte[] data)
    {
        if (data == null) {
            return "null";
        }
        // Room for two digits and a space per byte.
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Brings an unsigned big-endian integer to {@code length} bytes: leading zero bytes are
     * dropped, then zero bytes are put in front up to {@code length}. A value that needs more
     * bytes keeps its own length.
     *
     * @param value the integer
     * @param length the wanted length in bytes
     * @return a new array
     */
    public static byte[] padUnsigned(byte[] value, int length)
    {
        // {0, 0, 1} with length 4 is stripped to {1}, then padded to {0, 0, 0, 1}. {1, 2, 3} with
        // length 2 keeps all three bytes.
        byte[] stripped = stripLeadingZeros(value, 0, value.length);
        if (stripped.length >= length) {
            return stripped;
        }
        byte[] out = new byte[length];
        // Right-aligns the value. The new array's leading bytes are already zero.
        System.arraycopy(stripped, 0, out, length - stripped.length, stripped.length);
        return out;
    }

    /**
     * Copies an unsigned big-endian integer without its leading zero bytes. Zero gives a single
     * zero byte.
     *
     * @param value the buffer
     * @param offset where the integer starts
     * @param length its length in bytes
     * @return a new array
     */
    public static byte[] stripLeadingZeros(byte[] value, int offset, int length)
    {
        int start = offset;
        int end = offset + length;
        // The scan stops one short of the end, so an all-zero {0, 0, 0} keeps its last byte and
        // gives {0}.
        while (start < end - 1 && value[start] == 0) {
            start++;
        }
        // Reached only when length is 0. Empty input then yields a single zero byte.
        if (start == end) {
            return new byte[1];
        }
        return Arrays.copyOfRange(value, start, end);
    }
}
