package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapResourceBuilder;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Stack;

/**
 * The ToUnicode Character mapping consists of multiple single"src" -&gt; "dest" range entries.
 * "src" will be the source codes from the document, and "dest" will be the Unicode text for each.
 * specific source value.
 */
public class PDFToUnicodeCMap extends PDFCosStream
{
    /**
     * Code mappings within a single bfrange section of the map.
     */
    public static class CMapCodeMapping implements Comparable
    {
        /**
         * first of the CMap source codes.
         */
        private final int startCode;
        /**
         * last of the CMap source codes.
         */
        private final int endCode;
        /**
         * * Destination values (either one or an array) of dest entries.
         */
        private final ArrayList data;

        /**
         * Creates a single value CodeMapping.
         *
         * @param start
         *            the code
         */
        public CMapCodeMapping(final int start)
        {
            this.startCode = start;
            this.endCode = start;
            this.data = new ArrayList();
        }

        /**
         * Create a range CMapCodeMapping.
         *
         * @param start
         *            first of the CMap source codes.
         * @param end
         *            last of the CMap source codes.
         */
        public CMapCodeMapping(final int start, final int end)
        {
            this.startCode = start;
            this.endCode = end;
            this.data = new ArrayList();
        }

        /**
         * Create a range CMapCodeMapping.
         *
         * @param start
         *            first of the CMap source codes.
         * @param end
         *            last of the CMap source codes.
         * @param newData
         *            Destination values (either one or array)
         */
        public CMapCodeMapping(final int start, final int end, final ArrayList newData)
        {
            this(start, end);
            // Elements are copied into this mapping's own list, so later changes to newData's list
            // do not reach it; the byte arrays themselves are shared.
            data.addAll(newData);
        }

        /**
         * Compare this mapping to another by source codes and destination data.
         *
         * @param arg0
         *            Another mapping.
         *
         * @return true if this and arg0 have the same start and end source codes and equal destination data.
         */
        public boolean equals(final CMapCodeMapping arg0)
        {
            boolean ret = false;

            // This overloads rather than overrides Object.equals, so HashSet membership still uses
            // identity. Only callers holding a CMapCodeMapping reference, such as
            // compressMappings, reach this comparison.
            if (this.startCode == arg0.startCode && this.endCode == arg0.endCode && dataEquals(data, arg0.data))
            {
                ret = true;
            }

            return ret;
        }

        /**
         * Compare one ArrayList to another by their first entries.
         * @param dest An array list of destination entries.
         * @param arg0 Another array list of destination entries.
         * @return True if the first entries of both lists are equal, or if both lists are empty.
         */
        private boolean dataEquals(final ArrayList dest, final ArrayList arg0)
        {
            // Only the first destination of each list is compared. Two array-style mappings that
            // differ after their first entry count as equal. Two empty lists also count as equal.
            final ListIterator dest_iter = dest.listIterator();
            final ListIterator arg0_iter = arg0.listIterator();

            if (dest_iter.hasNext() && arg0_iter.hasNext())
            {
                final Object dest_value = dest_iter.next();
                final Object arg0_value = arg0_iter.next();

                if (dest_value == null)
                {
                    return arg0_value == null;
                }

                // byte[] has identity equals, so hex destinations must be compared by content.
                // Strings (glyph names) fall through to String.equals.
                if (dest_value instanceof byte[] && arg0_value instanceof byte[])
                {
                    return Arrays.equals((byte[]) dest_value, (byte[]) arg0_value);
                }

                return dest_value.equals(arg0_value);
            }

            return !dest_iter.hasNext() && !arg0_iter.hasNext();
        }

        /**
         * Compute the hash code value as start code plus end code * 4.
         */
        @Override
        public int hashCode()
        {
            // Precedence makes this (startCode + endCode) << 2, i.e. the sum times four; for
            // 0x41..0x43 that is (65 + 67) * 4 = 528. The data list plays no part, so mappings
            // with equal codes but different destinations share a hash.
            return this.startCode + this.endCode << 2;
        }

        /**
         * Add Character Data expressed in one or more hex strings. String s.
         * @param hex hex string to add.
         */
        public void addHexData(final byte[] hex)
        {
            data.add(hex);
        }

        /**
         * Save a character name for later processing.
         *
         * @param charName
         *            Character name.
         */
        public void addCharName(final String charName)
        {
            data.add(charName);
        }

