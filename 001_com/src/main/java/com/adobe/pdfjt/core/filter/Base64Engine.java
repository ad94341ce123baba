/*
 * Converts bytes to Base64 text and back, either in one call or through streams. Encoding packs
 * each 3-byte group into 24 bits and emits four 6-bit characters. Decoding feeds 6 bits per
 * character into an accumulator and emits a byte whenever 8 bits are ready. The shared VALUES
 * table drives both the array decoder and OutputDecodeStream, and EncodedOutputStream buffers
 * groups and reuses encode().
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 4648) encoding and decoding. Encoding writes no line breaks. Decoding skips
 * whitespace, stops at the first '=' and rejects any other character outside the alphabet.
 */
public final class Base64Engine
{
    /**
     * The position of each character is its 6-bit value, from 0 for 'A' up to 63 for '/'.
     */
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Value of each character; -1 for whitespace, -2 for '=', -3 for any other character. */
    private static final byte[] VALUES = new byte[128];

    static
    {
        // Every slot starts as -3, so any character not set below is rejected.
        java.util.Arrays.fill(VALUES, (byte) -3);
        for (int i = 0; i < ALPHABET.length; i++)
        {
            VALUES[ALPHABET[i]] = (byte) i;
        }
        // These five whitespace characters are skipped by both decoders.
        VALUES[' '] = VALUES['\t'] = VALUES['\n'] = VALUES['\r'] = VALUES['\f'] = -1;
        VALUES['='] = -2;
    }

    /**
     * Never instantiated: only the static methods and nested stream classes are used.
     */
    private Base64Engine()
    {
    }

    /**
     * The Base64 text of length bytes of data from offset on, padded with '='.
     */
    public static char[] encode(byte[] data, int offset, int length)
    {
        // Every started group of 3 bytes yields 4 characters. For example, length 4 gives (6 / 3)
        // * 4 = 8, and length 0 gives an empty array.
        char[] out = new char[(length + 2) / 3 * 4];
        int o = 0;
        int end = offset + length;
        for (int i = offset; i < end; i += 3)
        {
            // n is below 3 only in the last group, when length is not a multiple of 3.
            int n = Math.min(3, end - i);
            // Packs up to three bytes, high byte first, into 24 bits; missing bytes stay zero.
            int v = (data[i] & 0xff) << 16;
            if (n > 1)
            {
                v |= (data[i + 1] & 0xff) << 8;
            }
            if (n > 2)
            {
                v |= data[i + 2] & 0xff;
            }
            // Takes four 6-bit slices from high to low; slices that have no source byte become
            // '='. Example: the single byte 0xFF gives slices 63 and 48, then padding, so the
            // output is "/w==".
            out[o++] = ALPHABET[(v >> 18) & 63];
            out[o++] = ALPHABET[(v >> 12) & 63];
            out[o++] = n > 1 ? ALPHABET[(v >> 6) & 63] : '=';
            out[o++] = n > 2 ? ALPHABET[v & 63] : '=';
        }
        return out;
    }

    /**
     * The bytes of the Base64 text.
     *
     * @throws IllegalArgumentException for a character outside the alphabet
     */
    public static byte[] decode(String text)
    {
        byte[] chars = new byte[text.length()];
        for (int i = 0; i < chars.length; i++)
        {
            char c = text.charAt(i);
            // Non-ASCII characters become '?', which is not in the alphabet, so the byte decoder
            // rejects them.
            chars[i] = c < 128 ? (byte) c : (byte) '?';
        }
        // The first pass, with a null dest, only counts the bytes; the second pass fills the
        // array, which has exactly that size.
        byte[] out = new byte[decode(chars, 0, chars.length, null, 0)];
        decode(chars, 0, chars.length, out, 0);
        return out;
    }

