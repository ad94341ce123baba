/*
 * Converts between Java strings and the bytes of PDF text strings in PDFDocEncoding, and handles
 * the UTF-16BE and UTF-8 forms marked by leading bytes. The static TO_UNICODE table, filled once
 * in the static block, serves both directions: decoding indexes it by byte, and toByte searches it
 * back from a character. Encoding picks PDFDocEncoding only when every character has a byte there;
 * decoding picks the form from the leading bytes. The EncodedData methods move byte values held in
 * chars between UTF-16 and the table, then set the output's encoding and length.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.exceptions.PDFParseException;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnmappableCharacterException;

/**
 * PDFDocEncoding, the single-byte encoding of PDF text strings (PDF 1.7, Annex D), and the
 * choice between it and UTF-16BE with its byte order mark for text strings.
 */
public final class PDFDocEncoding
{
    /**
     * No Unicode character for the byte (0x7F, 0x9F and 0xAD).
     */
    private static final char UNDEFINED = '\uFFFF';

    /**
     * The Unicode character of each byte. Bytes 0x00-0x17 and 0x20-0x7E and 0xA1-0xFF match
     * Latin-1; the others are set below.
     */
    private static final char[] TO_UNICODE = new char[256];

    /**
     * The table starts as identity so that only the entries differing from Latin-1 need listing.
     * The later copies overwrite 0x18..0x1F and 0x80..0xA0 (33 entries).
     */
    static
    {
        for (int i = 0; i < 256; i++)
        {
            TO_UNICODE[i] = (char) i;
        }
        char[] x18 = {'\u02D8', '\u02C7', '\u02C6', '\u02D9', '\u02DD', '\u02DB', '\u02DA', '\u02DC'};
        System.arraycopy(x18, 0, TO_UNICODE, 0x18, x18.length);
        // UNDEFINED marks bytes with no character. decode throws on it, and the replacing paths
        // write U+FFFD instead.
        TO_UNICODE[0x7F] = UNDEFINED;
        char[] x80 = {
            '\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013', '\u0192', '\u2044',
            '\u2039', '\u203A', '\u2212', '\u2030', '\u201E', '\u201C', '\u201D', '\u2018',
            '\u2019', '\u201A', '\u2122', '\uFB01', '\uFB02', '\u0141', '\u0152', '\u0160',
            '\u0178', '\u017D', '\u0131', '\u0142', '\u0153', '\u0161', '\u017E', UNDEFINED,
            '\u20AC'};
        System.arraycopy(x80, 0, TO_UNICODE, 0x80, x80.length);
        TO_UNICODE[0xAD] = UNDEFINED;
    }

    private PDFDocEncoding()
    {
    }