        /**
         * Return the first of the CMap source codes.
         * @return the first of the CMap source codes.
         */
        public int getStartCode()
        {
            return startCode;
        }

        /**
         * Return the last of the CMap source codes.
         * @return the last of the CMap source codes.
         */
        public int getEndCode()
        {
            return endCode;
        }

        /**
         * True if the given code is in the range defined by this CodeMapping.
         * @param code the code to test for containment
         * @return TRUE if this mapping contains the code, false otherwise.
         */
        public boolean contains(final int code)
        {
            return code >= startCode && code <= endCode;
        }

        /**
         * True if the destination data for the given code is a hexadecimal string.
         * @param code the code to test for HexData
         * @return TRUE if the given code can be resolved into a Unicode String.
         */
        public boolean isHexData(final int code)
        {
            boolean ret;
            // One destination means the whole range shares it; otherwise the list is indexed by
            // code - startCode. The list then needs an entry for every code in the range, or the
            // lookup throws IndexOutOfBoundsException.
            if (data.size() == 1)
            {
                ret = data.get(0) instanceof byte[];
            }
            else
            {
                ret = data.get(code - startCode) instanceof byte[];
            }

            return ret;
        }

        /**
         * Gets the source character code expressed as a hexadecimal string for the given code.
         * @param code Source character code from the PDF document.
         * @return byte [] Hex string containing the source character code.
         */
        byte[] getHexData(final int code)
        {
            byte[] ret;

            if (data.size() == 1)
            {
                ret = (byte[]) data.get(0);
            }
            else
            {
                ret = (byte[]) data.get(code - startCode);
            }
            return ret;
        }

        /**
         * Gets the source character code expressed as a character for the given code.
         *
         * @param code
         *            Source character code from the PDF document.
         * @return char[] Array containing the source character code.
         */
        public char[] getHexDataAsCharArray(final int code)
        {
            byte[] hex;

            if (data.size() == 1)
            {
                hex = (byte[]) data.get(0);
                // With one shared destination, each code after startCode gets the destination's
                // last byte raised by the distance. For example, dest <0061>, start 0x41 and code
                // 0x43 give <0063>.
                if (code > startCode)
                {
                    // The stored array is copied so the offset never alters the shared
                    // destination.
                    final byte[] newHex = new byte[hex.length];
                    System.arraycopy(hex, 0, newHex, 0, hex.length);
                    // offset the last byte by the distance from the start code
                    final int h = (0xFF & hex[hex.length - 1]) + (code - startCode);
                    // Only the last byte changes and it wraps modulo 256 with no carry: 0xFF + 1
                    // becomes 0x00 and the preceding byte stays as it was.
                    newHex[hex.length - 1] = (byte) (h & 0xff);
                    hex = newHex;
                }
            }
            else
            {
                hex = (byte[]) data.get(code - startCode);
            }

            return decodeUtf16BE(hex);
        }

        /**
         * Convert a byte array of UTF-16BE byte pairs into an array of char.
         *
         * @param hex
         *            The input byte array.
         * @return A char array representing the input byte array.
         */
        private static char[] decodeUtf16BE(final byte[] hex)
        {
            char[] output = null;
            try
            {
                // A null array makes the String constructor throw NullPointerException rather than
                // reach the fallback.
                output = new String(hex, "UTF-16BE").toCharArray();
            }
            catch (UnsupportedEncodingException e)
            {
                // The fallback packs big-endian byte pairs into chars. An odd trailing byte
                // becomes a char on its own, so <006100> yields 'a' followed by U+0000.
                if (hex != null)
                {
                    output = new char[((hex.length + 1) / 2)];
                    final int olen = output.length;
                    if (olen != 0)
                    {
                        int o;
                        for (o = 0; o < olen - 1; o++)
                        {
                            output[o] = (char) (((hex[o * 2 + 0] & 0xFF) << 8) + (hex[o * 2 + 1] & 0xFF));
                        }
                        if (hex.length % 2 == 0)
                        {
                            output[olen - 1] = (char) (((hex[o * 2 + 0] & 0xFF) << 8) + (hex[o * 2 + 1] & 0xFF));
                        }
                        else
                        {
                            output[olen - 1] = (char) (hex[hex.length - 1] & 0xFF);
                        }
                    }
                }
            }
            return output;
        }

