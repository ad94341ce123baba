/*
 * Rewrites font dictionaries and CMap streams so they describe only the character codes kept after
 * subsetting. subsetSimpleFont trims the widths, the FirstChar/LastChar range, the ToUnicode CMap
 * and the encoding differences of a simple font. rewriteType0CMap and createUpdatedCMap build a
 * cidchar CMap, and subsetToUnicodeCMap builds a bfchar CMap. Both CMap writers share the same
 * header, codespace and trailer helpers. In every charCodes map the key is the code and the value
 * is its byte length, 1 or 2, which selects the codespace ranges and the hex width of each code.
 */
package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.CIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SubsetUtils {

    static void subsetSimpleFont(final PDFFont font, final TreeMap<Integer, Integer> charCodes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFontSimple font2 = (PDFFontSimple)font;

        // charCodes must not be empty, because TreeMap.firstKey and lastKey throw
        // NoSuchElementException on an empty map.
        final int firstChar = charCodes.firstKey();
        final int lastChar = charCodes.lastKey();

        final List<Integer> newWidths = new ArrayList<Integer>();
        // Builds one width per code from firstChar to lastChar, so position i - firstChar holds
        // code i. For codes {65, 67} the list is [width(65), 0, width(67)].
        for (int i = firstChar; i <= lastChar; i++) {
            if (charCodes.containsKey(i)) {
                // Casting to int drops any fractional part of the glyph width.
                newWidths.add((int)font2.getGlyphWidth(i));
            } else {
                newWidths.add(0);
            }
        }

        // Update the Widths array in the font, accounting for undef characters,
        // thereby setting the correct FirstChar and LastChar
        font2.setWidths(newWidths);
        font2.setDictionaryIntValue(ASName.k_FirstChar, firstChar);
        font2.setDictionaryIntValue(ASName.k_LastChar, lastChar);

        // Rewrite the ToUnicode CMap for the remaining char codes
        subsetToUnicodeCMap(font2, charCodes);

        // Removing entries through the iterator changes the differences map itself, and
        // updateDifferences then writes the pruned map back to the font.
        final PDFSimpleFontEncoding encoding = font2.getEncoding();
        if (encoding != null) {
            final PDFEncodingDifferences differences = encoding.getDifferences();
            if (differences != null) {

                // Iterate the map and remove any that are not used.
                Set<Map.Entry<Integer, ASName>> diffs = differences.entrySet();
                Iterator<Map.Entry<Integer, ASName>> itr = diffs.iterator();
                while (itr.hasNext()) {
                    final Map.Entry<Integer, ASName> entry = itr.next();
                    // An entry is dropped when its code is not a key in charCodes.
                    if (!charCodes.containsKey(entry.getKey()))
                        itr.remove();
                }
                differences.updateDifferences();
            }
        }

        // CharSet is cleared so the descriptor does not keep listing glyph names that the subset
        // no longer holds.
        font2.getFontDescriptor().setCharSet(null);
    }

    /**
     * Rewrites the embedded (non-predefined) CMap of a Type0 font so that it
     * covers only the given char codes.
     *
     * @param font
     * @param mapper
     * @param charCodes
     */
    static void rewriteType0CMap(final PDFFontType0 font, final CharCodeToCidMapper mapper, final TreeMap<Integer, Integer> charCodes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFType0FontEncoding encoding = font.getEncoding();

        // A predefined CMap is referenced only by name and has no stream to rewrite, so the method
        // returns with the font unchanged.
        if ((encoding == null) || encoding.isPredefinedCMap())
            return;

        // These defaults are used only when the encoding has no CIDSystemInfo.
        String registry = "Adobe";
        String ordering = "UCS";
        String cmapName = "Adobe-Identity-UCS";
        int supplement = 0;

        if (encoding != null) {
            final CIDSystemInfo cidSystemInfo = encoding.getCIDSystemInfo();
            if (cidSystemInfo != null) {
                registry = cidSystemInfo.getRegistry().asString();
                ordering = cidSystemInfo.getOrdering().asString();
                supplement = cidSystemInfo.getSupplement();
            }
            // The CMap name always comes from the encoding, even when the registry values are the
            // defaults.
            cmapName = encoding.getCMapName().asString();
        }

        InputByteStream buffer = createUpdatedCMap(font.getPDFDocument(), mapper, charCodes, cmapName, registry, ordering, supplement);

        encoding.getCosStream().newDataDecoded(buffer);
        // The new CMap lists every kept code directly, so UseCMap is removed and no mappings are
        // inherited from another CMap.
        encoding.getCosStream().remove(ASName.k_UseCMap);
    }

    public static InputByteStream createUpdatedCMap(
        final PDFDocument pdfDoc,
        CharCodeToCidMapper mapper,
        final TreeMap<Integer, Integer> charCodes,
        final String cmapName,
        final String registry,
        final String ordering,
        final int supplement)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try {
            // With no mapper, each CID equals its char code. For example, code 0x41 maps to CID
            // 65.
            if (mapper == null)
            {
                // Identity mapping: CID equals char code
                mapper = new CharCodeToCidMapper()
                {
                    @Override
                    public int mapCharCode(int charCode)
                        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
                    {
                        return charCode;
                    }
                };
            }

            // The buffer starts at 1024 bytes and grows as needed.
            OutputByteStream buffer = pdfDoc.getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, 1024L);

            // Sections are written in CMap order: header, codespace ranges, cidchar mappings, then
            // the trailer that closes the open dictionaries.
            buffer.write(buildCMapHeader(registry, ordering, ""+supplement, cmapName));
            writeCodespaceRanges(buffer, charCodes);
            writeCidChars(buffer, charCodes, mapper);
            buffer.write(CMAP_TRAILER);

            return buffer.closeAndConvert();
        } catch (IOException ioe) {
            throw new PDFIOException(ioe);
        }
    }

    /**
     * Rewrites the ToUnicode CMap of the font so that it covers only the
     * given char codes.
     *
     * @param font
     * @param charCodes
     */
     static void subsetToUnicodeCMap(final PDFFont font, final TreeMap<Integer, Integer> charCodes)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Fonts without a ToUnicode CMap are left as they are.
        final PDFToUnicodeCMap cmap = font.getToUnicodeCMap();
        if (cmap == null)
            return;

        try {
            // The existing stream length is only the starting capacity of the growable buffer.
            OutputByteStream buffer = cmap.getPDFDocument().getStreamManager().getOutputByteStreamClearTemp(
                ByteWriterFactory.Fixed.GROWABLE, cmap.getLength());

            // The header is always Adobe/UCS/0 with the name Adobe-Identity-UCS, whatever the old
            // CMap declared.
            buffer.write(buildCMapHeader("Adobe", "UCS", "0", "Adobe-Identity-UCS"));
            writeCodespaceRanges(buffer, charCodes);
            writeBfChars(buffer, charCodes, cmap);
            buffer.write(CMAP_TRAILER);

            // Replaces the decoded data of the existing ToUnicode stream in place, so every
            // reference to that stream sees the new CMap.
            cmap.getCosStream().newDataDecoded(buffer.closeAndConvert());
        } catch (IOException ioe) {
            throw new PDFIOException(ioe);
        }
    }


    /**
     * Creates the header part of a CMap file as a byte array.
     *
     * @param registry
     * @param ordering
     * @param supplement
     * @param cmapName
     * @return the byte array
     */
    private static byte[] buildCMapHeader(
        final String registry,
        final String ordering,
        final String supplement,
        final String cmapName)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("/CIDInit /ProcSet findresource begin");
        builder.append("\n").append("\n");
        builder.append("12 dict begin").append("\n").append("\n");
        builder.append("begincmap").append("\n").append("\n");
        builder.append("/CIDSystemInfo 3 dict dup begin").append("\n");
        builder.append("/Registry (").append(registry).append(") def").append("\n");
        builder.append("/Ordering (").append(ordering).append(") def").append("\n");
        builder.append("/Supplement ").append(supplement).append(" def").append("\n");
        builder.append("end def").append("\n").append("\n");

        // The CMapName line is left out when the name is null or only whitespace.
        if (cmapName != null && !cmapName.trim().equals("")) {
            builder.append("/CMapName /").append(cmapName).append(" def").append("\n");
        }

        builder.append("/CMapVersion 1 def").append("\n");
        builder.append("/CMapType 1 def").append("\n");
        builder.append("/WMode 0 def").append("\n");

        // getBytes uses the platform default charset.
        return builder.toString().getBytes();
    }

    /**
     * The two end lines close the dictionaries opened by the header's findresource begin and 12
     * dict begin lines. defineresource registers the CMap under its CMapName.
     */
    private static final byte[] CMAP_TRAILER =
        ("endcmap\n"
        + "CMapName currentdict /CMap defineresource pop\n"
        + "end\n"
        + "end\n")
        .getBytes();

    private static void writeCodespaceRanges(final OutputByteStream buffer, final TreeMap<Integer, Integer> charCodes)
        throws IOException
    {
        // The values are code byte lengths. For a map {0x41→1, 0x3042→2} both ranges are written
        // and rangeCount is 2. If no value is 1 or 2, the count is 0 and no range is written.
        final Collection<Integer> charCodeLengths = charCodes.values();
        int rangeCount = 0;

        StringBuilder ranges = new StringBuilder();
        if (charCodeLengths.contains(1))
        {
            ranges.append("<00> <FF>").append("\n");
            rangeCount++;
        }
        if (charCodeLengths.contains(2))
        {
            ranges.append("<0000> <FFFF>").append("\n");
            rangeCount++;
        }

        ranges.append("endcodespacerange").append("\n");

        // The ranges are built before this write because the count must come before the
        // begincodespacerange keyword.
        buffer.write((rangeCount + " begincodespacerange" + "\n").getBytes());
        buffer.write(ranges.toString().getBytes());
    }

    /**
     * Writes the cidchar section mapping each char code to its CID.
     * @param buffer
     * @param charCodes
     * @param mapper
     */
    private static void writeCidChars(
        final OutputByteStream buffer,
        final TreeMap<Integer, Integer> charCodes,
        final CharCodeToCidMapper mapper)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException
    {
        // The entry count is the full size of charCodes, all written in one begincidchar block.
        buffer.write(Integer.toString(charCodes.size()).getBytes());
        buffer.write(" begincidchar\n".getBytes());

        for (final Map.Entry<Integer, Integer> entry : charCodes.entrySet()) {
            final int charCode = entry.getKey();
            // A code's hex width is twice its byte length. Code 0x41 with length 2 is written as
            // "<0041> 65".
            writeCidCharEntry(buffer, charCode, mapper.mapCharCode(charCode), entry.getValue() * 2);
        }

        buffer.write("endcidchar\n".getBytes());
    }

    /**
     * Writes the bfchar section mapping each char code to its Unicode value.
     * @param buffer
     * @param charCodes
     * @param cmap
     */
        private static void writeBfChars(
        final OutputByteStream buffer,
        final TreeMap<Integer, Integer> charCodes,
        final PDFToUnicodeCMap cmap)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException
    {
        buffer.write(Integer.toString(charCodes.size()).getBytes());
        buffer.write(" beginbfchar\n".getBytes());

        for (final Map.Entry<Integer, Integer> entry : charCodes.entrySet()) {
            final int charCode = entry.getKey();
            // Only the first element returned by toUnicode is written for each code.
            writeBfCharEntry(buffer, charCode, cmap.toUnicode(charCode)[0], entry.getValue() * 2);
        }

        buffer.write("endbfchar\n".getBytes());
    }

    /**
     * Writes one cidchar line.
     * @param buffer
     * @param c1    char code
     * @param c2    CID
     * @param size  number of hex digits for the char code
     */
    private static void writeCidCharEntry(final OutputByteStream buffer, final long c1, final int c2, final int size)
        throws IOException
    {
        StringBuilder builder = new StringBuilder();
        // The char code is written in hex inside angle brackets, and the CID in decimal.
        builder.append("<").append(padHex(Long.toHexString(c1), size));
        builder.append("> ").append(Integer.toString(c2)).append("\n");

        buffer.write(builder.toString().getBytes());
    }

    /**
     * Writes one bfchar line.
     * @param buffer
     * @param c1    char code
     * @param c2    Unicode value
     * @param size  number of hex digits for the char code
     */
    private static void writeBfCharEntry(final OutputByteStream buffer, final long c1, final long c2, final int size)
        throws IOException
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(padHex(Long.toHexString(c1), size)).append("> ");
        // The Unicode value is padded to at least four hex digits. 0x20AC becomes <20ac>, since
        // Long.toHexString gives lowercase, and longer values are written in full.
        builder.append("<").append(padHex(Long.toHexString(c2), 4)).append(">");
        builder.append("\n");

        buffer.write(builder.toString().getBytes());
    }

    /**
     * Left-pads the hex string with zeroes to the given size.
     * @param string
     * @param size
     * @return the padded string
     */
    private static String padHex(final String string, final int size)
    {
        String x = string;
        // When the string is already as long as size or longer, zeroesToPad is zero or negative
        // and the string comes back unchanged. For example, "41" with size 4 becomes "0041".
        int zeroesToPad = size - x.length();
        for (int i = 0; i < zeroesToPad; i++) {
            x = "0" + x;
        }
        return x;
    }

}