    /**
     * The PDFDocEncoding byte of the character, or -1 when it has none.
     */
    private static int toByte(char c)
    {
        // Fast path: a char below 0x100 whose table entry is itself maps to the same byte, so 'A'
        // gives 0x41. A char whose own slot was overwritten falls through to the scan.
        if (c < 0x100 && TO_UNICODE[c] == c)
        {
            return c;
        }
        for (int i = 0; i < 256; i++)
        {
            // The UNDEFINED test keeps U+FFFF from matching the three undefined slots. The scan is
            // linear, so each character outside the identity entries costs up to 256 comparisons.
            if (TO_UNICODE[i] == c && c != UNDEFINED)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether every character of the string has a PDFDocEncoding byte.
     */
    public static boolean isPDFDocEncoding(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            if (toByte(s.charAt(i)) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The string as PDFDocEncoding bytes.
     *
     * @throws CharacterCodingException when a character has no PDFDocEncoding byte
     */
    public static byte[] encode(String s) throws CharacterCodingException
    {
        // The output holds one byte per char. A surrogate pair gives two chars, and no table entry
        // is a surrogate, so such text always throws.
        byte[] result = new byte[s.length()];
        for (int i = 0; i < s.length(); i++)
        {
            int b = toByte(s.charAt(i));
            if (b < 0)
            {
                // The exception reports an input length of 1, the single unmappable char.
                throw new UnmappableCharacterException(1);
            }
            result[i] = (byte) b;
        }
        return result;
    }

    /**
     * The bytes of a text string for s: PDFDocEncoding when every character has a byte there,
     * otherwise UTF-16BE led by the byte order mark FE FF.
     */
    public static byte[] fromUnicodeString(String s)
    {
        return fromUnicodeString(s, false);
    }

    /**
     * As fromUnicodeString(String), but always UTF-16BE with the byte order mark when forceUTF16
     * is true.
     */
    public static byte[] fromUnicodeString(String s, boolean forceUTF16)
    {
        // isPDFDocEncoding and encode each run toByte on every char, so this path walks the string
        // twice. An empty string gives an empty array.
        if (!forceUTF16 && isPDFDocEncoding(s))
        {
            try
            {
                return encode(s);
            }
            catch (CharacterCodingException e)
            {
                // not reached: isPDFDocEncoding checked every character
            }
        }
        // String.getBytes replaces unpaired surrogates with the charset's replacement bytes rather
        // than throwing.
        byte[] utf16 = s.getBytes(StandardCharsets.UTF_16BE);
        // Two extra slots hold FE FF, so an empty string with forceUTF16 gives just those two
        // bytes.
        byte[] result = new byte[utf16.length + 2];
        result[0] = (byte) 0xFE;
        result[1] = (byte) 0xFF;
        System.arraycopy(utf16, 0, result, 2, utf16.length);
        return result;
    }

    /**
     * The text of a text string: UTF-16BE when it starts with FE FF, UTF-8 when it starts with
     * EF BB BF, PDFDocEncoding otherwise.
     *
     * @throws PDFParseException when a PDFDocEncoding byte has no character (0x7F, 0x9F and 0xAD)
     */
    public static String toUnicodeString(byte[] bytes) throws PDFParseException
    {
        return toUnicodeString(bytes, 0, bytes.length);
    }

    public static String toUnicodeString(byte[] bytes, int offset, int length) throws PDFParseException
    {
        // The marks are tested before any table lookup. So PDFDocEncoding bytes that happen to
        // start with FE FF are always read as UTF-16BE.
        if (length >= 2 && bytes[offset] == (byte) 0xFE && bytes[offset + 1] == (byte) 0xFF)
        {
            // The mark is dropped from the result. An odd remaining length leaves a trailing byte,
            // which the String decoder replaces rather than throwing.
            return new String(bytes, offset + 2, length - 2, StandardCharsets.UTF_16BE);
        }
        if (length >= 3 && bytes[offset] == (byte) 0xEF && bytes[offset + 1] == (byte) 0xBB && bytes[offset + 2] == (byte) 0xBF)
        {
            return new String(bytes, offset + 3, length - 3, StandardCharsets.UTF_8);
        }
        try
        {
            // decode throws rather than substituting, so one undefined byte fails the whole
            // string.
            return new String(decode(bytes, offset, length));
        }
        catch (CharacterCodingException e)
        {
            throw new PDFParseException("Byte with no character in PDFDocEncoding", e);
        }
    }

    /**
     * The text of a text string as Acrobat reads it; see toUnicodeString. A PDFDocEncoding byte
     * with no character gives U+FFFD.
     */
    public static String toAcrobatString(byte[] bytes)
    {
        try
        {
            return toUnicodeString(bytes);
        }
        catch (PDFParseException e)
        {
            // The marked branches of toUnicodeString never throw, so only input without a mark
            // reaches this fallback, which decodes the whole array.
            return new String(decodeReplacing(bytes, 0, bytes.length));
        }
    }

    /**
     * The characters of PDFDocEncoding bytes.
     *
     * @throws CharacterCodingException when a byte has no character (0x7F, 0x9F and 0xAD)
     */
    public static char[] decode(byte[] bytes, int offset, int length) throws CharacterCodingException
    {
        char[] result = new char[length];
        for (int i = 0; i < length; i++)
        {
            // Masking with 0xff turns the signed byte into an index from 0 to 255; without it,
            // bytes 0x80..0xFF would give negative indexes.
            char c = TO_UNICODE[bytes[offset + i] & 0xff];
            if (c == UNDEFINED)
            {
                throw new UnmappableCharacterException(1);
            }
            result[i] = c;
        }
        return result;
    }

    /**
     * The characters of PDFDocEncoding bytes; a byte with no character gives U+FFFD.
     */
    private static char[] decodeReplacing(byte[] bytes, int offset, int length)
    {
        char[] result = new char[length];
        for (int i = 0; i < length; i++)
        {
            char c = TO_UNICODE[bytes[offset + i] & 0xff];
            result[i] = (c == UNDEFINED) ? '\uFFFD' : c;
        }
        return result;
    }

    /**
     * The characters of PDFDocEncoding bytes, where a byte with no character, and the backslash,
     * are written as a backslash and three octal digits.
     */
    public static String toEscapeString(byte[] bytes, int offset, int length)
    {
        // The initial capacity assumes one char per byte; each escape adds three more.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            int b = bytes[offset + i] & 0xff;
            char c = TO_UNICODE[b];
            if (c == UNDEFINED || c == '\\')
            {
                sb.append('\\');
                // The three octal digits come from the top two bits, the middle three and the low
                // three. For example, 0x7F gives \177 and the backslash, 0x5C, gives \134.
                sb.append((char) ('0' + ((b >> 6) & 7)));
                sb.append((char) ('0' + ((b >> 3) & 7)));
                sb.append((char) ('0' + (b & 7)));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Converts UTF-16 bytes (big-endian unless led by the mark FF FE; a leading mark is dropped)
     * into PDFDocEncoding byte values, one per char of the output's char array. A character with
     * no PDFDocEncoding byte becomes '?'. The output's length is set to the number of chars.
     */
    public static void convertUTF16ToPDFDocEncoding(byte[] utf16, EncodedData<char[]> out)
    {
        int start = 0;
        boolean little = false;
        // Without a mark the bytes are read as big-endian. With either mark, its two bytes are
        // skipped and never reach the output.
        if (utf16.length >= 2 && utf16[0] == (byte) 0xFE && utf16[1] == (byte) 0xFF)
        {
            start = 2;
        }
        else if (utf16.length >= 2 && utf16[0] == (byte) 0xFF && utf16[1] == (byte) 0xFE)
        {
            start = 2;
            little = true;
        }
        // The caller's array is written in place and must hold at least (utf16.length - start) / 2
        // chars.
        char[] dest = out.getEncodedOutput();
        int n = 0;
        // The test i + 1 < length drops a trailing odd byte. Each pair makes one UTF-16 unit, so a
        // surrogate pair yields two '?'.
        for (int i = start; i + 1 < utf16.length; i += 2)
        {
            int hi = utf16[little ? i + 1 : i] & 0xff;
            int lo = utf16[little ? i : i + 1] & 0xff;
            // For example, big-endian 00 41 gives hi 0 and lo 0x41, so the char is 'A' and the
            // byte is 0x41.
            int b = toByte((char) ((hi << 8) | lo));
            dest[n++] = (char) (b < 0 ? '?' : b);
        }
        // The encoded length tells readers of out how many leading chars are valid; entries past n
        // keep their earlier content.
        out.setEncoding(Encoding.PDFDoc);
        out.setEncodedDataLength(n);
    }

    /**
     * Converts PDFDocEncoding byte values (one per char, as convertUTF16ToPDFDocEncoding leaves
     * them) into UTF-16BE bytes without a byte order mark. The output's length is set to the number
     * of bytes.
     */
    public static void encToUCSStrInternal(EncodedData<char[]> in, EncodedData<byte[]> out)
    {
        char[] src = in.getEncodedOutput();
        byte[] dest = out.getEncodedOutput();
        int n = 0;
        for (int i = 0; i < in.getEncodedDataLength(); i++)
        {
            // src[i] & 0xff keeps only the low byte of each char, which matches the values 0..255
            // (or '?') that convertUTF16ToPDFDocEncoding stores.
            char c = TO_UNICODE[src[i] & 0xff];
            if (c == UNDEFINED)
            {
                c = '\uFFFD';
            }
            // Writing the high byte first gives UTF-16BE. dest needs twice the input length; for
            // example, three chars fill six bytes and set the length to 6.
            dest[n++] = (byte) (c >> 8);
            dest[n++] = (byte) c;
        }
        out.setEncoding(Encoding.Unicode);
        out.setEncodedDataLength(n);
    }
}