        /**
         * Gets the source character code expressed as a string for the given code.
         * @param code
         *            Source character code from the PDF document.
         * @return String containing the source character code.
         */
        public String getCharName(final int code)
        {

            if (data.size() == 1)
            {
                return (String) data.get(0);
            }

            return (String) data.get(code - startCode);
        }

        /**
         * Compare this mapping to another (via ala Unix strcmp()) as follows: Mapping less than another if * the starting code of this mapping is less than the starting * code of the given mapping.
         *
         * @param arg0
         *            Another CodeMapping object.
         * @return -1 if startCodeA less than startCodeB 0 if startCodeA equals startCodeB 1 if startCodeA
         *         greater than startCodeB
         */
        public int compareTo(final CMapCodeMapping arg0)
        {
            final int ret;

            final int cmpA = this.startCode;
            final int cmpB = arg0.startCode;

            // Only the start code is compared, so mappings with equal starts sort as equal.
            // Arrays.sort on objects is stable and keeps their toArray order.
            if (cmpA < cmpB)
            {
                ret = -1;
            }
            else if (cmpA == cmpB)
            {
                ret = 0;
            }
            else
            {
                ret = 1;
            }

            return ret;
        }

        /**
         * Compares this mapping with another mapping by their start codes.
         * @param arg0
         *           the mapping to compare with.
         * @return
         *          -1, 0 or 1 as this start code is less than, equal to or greater than the other.
         */
        @Override
        public int compareTo(final Object arg0)
        {
            return this.compareTo((CMapCodeMapping) arg0);
        }

        /**
         * Represents this object as a string as follows: "<srgCodeStart> <srgCodeEnd> <dest>...<dest>".
         * @return A string representation of this object.
         */
        @Override
        public String toString()
        {
            final StringBuilder code = new StringBuilder();
            // For 0x41..0x43 -> a this produces "<0041> <0043>  <0061>"; appendHex adds its own
            // leading space. Several destinations are wrapped as "[ <0061> <0062>]".
            String srcStartCode = "<" + padHex(Integer.toHexString(startCode)) + ">";
            srcStartCode += " ";
            String srcEnddCode = "<" + padHex(Integer.toHexString(endCode)) + ">";
            srcEnddCode += " ";

            code.append(srcStartCode);
            code.append(srcEnddCode);
            // Unicode text results from this CMap
            final StringBuilder dest = new StringBuilder("");

            final Iterator iterator = data.iterator();
            // actual quantity of data
            final int len = data.size();

            if (len > 1)
            {
                dest.append("[");
            }

            while (iterator.hasNext())
            {
                final Object content = iterator.next();
                appendHex(toUnicodeChars(content), dest);
            }

            if (len > 1)
            {
                dest.append("]");
            }

            code.append(dest);

            return code.toString();
        }

        /**
         * Convert Character data (either byte [] or String) to unicode character values.
         *
         * @param content
         *            The character data.
         * @return char [] Array of Unicode characters resulting from the conversion.
         */
        char[] toUnicodeChars(final Object content)
        {
            final char[] char_vals;

            if (content instanceof byte[])
            {
                char_vals = decodeUtf16BE((byte[]) content);
            }
            else if (content instanceof String)
            {
                char_vals = AdobeGlyphList.get().toUnicode(ASName.create((String) content));
            }
            else
            {
                // Destinations are only ever byte[] (hex) or String (glyph name); anything else is
                // rejected here.
                throw new IllegalArgumentException("Types in data of CMapCodeMapping should be either string or byte array.");
            }

            return char_vals;
        }

        /**
         * Get Unicode character for a given code.
         *
         * @param code
         *            The source code.
         * @return Character corresponding to the code.
         */
        public char[] toUnicode(final int code)
        {
            final char[] newChars;

            if (contains(code))
            {
                if (isHexData(code))
                {
                    newChars = getHexDataAsCharArray(code);
                }
                else
                {
                    newChars = AdobeGlyphList.get().toUnicode(ASName.create(getCharName(code)));
                }
            }
            else
            {

                newChars = null;
            }

            return newChars;
        }

        /**
         * Convert a char value to hex and append it to a string.
         *
         * @param unicodeValue
         *            The character value to convert to a hex string.
         * @param dest
         *            Hex version appended to this string.
         */
        private void appendHex(final char[] unicodeValue, final StringBuilder dest)
        {
            dest.append(" <");
            for (int i = 0; i < unicodeValue.length; i++)
            {
                dest.append(padHex(Integer.toHexString(unicodeValue[i])));
            }
            dest.append(">");
        }