    /**
     * Decodes length Base64 characters (one per byte) from offset on into dest from destOffset on.
     * With a null dest nothing is written and only the count is returned, so a first call can size
     * the array for a second one.
     *
     * @return the number of bytes decoded
     * @throws IllegalArgumentException for a character outside the alphabet
     */
    public static int decode(byte[] src, int offset, int length, byte[] dest, int destOffset)
    {
        int bits = 0;
        int bitCount = 0;
        int count = 0;
        for (int i = offset; i < offset + length; i++)
        {
            int c = src[i] & 0xff;
            int v = c < 128 ? VALUES[c] : -3;
            if (v == -1)
            {
                continue;
            }
            if (v == -2)
            {
                // Padding ends the input: characters after the first '=', even illegal ones, are
                // never examined.
                break;
            }
            if (v == -3)
            {
                throw new IllegalArgumentException("Illegal Base64 character 0x" + Integer.toHexString(c));
            }
            // Example: "/w" adds 63 and then 48, giving 12 bits. The top 8 bits, (4080 >> 4) =
            // 255, are emitted, and the 4 remaining zero bits wait for the next character.
            bits = (bits << 6) | v;
            bitCount += 6;
            if (bitCount >= 8)
            {
                bitCount -= 8;
                if (dest != null)
                {
                    dest[destOffset + count] = (byte) (bits >> bitCount);
                }
                count++;
                // Masking keeps only the bits not yet emitted, so bits never holds more than 14
                // bits and cannot overflow.
                bits &= (1 << bitCount) - 1;
            }
        }
        // Leftover bits that do not fill a byte are dropped without error; a lone character
        // therefore decodes to nothing.
        return count;
    }

    /**
     * Writes the Base64 text of the bytes written to it to the stream it wraps. close() writes
     * the last, padded group and closes that stream.
     */
    public static class EncodedOutputStream extends FilterOutputStream
    {
        /**
         * Holds bytes not yet encoded. groupCount is 0 to 2 between calls, because a full group is
         * written out at once.
         */
        private final byte[] group = new byte[3];
        private int groupCount;

        public EncodedOutputStream(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            // Bytes wait here until three are buffered. flush() does not write a partial group;
            // only close() does.
            group[groupCount++] = (byte) b;
            if (groupCount == 3)
            {
                writeGroup();
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            for (int i = 0; i < len; i++)
            {
                // Every byte goes through write(int), so grouping behaves the same for single
                // bytes and arrays.
                write(b[off + i]);
            }
        }

        private void writeGroup() throws IOException
        {
            // A partial group, possible only from close(), is padded with '=' by encode.
            char[] text = encode(group, 0, groupCount);
            for (char c : text)
            {
                // Each character is ASCII, so out.write, which keeps the low 8 bits, writes it
                // unchanged.
                out.write(c);
            }
            groupCount = 0;
        }

        @Override
        public void close() throws IOException
        {
            // Skipped when the total input was a multiple of 3, so no padding is written then.
            if (groupCount > 0)
            {
                writeGroup();
            }
            super.close();
        }
    }

    /**
     * Decodes the Base64 text written to it and writes the bytes to the stream it wraps.
     * Whitespace is skipped; writing stops at '='. A character outside the alphabet throws
     * Base64FilterException.
     */
    public static class OutputDecodeStream extends FilterOutputStream
    {
        /**
         * bits holds the fewer than 8 bits not yet written, and bitCount is how many there are.
         */
        private int bits;
        private int bitCount;
        /**
         * Set at the first '='; after that, every byte, valid or not, is silently ignored.
         */
        private boolean ended;

        /**
         * close() is not overridden, so bits left over at the end are dropped without error.
         */
        public OutputDecodeStream(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            if (ended)
            {
                return;
            }
            int c = b & 0xff;
            int v = c < 128 ? VALUES[c] : -3;
            if (v == -1)
            {
                return;
            }
            if (v == -2)
            {
                ended = true;
                return;
            }
            if (v == -3)
            {
                throw new Base64FilterException("Illegal Base64 character 0x" + Integer.toHexString(c));
            }
            bits = (bits << 6) | v;
            bitCount += 6;
            if (bitCount >= 8)
            {
                bitCount -= 8;
                // Writes the top 8 bits; the value is at most 255, so out.write keeps all of it.
                out.write(bits >> bitCount);
                bits &= (1 << bitCount) - 1;
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            for (int i = 0; i < len; i++)
            {
                write(b[off + i]);
            }
        }
    }
}
