/*
 * Classifies single bytes into the PDF syntax's character classes and converts or compares byte
 * arrays. The array operations are hex conversion in both directions, splitting an int into
 * little-endian bytes, XOR masking, comparing ranges and matching a partial suffix. All methods
 * are static and keep no state. The only shared data is the read-only HEX_DIGITS table that
 * getHex(byte[]) reads. isRegular builds on the two class tests, and endsWithPartial builds on
 * equalArrays.
 */
package com.adobe.pdfjt.core.util;

/**
 * Byte helpers of the PDF syntax: character classes (whitespace, delimiters, digits) and small
 * operations on byte arrays.
 */
public final class ByteOps
{
    /**
     * Indexed by a nibble (0..15) and holding only uppercase letters, so getHex(byte[]) always
     * writes uppercase, while getHex(byte) reads both cases.
     */
    private static final byte[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private ByteOps()
    {
    }

    /**
     * The PDF whitespace characters: NUL, HT, LF, FF, CR and SP.
     */
    public static boolean isWhitespace(byte b)
    {
        return b == 0x20 || b == 0x0a || b == 0x0d || b == 0x09 || b == 0x0c || b == 0x00;
    }

    public static boolean isWhitespace(char c)
    {
        // The bound stops chars above 0xFF from being narrowed: without it U+0120 would cast to
        // byte 0x20 and pass as a space.
        return c < 0x100 && isWhitespace((byte) c);
    }

    /**
     * The PDF delimiter characters: ( ) &lt; &gt; [ ] { } / %.
     */
    public static boolean isDelimiter(byte b)
    {
        switch (b)
        {
            case '(': case ')': case '<': case '>': case '[': case ']': case '{': case '}': case '/': case '%':
                return true;
            default:
                return false;
        }
    }

    /**
     * A regular character is neither whitespace nor a delimiter.
     */
    public static boolean isRegular(byte b)
    {
        return !isWhitespace(b) && !isDelimiter(b);
    }

    public static boolean isDigit(byte b)
    {
        return b >= '0' && b <= '9';
    }

    public static boolean isHexDigit(byte b)
    {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    /**
     * The value (0..15) of a hex digit character; -1 for any other byte.
     */
    public static byte getHex(byte b)
    {
        if (b >= '0' && b <= '9')
        {
            return (byte) (b - '0');
        }
        if (b >= 'a' && b <= 'f')
        {
            return (byte) (b - 'a' + 10);
        }
        if (b >= 'A' && b <= 'F')
        {
            return (byte) (b - 'A' + 10);
        }
        return -1;
    }

    /**
     * The bytes as hex digits (0-9, A-F), two per byte.
     */
    public static byte[] getHex(byte[] bytes)
    {
        // The output is exactly twice the input length, and an empty array gives an empty array.
        byte[] result = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask after the shift is needed because bytes are signed: 0xAB shifts to
            // 0xFFFFFFFA, and & 0xf leaves 0xA, so the pair written is 'A' then 'B'.
            result[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            result[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return result;
    }

    /**
     * The bytes as a string of hex digits (0-9, A-F), two per byte.
     */
    public static String getHexString(byte[] bytes)
    {
        return new String(getHex(bytes), java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Whether every byte is a 7-bit ASCII character.
     */
    public static boolean isASCII(byte[] bytes)
    {
        for (byte b : bytes)
        {
            // Java bytes are signed, so every byte from 0x80 to 0xFF is negative. An empty array
            // counts as ASCII.
            if (b < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The low count bytes of value, least significant first.
     */
    public static byte[] splitInt2Bytes(int value, int count)
    {
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++)
        {
            result[i] = (byte) value;
            // The shift is unsigned, so a negative value fills with zeros and any byte past the
            // fourth is 0. For example, (0x01020304, 2) gives {0x04, 0x03}.
            value >>>= 8;
        }
        return result;
    }

    /**
     * A new array holding each byte of bytes XORed with x.
     */
    public static byte[] xorArray(byte[] bytes, byte x)
    {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            result[i] = (byte) (bytes[i] ^ x);
        }
        return result;
    }

    /**
     * Compares length bytes of a from aOffset with length bytes of b from bOffset.
     *
     * @return -1 when the two ranges are equal, else the index (0..length-1) of the first
     *         difference; a range running past the end of its array differs there
     */
    public static int equalArrays(byte[] a, int aOffset, byte[] b, int bOffset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            // Bounds are checked per index rather than up front, so a range that runs off its
            // array still reports the index where matching stopped. A length of 0 returns -1.
            int ai = aOffset + i;
            int bi = bOffset + i;
            if (ai < 0 || bi < 0 || ai >= a.length || bi >= b.length || a[ai] != b[bi])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds where the tail of a (from aOffset on) starts to match the beginning of b (from bOffset
     * on), so that a ends with a leading part of b.
     *
     * @return the first index i such that a[i..] equals b[bOffset..bOffset + a.length - i], or -1
     *         when no tail of a matches
     */
    public static int endsWithPartial(byte[] a, int aOffset, byte[] b, int bOffset)
    {
        // The longest tail is tried first, so the earliest start wins. For example, with a =
        // "xab", b = "abc" and both offsets 0, i = 0 fails at once and i = 1 matches "ab",
        // returning 1.
        for (int i = aOffset; i < a.length; i++)
        {
            int tail = a.length - i;
            // The length test skips tails longer than what b has left, so equalArrays is only
            // asked for ranges that fit in b.
            if (tail <= b.length - bOffset && equalArrays(a, i, b, bOffset, tail) == -1)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies at most length bytes, no more than src holds from srcOffset, and returns the count copied.
     */
    public static int copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length)
    {
        // Only src's remaining length bounds the count. dest must have room for that many bytes
        // from destOffset, or System.arraycopy throws IndexOutOfBoundsException.
        int count = Math.min(length, src.length - srcOffset);
        System.arraycopy(src, srcOffset, dest, destOffset, count);
        return count;
    }
}