        /**
         * Pad out a hex string so that it is at least 4 digits long.
         *
         * @param hexString
         *            The hex string to pad out.
         * @return hexString prepended with enough zeroes to make it four digits long.
         */
        String padHex(final String hexString)
        {
            final String ret;
            final int size = hexString.length();

            // Strings of four or more digits, such as codes above 0xFFFF, are returned unchanged.
            // Each char of a multi-char destination is padded separately.
            if (size == 1)
            {
                ret = "000" + hexString;
            }
            else if (size == 2)
            {
                ret = "00" + hexString;
            }
            else if (size == 3)
            {
                ret = "0" + hexString;
            }
            else
            {
                ret = hexString;
            }
            return ret;
        }

        /**
         * Gets the associated with the code mapping.
         * @return ArrayList containing the associate data.
         */
        public ArrayList getData()
        {
            // The live list is returned; changes made through it alter this mapping's destinations
            // and its equals result.
            return this.data;
        }
    }

    /**
     * Create a new PDFToUnicodeCMap.
     *
     * @param cosObject
     *            CosObject to base the map on.
     * @param ignoreParsingErrors
     *            set to true to start with an empty set of mappings instead of parsing the stream
     */
    private PDFToUnicodeCMap(final CosObject cosObject, final boolean ignoreParsingErrors)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);

        // This path skips parsing and starts from an empty set. newInstance uses it because its
        // new stream has no content to parse.
        if (ignoreParsingErrors)
        {
            mappings = new HashSet();
            return;
        }

        InputByteStream is = null;
        try
        {
            is = getCosStream().getStreamDecoded();

            // skipCorruptObjects is passed through so the parser can tolerate bad entries when the
            // document options ask for it.
            mappings = CMapResourceBuilder.parseToUnicodeMap(is.toInputStream(),
                                                                          cosObject.getDocument().getOptions().skipCorruptObjects());
        }
        catch (final PDFParseException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (final IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (final IOException e)
                {
                    // An exception thrown from this finally block replaces any exception already
                    // propagating from the try block.
                    throw new PDFIOException("Unable to close stream.", e);
                }
            }
        }
    }

    /**
     * Creates a {@link PDFToUnicodeCMap} instance or returns existing object with given CosObject.
     *
     * @param cosObject
     *            the ToUnicode CosObject.
     * @return {@link PDFToUnicodeCMap} object maps codes to Unicode values
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    static PDFToUnicodeCMap getInstance(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // The cached wrapper for this CosObject is reused so each stream is parsed at most once.
        PDFToUnicodeCMap ret = PDFCosObject.getCachedInstance(cosObject, PDFToUnicodeCMap.class);

        if (ret == null)
        {
            try
            {
                ret = new PDFToUnicodeCMap(cosObject, false);
            }
            catch (final Exception e)
            {
                // Any construction failure, including one already wrapped, is rethrown unless the
                // document skips corrupt objects. In that case the caller receives null, the same
                // as for a null CosObject.
                if (cosObject.getDocument().getOptions().skipCorruptObjects() == false)
                {
                    throw new PDFInvalidDocumentException(e);
                }
                else
                {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Create a new {@link PDFToUnicodeCMap} instance.
     *
     * @param document
     *            the {@link PDFDocument} this {@link PDFToUnicodeCMap } instance belongs to
     * @return the new {@link PDFToUnicodeCMap } instance
     * @throws PDFInvalidDocumentException
     *             thrown if the operation fails due to the PDFDocument instance state
     * @throws PDFIOException
     *             thrown if the operation fails due to an I/O error
     */
    public static PDFToUnicodeCMap newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosStream cosStream = PDFCosObject.newCosStream(document);

        final PDFToUnicodeCMap cmap = new PDFToUnicodeCMap(cosStream, true);

        return cmap;
    }

    /**
     * Convert a string of codes into a Unicode string.
     *
     * @param str
     *            the String to convert to Unicode
     * @param isBasicLatinString
     *            True set if the offset and length values are based on Unicode rather then "StringBytes".
     * @return String encoded in unicode UTF-16BE.
     */
    public String toUnicode(final ASString str, final boolean isBasicLatinString)
    {
        String ret = null;

        // Chars are treated as 16-bit codes; otherwise each raw string byte is one code.
        if (isBasicLatinString)
        {
            final char[] content = str.getChars();
            ret = toUnicode(content, 0, content.length);
        }
        else
        {
            final byte[] bytes = str.getBytes();
            ret = toUnicode(bytes, 0, bytes.length);
        }

        return ret;
    }

    /***
     * Map byte array of codes into String.
     */
    public String toUnicode(final byte[] bytes, final int offset, final int length)
    {
        final String ret;
        String tmp;

        // A null array or length <= 0 yields null, not an empty string.
        if (length > 0 && bytes != null)
        {
            final StringBuilder builder = new StringBuilder(bytes.length);

            int i;

            // length is used as an end index, not a count: codes run from offset up to length - 1.
            // For offset 2 and length 5, three codes are read.
            for (i = offset; i < length; ++i)
            {
                // Each byte is masked to 0..255 before lookup. An unmapped code contributes U+FFFD
                // rather than being skipped.
                tmp = new String(toUnicode(bytes[i] & 0xff));
                builder.append(tmp);
            }

            ret = builder.toString();
        }
        else
        {
            ret = null;
        }

        return ret;
    }

    /**
     * Convert an array of 16 bit code values into a Unicode string.
     *
     * @param inputValues
     *            input array of 16 bit codes;
     * @param offset
     *            offset to copy from.
     * @param length
     *            index after the last code to convert.
     * @return String of the Unicode text for the codes
     */
    public String toUnicode(final char[] inputValues, final int offset, final int length)
    {
        final String ret;
        String utf16be;

        if (length > 0 && inputValues != null)
        {
            final StringBuilder builder = new StringBuilder(inputValues.length);

            // As with the byte version, length is the index after the last code.
            for (int i = offset; i < length; ++i)
            {
                final char value = inputValues[i];

                utf16be = new String(toUnicode(value));

                builder.append(utf16be);
            }

            ret = builder.toString();
        }
        else
        {
            ret = null;
        }

        return ret;
    }

    /**
     * Convert the given source codes to Unicode.
     *
     * @param code
     *            Code to convert.
     * @return If no mapping exists, replaces the code with the Unicode replacement
     *         character U+FFFD. Otherwise returns a character array based on a Unicode string representation
     *         of the code value.
     */
    public char[] toUnicode(final int code)
    {
        // U+FFFD is returned when no mapping covers the code or when mappings is null.
        char[] ret = new char[]
        { '\uFFFD' };

        if (mappings != null)
        {
            // Look for the mapping that applies to this code.
            for (final Object mapping : this.mappings)
            {
                final CMapCodeMapping cmap = (CMapCodeMapping) mapping;

                if (cmap.contains(code))
                {
                    // Get the Unicode text from the mapping.
                    ret = cmap.toUnicode(code);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Convert the given Unicode character to source code.
     *
     * @param utf16be unicode character to convert.
     * @return The source code or -1 if no mapping is defined.
     */
    public int fromUnicode(final char utf16be) {
        int sourceCode = -1;
        if (this.mappings != null) {
            // Look for the mapping that applies to this code.
            for (final CMapCodeMapping mapping : this.mappings) {
                final int start = mapping.getStartCode();
                final int end = mapping.getEndCode();
                // Every code of every range is decoded until a match is found, so cost grows with
                // the total number of codes covered. Only destinations of exactly one char can
                // match; the first hit in set order is returned.
                for (int source = start; source <= end; source++) {
                    final char[] decoded = mapping.toUnicode(source);
                    if (decoded.length == 1 && decoded[0] == utf16be) {
                        return source;
                    }
                }
            }
        }
        return  sourceCode;
    }

    /*
     * Merge the given mappings into the mappings of this map
     */
    public void mergeToUnicodeCMap(final ArrayList<CMapCodeMapping> mappingList)
    {
        if (mappingList != null)
        {
            // Added mappings are kept as given; because the set uses identity, an equal mapping
            // already present is not replaced.
            mappings.addAll(mappingList);
        }
    }

    /** The resource file header. */
    private static final byte[] cmapHeader =
                                                            ("/CIDInit /ProcSet findresource begin\n"
                                                            + "12 dict begin\n" + "begincmap\n" + "/CIDSystemInfo\n"
                                                            + "<< /Registry ( Adobe )\n" + "/Ordering ( UCS )\n" + "/Supplement 0\n"
                                                            + ">> def\n" + "/CMapName /Adobe-Identity-UCS def\n" + "/CMapType 2 def\n"
                                                            + "1 begincodespacerange\n" + "< 0000 >< FFFF >\n" + "endcodespacerange\n").getBytes();

    /** The resource file trailer. */
    private static byte cmapTrailer[] = ("endcmap\n" + "CMapName currentdict /CMap defineresource pop\n" + "end\n" + "end\n").getBytes();

    private HashSet<CMapCodeMapping> mappings;

    /**
     * Look through the the mappings until a mapping can be converted to Unicode UTF_16BE text and infer the
     * character set from this Unicode text.
     */
    public Locale getLocale()
    {
        PDFToUnicodeCMap.CMapCodeMapping cmapCodeMapping;
        int startCode, endCode, code;
        Locale ret = null;

        // Mappings are tried in set order, and only hex destinations are inspected. The first one
        // that yields a locale decides, and null is returned if none does.
        for (final Object mapping : this.mappings)
        {
            cmapCodeMapping = (CMapCodeMapping) mapping;
            startCode = cmapCodeMapping.getStartCode();
            endCode = cmapCodeMapping.getEndCode();

            for (code = startCode; code <= endCode; code++)
            {
                if (cmapCodeMapping.isHexData(code))
                {
                    // Get one code mapping to Unicode text.
                    final byte[] hexData = cmapCodeMapping.getHexData(code);

                    ret = PDFFontUtils.getLocaleFromUnicode(hexData);

                    if (ret != null)
                    {
                        break;
                    }
                }
            }

            if (ret != null)
            {
                break;
            }
        }

        return ret;
    }

    /**
     * Try to reduce the number of CodeMappings by merging consecutive ranges and dropping duplicates.
     *
     * @param fontMappings
     *            data array containing the mapping.
     * @return CodeMapping stack optimized for writing to a stream.
     */
    private Stack<CMapCodeMapping> compressMappings(final CMapCodeMapping [] fontMappings)
    {
        int code;
        Stack ret;

        ret = new Stack<CMapCodeMapping> ();

        for (code = 0; code < fontMappings.length; ++code)
        {
            final CMapCodeMapping mapping = fontMappings[code];

            // The first mapping is always pushed; every later one is compared only with the top of
            // the stack, which may be a merged mapping.
            if (code == 0)
            {
                ret.push(mapping);
            }
            else
            {
                CMapCodeMapping previous = (CMapCodeMapping) ret.peek();

                // An immediate repeat (same codes and first destination) is dropped. This works
                // only because the input is sorted by start code.
                if (previous.equals(mapping))
                {
                    // Ignore
                    continue;
                }

                // Ranges are merged only when they touch, for example end 0x0142 and start 0x0143,
                // and stay within one block of 256 codes.
                if (inSameHighByteBlock(previous, mapping) && mapping.getStartCode() - previous.getEndCode() == 1)
                {
                    final ArrayList dataB, dataA;

                    dataB = mapping.getData();
                    dataA = previous.getData();

                    if (dataB.size() == 1 && dataA.size() == 1)
                    {
                        final Object dataA0, dataB0;

                        // dataB0 holds the previous mapping's first destination and dataA0 holds
                        // the current mapping's. Both are swapped relative to their names.
                        dataB0 = dataA.get(0);
                        dataA0 = dataB.get(0);

                        if (dataB0 instanceof byte[] && dataA0 instanceof byte[])
                        {
                            // The previous destination's last byte, read unsigned, must leave room
                            // for every merged code without wrapping past 0xFF.
                            if ((0xFF & ((byte[]) dataB0)[((byte[]) dataB0).length - 1]) <= 0xff - mapping.getEndCode() + previous.getStartCode())
                            {
                                final char[] charsA;
                                final char[] charsB;

                                charsA = mapping.toUnicodeChars(dataA0);
                                charsB = previous.toUnicodeChars(dataB0);

                                // The merge is allowed only when the current destination continues
                                // the previous one. For example, <0041><0043> <0061> followed by
                                // <0044><0044> <0064> gives 0x64 - 0x61 = 3 = 1 + 0x43 - 0x41, and
                                // the result is <0041><0044> <0061>. Only the last char is
                                // offset; the rest must match exactly.
                                if (charsA.length == charsB.length
                                    && charsA[charsA.length - 1] - charsB[charsB.length - 1] == 1 + previous.getEndCode() - previous.getStartCode())
                                {
                                    // Scan the rest of the chars to make sure they are all identical
                                    boolean areSame = true;

                                    for (int i = 0; i < charsA.length - 1; ++i)
                                    {
                                        if (charsA[i] != charsB[i])
                                        {
                                            areSame = false;
                                            break;
                                        }
                                    }

                                    if (areSame)
                                    {
                                        // Merge constituents
                                        ret.pop();
                                        // The merged mapping keeps the previous mapping's single
                                        // destination. getHexDataAsCharArray then derives each
                                        // later code by offsetting the last byte.
                                        ret.push(new CMapCodeMapping(previous.getStartCode(), mapping.getEndCode(),
                                                                           dataA));
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }

                // Push mapping either because
                // we don't know how to compress it
                // or because it is un-compressible
                ret.push(mapping);
            }
        }

        return ret;
    }

    /**
     * Check if two code mappings can be combined based on the criteria that the mapping is from the
     * same high byte block.
     */
    private boolean inSameHighByteBlock(final CMapCodeMapping first, final CMapCodeMapping second)
    {
        final int endA, startB;

        endA = first.getEndCode();
        startB = second.getStartCode();

        // bfrange entries may differ only in the last byte of the code. For example, end 0x01FF
        // and start 0x0200 give 1 and 2, so they are not merged.
        return endA / 256 == startB / 256;
    }

    /**
     * Write the code to unicode map to a stream either as a single bfrange directive or take to take
     * advantage of consecutive mappings of source codes, multiple bfrange directive.
     * @throws PDFSecurityException
     * @throws PDFIOException
     */
    public void writeToStream() throws IOException, PDFIOException, PDFSecurityException,
                                PDFInvalidDocumentException
    {
        final OutputByteStream os = getStreamManager()
                .getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1L);

        // The Flate filter list is set before the data is written, so setStreamData stores the
        // content compressed.
        PDFFilterFlate flt = PDFFilterFlate.newInstance(this.getPDFDocument(), null);
        PDFFilterList flt_list = PDFFilterList.newInstance(this.getPDFDocument());
        flt_list.add(flt);
        setOutputFilters(flt_list);

        final CMapCodeMapping[] fontMappings = new CMapCodeMapping[mappings.size()];

        mappings.toArray(fontMappings);

        // Sorting by start code is required: compressMappings only compares neighbours, and ranges
        // must be written in ascending order.
        Arrays.sort(fontMappings);

        os.write(cmapHeader);

        writeRanges(os, compressMappings(fontMappings));

        os.write(cmapTrailer);

        InputStream decoded = null;
        InputByteStream i_bs = null;
        try {
            i_bs = os.closeAndConvert();
            decoded = i_bs.toInputStream();
            this.setStreamData(decoded);
        } finally {
            // The nested finally ensures i_bs is closed even if closing the InputStream throws.
            try {
                if (decoded != null) {
                    decoded.close();
                }
            } finally {
                if (i_bs != null) {
                    i_bs.close();
                }
            }
        }
    }

    /**
     * Write the code to unicode map to a stream either as a single bfrange directive or take to take
     * advantage of consecutive mappings of source codes, multiple bfrange directives, written in groups of
     * 100 maximum.
     * @param os
     * @param fontMappings
     *            CodeMappings optimized to be written.
     * @throws IOException
     */
    private void writeRanges(final OutputByteStream os, final List<CMapCodeMapping> fontMappings)
            throws IOException
    {

        int mapping_counter = 0;

        while (mapping_counter < fontMappings.size())
        {
            // Have at most 100 mappings in each range
            final int range_size = fontMappings.size() - mapping_counter < 100 ? fontMappings.size() - mapping_counter : 100;

            // Use the format
            // #bfrange
            os.write((range_size + " beginbfrange").getBytes());
            // and write the highest number of mappings together
            for (int j = 0; j < range_size; j++, mapping_counter++)
            {
                os.write(("\n" + fontMappings.get(mapping_counter).toString()).getBytes());
            }
            os.write(("\nendbfrange\n").getBytes());
        }
    }

    /**
     * Gets a set of the full set of all cmap mappings.
     *
     * @return HashSet of the code to Unicode mappings.
     */
    public HashSet<CMapCodeMapping> getCmapCodeMappings()
    {
        // The live set is returned; callers adding or removing entries change what toUnicode,
        // fromUnicode and writeToStream see.
        return this.mappings;
    }
}
