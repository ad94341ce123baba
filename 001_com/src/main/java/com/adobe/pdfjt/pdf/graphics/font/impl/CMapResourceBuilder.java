/*
 * Reads PostScript-style CMap text line by line and turns it into mapping objects, using the
 * regular expressions in the static fields. getWMode and getReferencedCmaps scan a decoded
 * CosStream for one keyword. parseToUnicodeMap gathers bfchar and bfrange entries into a set of
 * CMapCodeMapping. parseCMap builds a CMapObject, first parsing any usecmap parent from the
 * caller's streams or through loadNamedCMap. The only state shared between parses is
 * unicodeCmapCache on the singleton: bf sections fill it and cid sections read it back, so a CMap
 * that needs a cached entry must be parsed after the one that supplies it.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosToken;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.CMapObject;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap.CMapCodeMapping;
import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * There is a single shared instance. The static helpers keep no state, but the instance methods
 * share unicodeCmapCache across every CMap parsed through getInstance, so entries gathered from
 * one CMap stay visible to later parses.
 */
public final class CMapResourceBuilder
{
    /**
     * Kind of CMap that parseCMap infers, either from a /CMapType line or from the first mapping
     * section. value holds the digit that /CMapType uses for that kind, although parseCMap
     * compares the matched text rather than this field.
     */
    enum CMapType
    {
        StandardCMap(1), ToUnicodeMap(2);

        int value = 0;

        private CMapType(int value)
        {
            this.value = value;
        }
    }

    /**
     * Each key is the /Ordering string of the CMap being parsed, and each inner map takes a source
     * code to a single Unicode value. cacheUnicodeMapping puts only space-separator characters
     * here. cacheCharCodeMapping reads it back with a key of the form registry_ordering_UCS2, and
     * parseCMap hands the entry for the current ordering to a ToUnicode CMapObjectImpl.
     */
    private final HashMap<String, HashMap<Long, Integer>> unicodeCmapCache = new HashMap<String, HashMap<Long, Integer>>();

    // /Registry (Adobe) def
    static Pattern registryPattern = Pattern.compile(" */Registry \\(([A-Za-z0-9]*)\\) def");

    // /Ordering (Identity) def
    static Pattern orderingPattern = Pattern.compile(" */Ordering \\(([A-Za-z0-9_]*)\\) def");

    // /Supplement 0 def
    static Pattern supplementPattern = Pattern.compile(" */Supplement ([0-9]) def");

    // “/WMode 0 def”, “/WMode 1 def”
    static Pattern writingModePattern = Pattern.compile("[\\p{Print}\\s]*?/WMode\\s*([0-1])\\s*def[\\p{Print}\\s]*?");

    /**
     * Captures the version token up to the next space, keeping it as text. The whole line must
     * match, so a line with leading spaces does not match.
     */
    static Pattern cmapVersionPattern = Pattern.compile("/CMapVersion ([^ ]*) def");

    // /CMapType 1 def or /CMapType 2 def
    static Pattern cmapTypePattern = Pattern.compile("/CMapType ([1-2]) def");

    // /CMapName /Adobe-GB1-UCS2 def
    static Pattern cmapNamePattern = Pattern.compile(" */CMapName /([A-Za-z0-9-]*) def");

    // /Adobe-GB1-UCS2 usecmap
    static Pattern useCmapPattern = Pattern.compile(" */([A-Za-z0-9-]*) usecmap");

    // 1 begincodespacerange: number begincodespacerange
    static Pattern beginCodespaceRangePattern = Pattern.compile("([0-9]*) begincodespacerange");

    // ‹20› ‹7e› or ‹<20>‹7e›: ‹start› ‹end›
    static Pattern codespaceEntryPattern = Pattern.compile("\\s*<?([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>?");

    // 1 beginnotdefrange: number beginnotdefrange
    static Pattern beginNotdefRangePattern = Pattern.compile("([0-9]*) beginnotdefrange");

    // ‹4342› ‹4fa3› 231: ‹start› ‹end› CID
    static Pattern notdefEntryPattern = Pattern.compile("<?([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>\\s*([0-9]*)");

    // 3 beginbfchar
    static Pattern beginBfcharPattern = Pattern.compile("\\s*([0-9]*) beginbfchar");

    // <ffff> <00E900> Or <ffff> <00E900>
    static Pattern bfcharEntryPattern = Pattern.compile("<?([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>?");

    // <0090> <ffff> 3 beginbfchar
    static Pattern bfcharSectionPattern = Pattern.compile("[\\p{Print}\\s]*?(([0-9]*)\\s+beginbfchar)[\\p{Print}\\s]*?");

    /**
     * Two ASCII ranges: exclamation mark through semicolon, and question mark through tilde. The
     * set therefore excludes space and the three characters between the ranges, '<', '=' and '>'.
     * Names built from it can never swallow the angle brackets that delimit hex strings in the
     * bfchar and bfrange patterns.
     */
    static String printableCharRange = "!-;?-~";

    // <ffff> <00E900> Or <ffff> <00E900>
    static Pattern bfcharLinePattern = Pattern.compile("(\\s*<?\\s*([0-9a-fA-F]*)\\s*>\\s*((<\\s*([0-9a-fA-F]*)(?=\\s|>|$)\\s*>?\\s*)|([" + printableCharRange
            + "]+)|<([" + printableCharRange + "]+)>))[\\p{Print}\\s]*?");

    // 3 beginbfrange
    static Pattern beginBfrangePattern = Pattern.compile("\\s*([0-9]*) beginbfrange");

    // <ffff> <ffff> <00E900>
    static Pattern bfrangeTriplePattern = Pattern.compile("<?([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>?");

    // <0080> <00ff> 3 beginbfrange
    static Pattern bfrangeSectionPattern = Pattern.compile("[\\p{Print}\\s]*?(([0-9]*)\\s+beginbfrange)[\\p{Print}\\s]*?");

    // <ffff> <00E900> Or <ffff> <00E900>
    static Pattern bfrangeLinePattern = Pattern.compile("(\\s*<?\\s*([0-9a-fA-F]*)\\s*>\\s*<\\s*([0-9a-fA-F]*)\\s*>\\s*((<\\s*([0-9a-fA-F]*)\\s*>?\\s*)|(["
            + printableCharRange + "]+)))[\\p{Print}\\s]*?");

    // <00f5> <00f5> [<92004201220042> <920022>?]
    static Pattern bfrangeArrayPattern = Pattern
            .compile("(<?\\s*([0-9a-fA-F]*)\\s*>\\s*<\\s*([0-9a-fA-F]*)\\s*>\\s*\\[\\s*((((<\\s*[0-9a-fA-F]*\\s*>?)|([" + printableCharRange + "]*))\\s*)*)\\])[\\p{Print}\\s]*?");

    // 1 begincidchar
    static Pattern beginCidcharPattern = Pattern.compile("([0-9]*) begincidchar");

    // ‹21› 1
    static Pattern cidcharEntryPattern = Pattern.compile("\\s*<?([0-9a-fA-F]*)>\\s*([0-9]*)");

    // 1 begincidrange: number begincidrange
    static Pattern beginCidrangePattern = Pattern.compile("([0-9]*) begincidrange");

    // ‹20› ‹7e› or ‹<20>‹7e›: ‹start› ‹end› CID
    static Pattern cidrangeEntryPattern = Pattern.compile("\\s*<?([0-9a-fA-F]*)>\\s*<([0-9a-fA-F]*)>?\\s*([0-9]*)");

    // Ends at the begininng of a PS style comment (after a percent sign).
    // Used to strip comments at the end of lines, but not the whole line when
    // the comment starts the line.
    static Pattern commentStripPattern = Pattern.compile("(.*?)(?:%.*)?$");

    /**
     * Created eagerly when the class loads. Because the constructor is private, this is the only
     * instance, so unicodeCmapCache is shared by every caller of getInstance.
     */
    private static CMapResourceBuilder instance = new CMapResourceBuilder();

    private CMapResourceBuilder()
    {

    }

    /**
     * Get a resource builder instance
     * 
     * @return CMapResourceBuilder
     */
    static CMapResourceBuilder getInstance()
    {
        return instance;
    }

    /**
     * Get writing mode info. Returns horizontal if no writing mode is found.
     * 
     * @param cmapStream CMap stream
     * @return Writing mode
     * @throws PDFInvalidDocumentException if something went wrong
     */
    public static PDFWritingMode getWMode(CosStream cmapStream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The reader, the InputStream and the InputByteStream are declared outside the try so the
        // nested finally blocks can close whichever of them were opened, in reverse order of
        // opening.
        LineNumberReader lnr = null;
        InputByteStream cmapInputByteStream = null;
        InputStream cmapInputStream = null;
        try
        {
            try
            {
                cmapInputByteStream = cmapStream.getStreamDecoded();
                cmapInputStream = cmapInputByteStream.toInputStream();
                // No charset is given, so bytes are decoded with the platform default charset.
                lnr = new LineNumberReader(new InputStreamReader(cmapInputStream));

                String line = "";
                // Only lines that mention the WMode name are appended, with no separator, and the
                // buffer is never cleared. The pattern's lazy printable prefix and suffix let the
                // whole buffer match as long as one complete '/WMode n def' appears in it. An
                // earlier line that merely names WMode therefore does not block a later
                // definition.
                StringBuilder lines = new StringBuilder(100);
                while ((line = lnr.readLine()) != null)
                {
                    // “%%EndResource /WMode\n” handeling
                    if (line.contains(ASName.k_WMode.asString(true)))
                    {
                        lines.append(line);
                        Matcher wmodeMatcher = writingModePattern.matcher(lines);
                        if (wmodeMatcher.matches())
                        {
                            // group(1) is the single digit 0 or 1; for example '/WMode 1 def'
                            // passes 1 to getWritingModeForValue. Returning from here still runs
                            // the finally blocks that close the streams.
                            return PDFWritingMode.getWritingModeForValue(Integer.parseInt(wmodeMatcher.group(1)));
                        }
                    }
                }
            }
            finally
            {
                // Each close sits in its own finally, so a failure closing the reader still lets
                // the InputStream and then the InputByteStream be closed. An IOException from any
                // of them reaches the catch below.
                try
                {
                    if (lnr != null)
                        lnr.close();
                }
                finally
                {
                    try
                    {
                        if (cmapInputStream != null)
                            cmapInputStream.close();
                    }
                    finally
                    {
                        if (cmapInputByteStream != null)
                            cmapInputByteStream.close();
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Failures while reading or closing surface as PDFIOException, the checked type this
            // method declares.
            throw new PDFIOException(e);
        }
        catch (PDFInvalidParameterException e)
        {
            // A PDFInvalidParameterException from the calls in the try is also reported as
            // PDFIOException, so callers see one failure type.
            throw new PDFIOException(e);
        }

        // Reached when the stream ends without the buffer ever matching, including when no line
        // mentions WMode at all.
        return PDFWritingMode.HORIZONTAL;
    }

    /**
     * Get CMap name(s) that is/are referenced by the embedded CMap
     * 
     * @param cmapStream CMap stream
     * @return ArrayList, each entry is a referenced CMap name. Return null if none.
     * @throws PDFInvalidDocumentException if something went wrong
     */
    public static ArrayList<String> getReferencedCmaps(CosStream cmapStream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stays null until a match is found, so the method returns null rather than an empty list
        // when the CMap names no parent.
        LineNumberReader lnr = null;
        InputByteStream cmapInputByteStream = null;
        InputStream cmapInputStream = null;
        ArrayList<String> usecmapNames = null;
        try
        {
            try
            {
                cmapInputByteStream = cmapStream.getStreamDecoded();
                cmapInputStream = cmapInputByteStream.toInputStream();
                lnr = new LineNumberReader(new InputStreamReader(cmapInputStream));

                String line = "";
                // Lines containing 'usecmap' are appended without separators, and the buffer is
                // never cleared. useCmapPattern has no leading wildcard and is tested with
                // matches(), so a name is added only when the entire buffer has the form: optional
                // spaces, a slash, a name, then 'usecmap'.
                StringBuilder lines = new StringBuilder(100);
                while ((line = lnr.readLine()) != null)
                {
                    if (line.contains("usecmap"))
                    {
                        lines.append(line);
                        Matcher usecmapMatcher = useCmapPattern.matcher(lines);
                        if (usecmapMatcher.matches())
                        {
                            if (usecmapNames == null)
                            {
                                usecmapNames = new ArrayList<String>();
                            }
                            // group(1) is the name without its slash; for example '/Base-H
                            // usecmap' adds Base-H.
                            usecmapNames.add(usecmapMatcher.group(1));
                        }
                    }
                }
            }
            finally
            {
                try
                {
                    if (lnr != null)
                        lnr.close();
                }
                finally
                {
                    try
                    {
                        if (cmapInputStream != null)
                            cmapInputStream.close();
                    }
                    finally
                    {
                        if (cmapInputByteStream != null)
                            cmapInputByteStream.close();
                    }
                }
            }

            return usecmapNames;
        }
        catch (IOException e)
        {
            // Reading or closing failures are wrapped as PDFIOException.
            throw new PDFIOException(e);
        }
    }

    /**
     * Returns the next line that is neither blank nor a whole-line '%' comment, trimmed and with
     * any trailing '%' comment removed, or null at end of input. For example '  <20> <0020> %
     * space  ' becomes '<20> <0020>', while '% note' is skipped entirely.
     */
    private static String readNonBlankLine(LineNumberReader lnr) throws IOException
    {
        String line, rvalue;
        while ((line = lnr.readLine()) != null)
        {
            rvalue = line.trim();
            if (!(rvalue.equals("") || rvalue.startsWith("%")))
            {
                // also parse out comments at the end of the line, but skip whole
                // line comments.
                if (rvalue.contains("%"))
                {
                    // commentStripPattern always matches a single line because its comment part is
                    // optional. Its lazy first group stops at the first '%', so everything from
                    // that percent sign on is dropped.
                    Matcher commentStripMatcher = commentStripPattern.matcher(rvalue);
                    if (commentStripMatcher.matches())
                        return commentStripMatcher.group(1).trim();
                }
                return rvalue;
            }
        }
        // End of file.
        return null;
    }

    /**
     * Parse ToUnicode CMap from an input stream
     * 
     * @param cMapStream ToUnicode CMap stream
     * @param lenient If true, tolerate malformed bfchar entries and continue parsing.
     * @return A mapping
     * @throws PDFIOException if reading the stream fails
     * @throws PDFParseException if the CMap could not be parsed
     */
    public static HashSet<CMapCodeMapping> parseToUnicodeMap(InputStream cMapStream, boolean lenient) throws PDFIOException, PDFParseException
    {
        // Receives one CMapCodeMapping per parsed bfchar entry and one per parsed bfrange entry.
        HashSet<CMapCodeMapping> cmapMappings = new HashSet<CMapCodeMapping>();
        // Closing this reader in the finally below also closes the caller's cMapStream, because
        // InputStreamReader closes the stream it wraps.
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(cMapStream));
        String line = "";
        try
        {
            // lines is the working buffer shared by every matcher below. Text is appended as lines
            // are read, and deleted from the front once an entry or section header has matched.
            // Anything not yet consumed, including an entry split across lines, stays for the next
            // attempt.
            StringBuilder lines = new StringBuilder(100);
            // Everything before the begincodespacerange line is discarded, and that line seeds the
            // buffer. The section-header patterns allow any printable text before the header, so
            // leftover text such as codespace entries does not stop a later header from matching.
            line = readUntilCodespaceHeader(lnr);
            lines.append(line);

            // Each matcher is reset against the buffer before use, so it sees the buffer's current
            // contents and starts from the beginning.
            Matcher bfcharHeadMatcher = bfcharSectionPattern.matcher(lines);
            Matcher bfcharLineMatcher = bfcharLinePattern.matcher(lines);

            Matcher bfrangeHeadMatcher = bfrangeSectionPattern.matcher(lines);
            Matcher bfrangeLineMatcher = bfrangeLinePattern.matcher(lines);
            Matcher bfrangeArrayMatcher = bfrangeArrayPattern.matcher(lines);

            line = "";

            // Each non-blank line is appended before the header checks. Text outside any bfchar or
            // bfrange section simply accumulates until the next header matches and is deleted
            // along with it.
            while ((line = readNonBlankLine(lnr)) != null)
            {
                lines.append(line);
                // “0 beginbfchar”
                if (lines.toString().contains(ASName.k_beginbfchar.asString(true)))
                {
                    bfcharHeadMatcher.reset(lines);
                    if (bfcharHeadMatcher.matches())
                    {
                        // group(2) is the entry count. For example, a buffer ending in
                        // 'endcodespacerange2 beginbfchar' gives 2, because the lazy prefix stops
                        // at the first digit run followed by whitespace and the keyword. Deleting
                        // through end(1) removes the header and everything before it.
                        int charNum = Integer.parseInt(bfcharHeadMatcher.group(2));
                        lines.delete(0, bfcharHeadMatcher.end(1));

                        // ToUnicode Cmap code example 1:
                        // <0020> <0020>
                        // <0021> <0002>
                        // ToUnicode Cmap code example 2:
                        // <4E> <N>
                        // ToUnicode Cmap code example 3:
                        // <09> <F6EB F6E7 F6E8 F6E9>
                        // ToUnicode Cmap code example 4:
                        // <20> <space>
                        for (int i = 0; i < charNum;)
                        {
                            // i advances only when an entry matches, so a destination split over
                            // several lines is joined in the buffer until it matches. If the input
                            // ends first, null comes back and the exception below is thrown.
                            line = readNonBlankLine(lnr);
                            if (line == null)
                            {
                                throw new IllegalArgumentException("Invalid bfchar pattern in ToUnicodeCmap");
                            }

                            // Some CMaps have spaces around the “>” and “<” in each
                            // mapping. Others use whitespace and no brackets at all
                            // (but the only allowed whitespace char is a space!)
                            // So just remove the white space in the unicode character
                            // sequence, which only takes off spaces in these special
                            // CMaps.
                            String[] lineParts = line.split(" ");
                            // Example: '<09> <F6EB F6E7 F6E8 F6E9>' becomes
                            // '<09><F6EBF6E7F6E8F6E9>', a single hex destination. The line pattern
                            // therefore sees the same shape whether or not the source used spaces.
                            StringBuilder noSpaceData = new StringBuilder();
                            for (int c = 0; c < lineParts.length; c++)
                            {
                                noSpaceData.append(lineParts[c]);
                            }
                            lines.append(noSpaceData.toString());
                            bfcharLineMatcher.reset(lines);

                            // “<0020> <0020>\n”
                            // “<0021> <0002>\n”
                            if (bfcharLineMatcher.matches())
                            {
                                // The entry is counted before the mapping is added. With lenient
                                // set, an entry whose source hex cannot be parsed as an int, such
                                // as an empty '<>' or a value above 7FFFFFFF, still uses up one of
                                // the announced entries.
                                ++i;
                                try
                                {
                                    addBfcharMapping(bfcharLineMatcher, cmapMappings);
                                }
                                catch (NumberFormatException e)
                                {
                                    // Only this parse failure is tolerated. The entry is dropped
                                    // but still removed from the buffer below.
                                    if (!lenient)
                                    {
                                        throw e;
                                    }
                                }
                                // Deletes through the end of group 1, which is the entry itself.
                                // Any text that followed it in the buffer, such as 'endbfchar' or
                                // the next entry, remains.
                                lines.delete(0, bfcharLineMatcher.end(1));
                            }
                        }
                        // Skips the bfrange check for this pass; the next line read resumes the
                        // search for headers.
                        continue;
                    }
                }

                // ToUnicode Cmap code example 5:
                // 3 beginbfrange
                // <00fd> <00fe> <2403>
                // <0000> <0000> <0394>
                // <ffff> <ffff> [ ‹00E9› ‹00F2› ‹0000› ‹FFFD› ]
                // endbfrange
                // ToUnicode Cmap code example 6:
                // 1 beginbfrange
                // <0000> <FFFF> <0000>
                // endbfrange

                // “1 beginbfrange\n"
                if (lines.toString().contains(ASName.k_beginbfrange.asString(true)))
                {
                    // Same header handling as for bfchar: group(2) is the entry count, and
                    // everything up to the end of the header is deleted.
                    bfrangeHeadMatcher.reset(lines);
                    if (bfrangeHeadMatcher.matches())
                    {
                        int charNum = Integer.parseInt(bfrangeHeadMatcher.group(2));
                        lines.delete(0, bfrangeHeadMatcher.end(1));
                        // lineParsed records whether the previous pass consumed an entry. Together
                        // with lenient, it decides below whether to read another line or first try
                        // what is left in the buffer.
                        boolean lineParsed = false;
                        for (int i = 0; i < charNum;)
                        {
                            // Special case where multi-character ToUnicode has been used
                            // all on one line with no new line characters
                            if (!lenient || lines.toString().length() == 0 || !lineParsed)
                            {
                                // In strict mode a new line is read on every pass. In lenient mode
                                // a line is read only when the buffer is empty or the last pass
                                // consumed nothing. Otherwise the leftover text is tried first,
                                // which lets several entries written on one line be parsed one at
                                // a time.
                                line = readNonBlankLine(lnr);
                                if (line == null)
                                {
                                    throw new IllegalArgumentException("Invalid bfchar range pattern in ToUnicodeCmap");
                                }
                                // Again, weird whitespace treatment must be handled
                                lines.append(line.replaceAll(" ", ""));
                            }
                            // Reset so that a pass which matches nothing forces a fresh line on
                            // the next pass, instead of retrying the same unmatched buffer
                            // forever.
                            lineParsed = false;

                            // An array destination can span lines. Until the closing bracket
                            // arrives, the loop goes round without counting an entry, so more
                            // lines are appended.
                            if (lines.toString().contains("["))
                            {
                                if (!lines.toString().contains("]"))
                                {
                                    // Still waiting to see the end of the range...
                                    continue;
                                }
                                bfrangeArrayMatcher.reset(lines);
                                if (bfrangeArrayMatcher.matches())
                                {
                                    ++i;
                                    // Spaces were removed on append, so '<ffff> <ffff> [ <00E9>
                                    // <00F2> ]' arrives as '<ffff><ffff>[<00E9><00F2>]'. group 4
                                    // then holds '<00E9><00F2>', which lineType 1 splits into
                                    // separate hex strings.
                                    addBfrangeMapping(bfrangeArrayMatcher, 1, cmapMappings);
                                    lines.delete(0, bfrangeArrayMatcher.end(1));
                                    lineParsed = true;
                                    continue;
                                }
                                // Otherwise draw on; could be a cid char name array.
                            }

                            // “<0000> <0000> <0394>\n”
                            // “<ffff> <ffff> [ A B <0000> ‚ê£ ]”
                            bfrangeLineMatcher.reset(lines);
                            // bfrangeLinePattern covers a single destination: hex digits in group
                            // 6 or a bare name in group 7, with group 4 holding whichever
                            // appeared. For example '<00fd><00fe><2403>' maps codes 0xfd through
                            // 0xfe to the hex bytes 24 03.
                            if (bfrangeLineMatcher.matches())
                            {
                                i++;
                                addBfrangeMapping(bfrangeLineMatcher, 0, cmapMappings);
                                // Only the matched entry is removed. In lenient mode any remainder
                                // is tried on the next pass before another line is read.
                                lines.delete(0, bfrangeLineMatcher.end(1));
                                lineParsed = true;
                            }
                        }
                    }
                }
                // ToUnicode Cmap code example 7:
                // 2 beginbfrange
                // endbfrange
                // sometimes useless. Ignore for now.
            }
        }
        catch (IOException e)
        {
            // Only IOException is wrapped here. The IllegalArgumentException for a truncated
            // section, and NumberFormatException from counts, bfrange codes or strict bfchar
            // codes, pass through unchanged.
            throw new PDFIOException(e);
        }
        finally
        {
            // Runs on every exit, so the caller's stream is closed even when parsing throws. A
            // failure while closing is also reported as PDFIOException, and it replaces any
            // exception already propagating.
            try
            {
                if (lnr != null)
                    lnr.close();
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }
        return cmapMappings;
    }

    /**
     * Consumes lines up to and including the first one containing the begincodespacerange keyword,
     * and returns that line. The loop body is empty because reading happens in the condition. At
     * end of input line is null, which is reported as PDFParseException.
     */
    private static String readUntilCodespaceHeader(LineNumberReader lnr) throws IOException, PDFParseException
    {
        String line = "";
        while ((line = lnr.readLine()) != null && !line.contains(ASName.k_begincodespacerange.asString(true)))
        {
        }
        if (line != null)
        {
            return line;
        }
        else
        {
            throw new PDFParseException("ToUnicodeCmap could not be parsed: missing token \"begincodespacerange\"");
        }
    }

    /**
     * Builds one single-code mapping from a matched bfcharLinePattern. group(2) is parsed as a
     * base-16 int, so an empty source or a value above 7FFFFFFF throws NumberFormatException. A
     * non-null group(5) means a hex destination; otherwise group(7) is a name in angle brackets,
     * and group(3) covers a bare name. Examples: '<0020><0020>' gives code 0x20 with bytes 00 20,
     * '<4E><N>' gives code 0x4E with name N, and '<20>space' gives name space.
     */
    private static void addBfcharMapping(Matcher bfcharMatcherInLinePattern, HashSet<CMapCodeMapping> cmapMappings) throws PDFParseException
    {
        // code mapping example:
        // <0020> <0020>
        // <0021> <0002>
        int code = Integer.parseInt(bfcharMatcherInLinePattern.group(2), 16);
        CMapCodeMapping codeMapping = new CMapCodeMapping(code);

        String hex = "";
        if ((hex = bfcharMatcherInLinePattern.group(5)) != null)
        {
            byte hexData[] = hexToBytes(hex);
            codeMapping.addHexData(hexData);
        }
        else
        {
            String name = bfcharMatcherInLinePattern.group(7);
            codeMapping.addCharName(name != null ? name : bfcharMatcherInLinePattern.group(3));
        }
        cmapMappings.add(codeMapping);
    }

    /**
     * Builds one CMapCodeMapping covering codeStart through codeEnd. With lineType 0, the single
     * destination is group 6 as hex bytes, or else group 4 as a name. With lineType 1, group 4
     * holds the array contents, which are split into hex strings and names. Both ends are parsed
     * as base-16 int, so a value above 7FFFFFFF throws NumberFormatException, which the lenient
     * flag in parseToUnicodeMap does not catch.
     */
    private static void addBfrangeMapping(Matcher bfrangeMatcherInLinePattern, int lineType, HashSet<CMapCodeMapping> cmapMappings)
            throws PDFParseException
    {
        // ToUnicode Cmap code example 5:
        // lineType 0: <0000> <0000> <0394>. Charname or Unicode value only
        // lineType 1: <ffff> <ffff> [ AC001 <0030> <0000> SA001 ].
        // May contain Unicode value represented with hex, or charname.
        // ‹00f5› ‹00f5› [‹92004201 22004200 21int0as› ]
        // Sometimes with additional garbage after arrays (valid, strange...)
        int codeStart = Integer.parseInt(bfrangeMatcherInLinePattern.group(2), 16);
        int codeEnd = Integer.parseInt(bfrangeMatcherInLinePattern.group(3), 16);
        CMapCodeMapping codeMapping = new CMapCodeMapping(codeStart, codeEnd);
        String hex = "";
        switch (lineType)
        {
        case 0:
            if ((hex = bfrangeMatcherInLinePattern.group(6)) != null)
            {
                byte hexData[] = hexToBytes(hex);
                codeMapping.addHexData(hexData);
            }
            else
            {
                codeMapping.addCharName(bfrangeMatcherInLinePattern.group(4));
            }
            break;
        case 1:
            String hexAndCharNames = bfrangeMatcherInLinePattern.group(4);
            // The split breaks on each '>', on runs of whitespace, and just before each '<'. So
            // '<00E9><00F2>' yields '<00E9' and '<00F2', and 'AC001<0030>' yields 'AC001' and
            // '<0030'. Empty pieces are skipped, and a leading '<' marks hex digits.
            String[] strEntries = hexAndCharNames.split(">|\\s+|(?=<)");
            for (int i = 0; i < strEntries.length; i++)
            {
                if (!strEntries[i].trim().equals(""))
                {
                    if (strEntries[i].charAt(0) == '<')
                    {
                        // substring(1) drops the '<'; the closing '>' was already consumed by the
                        // split.
                        byte[] hexArray = hexToBytes(strEntries[i].substring(1, strEntries[i].length()));
                        codeMapping.addHexData(hexArray);
                    }
                    else
                    {
                        codeMapping.addCharName(strEntries[i]);
                    }
                }
            }
            break;
        default:
        }
        cmapMappings.add(codeMapping);
        return;
    }

    /**
     * Converts hex digits pairwise into bytes, high nibble first. An odd digit count gets a
     * leading zero, so 'F' gives 0F and '123' gives 01 23; an empty string gives an empty array.
     * Each digit goes through CosToken.toHexDigit, and its parse failure is rethrown as
     * PDFParseException.
     */
    private static byte[] hexToBytes(String hexString) throws PDFParseException
    {
        byte[] digits = hexString.getBytes();
        // Odd-length hex strings are padded with a zero at the beginning.
        if (digits.length % 2 == 1)
        {
            digits = ("0" + hexString).getBytes();
        }
        byte[] hexData = new byte[digits.length / 2];
        for (int i = 0, j = 0; j < hexData.length; ++j, i += 2)
        {
            byte d1, d2;
            try
            {
                d1 = CosToken.toHexDigit(digits[i]);
                d2 = CosToken.toHexDigit(digits[i + 1]);
            }
            catch (PDFCosParseException e)
            {
                throw new PDFParseException(e);
            }
            // Byte values above 0x7F wrap to negative Java bytes but keep the same bit pattern;
            // for example 'E9' is stored as -23.
            hexData[j] = (byte) (d1 * 16 + d2);
        }

        return hexData;
    }

    /**
     * Load and return a named CMap resource.
     * 
     * @param cmapname CMap name of the resource
     * @param includeVerticalInfo CMap file include vertical writing mode
     * @param charCodeMap Mapping from character code to CID
     * @param verbose Verbosely list the parsing result
     * @return A CMapObject
     * @throws IOException if there is a problem reading from the resource stream
     * @throws ClassNotFoundException if the parser could not be cached as an object for some
     *             reason.
     */
    CMapObject loadNamedCMap(String cmapname, boolean includeVerticalInfo, HashMap<Long, Integer> charCodeMap, boolean verbose) throws IOException,
            ClassNotFoundException
    {
        // Delegates to CMapObjectCache.getCMap, passing this builder and the caller's charCodeMap.
        // A null result becomes an unchecked MissingResourceException rather than a null return.
        CMapObject cmap = CMapObjectCache.getCMap(cmapname, this, charCodeMap);
        if (cmap != null)
        {
            return (cmap);
        }
        else
        {
            throw (new MissingResourceException("Cannot load CMap resource " + cmapname, "", ""));
        }
    }

    /**
     * Parse a CMap from a stream.
     * 
     * @param lnr Reader over the CMap data; it is closed when parsing ends.
     * @param resourceStreams Local map of streamed resources if available
     * @param includeVerticalInfo If true, parsing stops after the first codespace range.
     * @param charCodeMap Mapping from character code to CID
     * @param verbose Verbosely list the parsing result
     * @return A CMapObject
     * @throws IOException if there is a problem reading the stream
     * @throws ClassNotFoundException if a referenced CMap could not be loaded
     */
    CMapObject parseCMap(LineNumberReader lnr, Map<String, InputStream> resourceStreams, boolean includeVerticalInfo, HashMap<Long, Integer> charCodeMap,
            boolean verbose) throws IOException, ClassNotFoundException
    {
        // The finally closes lnr on every exit, including the returns inside, so the reader is
        // unusable afterwards. A recursive usecmap parse closes its own nested reader the same
        // way.
        try
        {
            // Header values default to '?' and reach CMapObjectImpl unchanged when the CMap never
            // defines them.
            String registry = "?";
            String ordering = "?";
            String writingMode = "?";
            String cmapVersion = "?";
            String cmapName = "?";
            String usecmapName = null;
            CMapType type = null;
            boolean codespaceOpFound = false;
            // codesToCIDs collects every mapping in this CMap, keyed by source code, before any of
            // them is placed into a codespace or into the maps built at the end. Each value holds
            // one CID for cid and notdef entries, or one or more 16-bit units for bf entries.
            CMapCodesSpace[] codesSpaces = null;
            Map<Long, int[]> codesToCIDs = new HashMap<Long, int[]>();
            HashMap<Long, Integer> intMappings = null;
            HashMap<Long, int[]> intArrayMappings = null;
            int supplement = 0;
            String line;
            int codeSize;
            // These are sentinels: encodeMin starts above any real size and encodeMax below it, so
            // the first codespace entry sets both. For example, entries '<00> <80>' and '<8140>
            // <9FFC>' leave 1 and 2. If no codespace is read and no parent supplies them, 100 and
            // 1 are passed on unchanged.
            int encodeMin = 100;
            int encodeMax = 1;

            // Each raw line is tried against the header patterns, then the section headers, in
            // this fixed order, and the first match wins through continue. Lines that match
            // nothing, such as 'endcidrange' or comments, are ignored. All patterns use matches(),
            // so the whole line must fit.
            while ((line = lnr.readLine()) != null)
            {
                //
                // First, gather the information about this CMap.
                //

                // “/Registry (Adobe) def”
                Matcher registryMatcher = registryPattern.matcher(line);
                if (registryMatcher.matches())
                {
                    registry = registryMatcher.group(1);
                    continue;
                }

                // “/Ordering (Identity) def”
                Matcher orderingMatcher = orderingPattern.matcher(line);
                if (orderingMatcher.matches())
                {
                    // ordering must be set before the bf and cid sections, because the cache
                    // helpers use the value current when each entry is read. registry likewise
                    // feeds the key used for cid sections.
                    ordering = orderingMatcher.group(1);
                    continue;
                }

                // “/Supplement 0 def”
                Matcher supplementMatcher = supplementPattern.matcher(line);
                if (supplementMatcher.matches())
                {
                    // supplementPattern accepts a single digit, converted by subtracting '0'. So
                    // '/Supplement 5 def' gives 5, while a two-digit value never matches and
                    // leaves 0.
                    supplement = supplementMatcher.group(1).charAt(0) - '0';
                    continue;
                }

                // “/WMode 0 def”
                // “/WMode 1 def”
                Matcher writingModeMatcher = writingModePattern.matcher(line);
                if (writingModeMatcher.matches())
                {
                    // Kept as the matched text '0' or '1' rather than a number. The lazy wildcards
                    // allow other text around the definition on the same line.
                    writingMode = writingModeMatcher.group(1);
                    continue;
                }

                // “/CMapVersion 10 def”
                Matcher cmapVersionMatcher = cmapVersionPattern.matcher(line);
                if (cmapVersionMatcher.matches())
                {
                    cmapVersion = cmapVersionMatcher.group(1);
                    continue;
                }

                // /CMapType 1 def
                Matcher cmapTypeMatcher = cmapTypePattern.matcher(line);
                if (cmapTypeMatcher.matches())
                {
                    String typeString = cmapTypeMatcher.group(1);
                    // This sets type before any mapping section. resolveCMapType later throws if a
                    // section of the other family follows, for example '/CMapType 2 def' followed
                    // by a begincidrange section.
                    if ("1".equals(typeString))
                    {
                        type = CMapType.StandardCMap;
                    }
                    else if ("2".equals(typeString))
                    {
                        type = CMapType.ToUnicodeMap;
                    }
                    else
                    {
                        throw new IllegalArgumentException("CMapType " + typeString + " is invalid.");
                    }
                    continue;
                }

                // “/CMapName /Adobe-GB1-UCS2 def”
                Matcher cmapNameMatcher = cmapNamePattern.matcher(line);
                if (cmapNameMatcher.matches())
                {
                    cmapName = cmapNameMatcher.group(1);
                    continue;
                }

                // “/Adobe-GB1-UCS2 usecmap”
                Matcher useCmapMatcher = useCmapPattern.matcher(line);
                if (useCmapMatcher.matches())
                {
                    // usecmapName is also kept for the final stage, where a non-null value selects
                    // the separate-maps path.
                    usecmapName = useCmapMatcher.group(1);
                    CMapObject oldCmap = null;

                    // We need to read this named CMap before we continue
                    // on our current one.
                    if (resourceStreams != null && resourceStreams.containsKey(usecmapName))
                    {
                        // Streams supplied by the caller take precedence over loadNamedCMap, so a
                        // parent present in resourceStreams is parsed from there with the same
                        // flags and charCodeMap.
                        oldCmap = parseCMap(new LineNumberReader(new InputStreamReader(resourceStreams.get(usecmapName))), resourceStreams,
                                includeVerticalInfo, charCodeMap, verbose);
                    }
                    else
                    {
                        oldCmap = loadNamedCMap(usecmapName, includeVerticalInfo, charCodeMap, verbose);
                    }

                    // Only the parent's codespaces and byte-length limits are taken over,
                    // replacing whatever was gathered so far. A non-empty codespace array also
                    // satisfies the codespace requirement for this CMap's own mapping sections.
                    codesSpaces = oldCmap.getCodesSpaces();
                    encodeMin = oldCmap.getMinBytesNeeded();
                    encodeMax = oldCmap.getMaxBytesAllowed();
                    if (codesSpaces != null && codesSpaces.length > 0)
                        codespaceOpFound = true;
                    continue;
                }

                //
                // Next, gather the ranges and characters in this CMap.
                //

                // ‹20› ‹7e› or ‹<20>‹7e›: ‹start› ‹end›
                // 1 begincodespacerange: number begincodespacerange
                Matcher codespacerangeMatcher = beginCodespaceRangePattern.matcher(line);
                if (codespacerangeMatcher.matches())
                {
                    // The n codespace entries must be on the next n raw lines. Reading uses
                    // readLine, not readNonBlankLine, so a blank or comment line in between fails
                    // the entry pattern and throws IllegalArgumentException.
                    int n = Integer.parseInt(codespacerangeMatcher.group(1));
                    codesSpaces = new CMapCodesSpace[n];
                    for (int i = 0; i < n; i++)
                    {
                        String pairLine = lnr.readLine();
                        Matcher pairMatcher = codespaceEntryPattern.matcher(pairLine);
                        if (pairMatcher.matches())
                        {
                            long start = Long.parseLong(pairMatcher.group(1), 16);
                            long end = Long.parseLong(pairMatcher.group(2), 16);

                            codesSpaces[i] = new CMapCodesSpace(start, end);
                            if (!codespaceOpFound)
                                codespaceOpFound = true;

                            // define 1, 2, 3 or 4 bytes code
                            codeSize = pairMatcher.group(1).length() / 2;
                            if (encodeMin > codeSize)
                                encodeMin = codeSize;
                            if (encodeMax < codeSize)
                                encodeMax = codeSize;
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    // With includeVerticalInfo, the loop ends after the first codespace block.
                    // Later header lines and all mapping sections are not read, and only what was
                    // gathered so far reaches the final stage.
                    if (includeVerticalInfo)
                    {
                        break;
                    }
                    continue;
                }

                // ‹4342› ‹4fa3› 231: ‹start› ‹end› CID
                // 1 beginnotdefrange: number beginnotdefrange
                Matcher cidrangeMatcher = beginNotdefRangePattern.matcher(line);
                if (cidrangeMatcher.matches())
                {
                    // Begin and end code pairs, and their CID assignment.
                    type = resolveCMapType(type, CMapType.StandardCMap, codespaceOpFound);

                    int n = Integer.parseInt(cidrangeMatcher.group(1));
                    for (int i = 0; i < n; i++)
                    {
                        String pairLine = lnr.readLine();
                        Matcher pairMatcher = notdefEntryPattern.matcher(pairLine);
                        if (pairMatcher.matches())
                        {
                            long start = Long.parseLong(pairMatcher.group(1), 16);
                            long end = Long.parseLong(pairMatcher.group(2), 16);

                            int cid = Integer.parseInt(pairMatcher.group(3), 10);

                            // Standard type CMap codeToCID
                            for (int j = 0; j < end - start + 1; j++)
                            {
                                // the CIDs to which code is mapped
                                // last element value = CID of code
                                int[] cids = { cid };
                                // Every code from start to end gets its own one-element array
                                // holding the same CID, so '<4342> <4343> 231' maps both 0x4342
                                // and 0x4343 to 231.
                                codesToCIDs.put(j + start, cids);
                            }
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    continue;
                }

                // <ffff> <00E900> Or <ffff> <00E900>
                // 3 beginbfchar
                // <ffff> <<4E> <N>.
                // <0090> <ffff> 3 beginbfchar
                Matcher bfcharMatcher = beginBfcharPattern.matcher(line);
                if (bfcharMatcher.matches())
                {
                    // Unicode code points (abbreviated UCS-2, UTF-16BE,
                    // or UTF-32BE) in hexadecimal string format
                    type = resolveCMapType(type, CMapType.ToUnicodeMap, codespaceOpFound);
                    int n = Integer.parseInt(bfcharMatcher.group(1));
                    for (int i = 0; i < n; i++)
                    {
                        String pairLine = lnr.readLine();
                        Matcher pairMatcher = bfcharEntryPattern.matcher(pairLine);
                        if (pairMatcher.matches())
                        {
                            // For example '<0020> <0020>' maps code 0x20 to {0x20}. hexToUnits
                            // splits the destination into 16-bit units, so a surrogate pair or a
                            // multi-character destination becomes several elements.
                            long srcCode = Long.parseLong(pairMatcher.group(1), 16);
                            int[] dstCode = hexToUnits(pairMatcher.group(2));
                            codesToCIDs.put(srcCode, dstCode);

                            // Keyed by the current ordering. Only single space-separator
                            // destinations end up in unicodeCmapCache.
                            cacheUnicodeMapping(srcCode, dstCode, ordering);
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    continue;
                }

                // <0080> <00ff> 3 beginbfrange
                // ToUnicode Cmap code example 5:
                // 3 beginbfrange
                // <00fd> <00fe> <2403>
                // <0000> <0000> <0394>
                // <ffff> <ffff> [ ‹00E9› ‹00F2› ‹0000› ‹FFFD› ]
                // endbfrange
                Matcher bfrangeMatcher = beginBfrangePattern.matcher(line);
                if (bfrangeMatcher.matches())
                {
                    // first two ranges are begin and end codes
                    // the second elements are the range of UTF-16BE.
                    // the last element is just last element.
                    type = resolveCMapType(type, CMapType.ToUnicodeMap, codespaceOpFound);
                    int n = Integer.parseInt(bfrangeMatcher.group(1));
                    for (int i = 0; i < n; i++)
                    {
                        String pairLine = lnr.readLine();
                        // Each entry must be three hex strings; any other shape, including a
                        // bracketed array destination, throws IllegalArgumentException.
                        Matcher pairMatcher = bfrangeTriplePattern.matcher(pairLine);
                        if (pairMatcher.matches())
                        {
                            long start = Long.parseLong(pairMatcher.group(1), 16);
                            long end = Long.parseLong(pairMatcher.group(2), 16);
                            int[] dst = hexToUnits(pairMatcher.group(3));

                            // length of Unicode encoding
                            int tokenLength = dst.length;
                            for (int j = 0; j < end - start + 1; j++)
                            {
                                // the Unicode code for start, start+1,
                                // ..., end values are generated by increasing
                                // value of last element of dst
                                // last element of int[] = the code point offset
                                // to the start
                                int[] unicodes = new int[tokenLength];
                                // Only the last unit is incremented per code. So '<00fd> <00fe>
                                // <2403>' maps 0xfd to {0x2403} and 0xfe to {0x2404}, and a start
                                // of '<D835DC00>' keeps 0xD835 while the second unit counts up. A
                                // fresh array is made per code because the map keeps each array it
                                // is given.
                                System.arraycopy(dst, 0, unicodes, 0, dst.length);
                                unicodes[tokenLength - 1] = dst[tokenLength - 1] + j;

                                codesToCIDs.put(j + start, unicodes);
                                cacheUnicodeMapping(j + start, unicodes, ordering);
                            }
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    continue;
                }

                // 1 begincidchar
                // ‹21› 1
                Matcher cidcharMatcher = beginCidcharPattern.matcher(line);
                if (cidcharMatcher.matches())
                {
                    type = resolveCMapType(type, CMapType.StandardCMap, codespaceOpFound);
                    int n = Integer.parseInt(cidcharMatcher.group(1));
                    for (int i = 0; i < n; i++)
                    {
                        String cidPairLine = lnr.readLine();
                        Matcher cidPairMatcher = cidcharEntryPattern.matcher(cidPairLine);
                        if (cidPairMatcher.matches())
                        {
                            long srcCode = Long.parseLong(cidPairMatcher.group(1), 16);
                            int[] dstCID = new int[1];

                            // The CID is decimal, unlike the hex source code, so '<21> 1' maps
                            // 0x21 to CID 1.
                            dstCID[0] = Integer.parseInt(cidPairMatcher.group(2), 10);
                            codesToCIDs.put(srcCode, dstCID);

                            // If unicodeCmapCache holds a Unicode value for this CID, it is
                            // recorded in charCodeMap under this source code.
                            cacheCharCodeMapping(charCodeMap, srcCode, dstCID, registry, ordering);
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    continue;
                }

                // ‹20› ‹7e› or ‹<20>‹7e›: ‹start› ‹end› CID
                // 1 begincidrange: number begincidrange
                Matcher cidRangeMatcher = beginCidrangePattern.matcher(line);
                if (cidRangeMatcher.matches())
                {
                    type = resolveCMapType(type, CMapType.StandardCMap, codespaceOpFound);
                    int n = Integer.parseInt(cidRangeMatcher.group(1));
                    for (int i = 0; i < n; i++)
                    {
                        String cidRangeLine = lnr.readLine();
                        Matcher cidRangeEntryMatcher = cidrangeEntryPattern.matcher(cidRangeLine);
                        if (cidRangeEntryMatcher.matches())
                        {
                            long srcCodeStart = Long.parseLong(cidRangeEntryMatcher.group(1), 16);
                            long srcCodeEnd = Long.parseLong(cidRangeEntryMatcher.group(2), 16);
                            int dstCID = Integer.parseInt(cidRangeEntryMatcher.group(3), 10);

                            // Standard type CMap codeToCID
                            for (int j = 0; j < (srcCodeEnd - srcCodeStart + 1); j++)
                            {
                                // the CIDs to which code is mapped
                                // last element value = CID of code
                                int[] cids = { dstCID + j };
                                // Consecutive codes get consecutive CIDs starting at dstCID, so
                                // '<20> <7e> 1' maps 0x20 to 1 and 0x7e to 95.
                                codesToCIDs.put(j + srcCodeStart, cids);

                                cacheCharCodeMapping(charCodeMap, j + srcCodeStart, cids, registry, ordering);
                            }
                        }
                        else
                        {
                            throw (new IllegalArgumentException());
                        }
                    }
                    continue;
                }
            }
            //
            // Done getting information from the input stream, now analyze it to
            // create the return CMapObject
            //
            if (verbose)
            {
                System.out.println("    handling " + registry + " " + ordering + " " + cmapVersion);
            }

            // If neither a section nor a /CMapType line set type, nothing is built, and the method
            // falls through to return null after closing the reader.
            if (type == CMapType.StandardCMap || type == CMapType.ToUnicodeMap)
            {
                int n = 0;
                int whichCodeSpace = -1;
                // With a usecmap parent and mappings of its own, entries are collected into
                // intMappings and intArrayMappings. Otherwise each code is filed into the
                // codespace that contains it.
                if (usecmapName != null && !codesToCIDs.isEmpty())
                {
                    // cmap mapping from code to CID is for map's Code
                    // range
                    // which is different from codesSpaces
                    // of using cmap mapping's Code range
                    // collect mappings from code to CID in CMap
                    intMappings = new HashMap<Long, Integer>();
                    intArrayMappings = new HashMap<Long, int[]>();
                    Iterator<Entry<Long, int[]>> iter = codesToCIDs.entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Entry<Long, int[]> entry = iter.next();
                        putMappingByRange(intMappings, intArrayMappings, entry.getKey(), entry.getValue());
                        ++n;
                    }
                }
                else
                {
                    // codesSpaces may have 1 or more
                    Iterator<Entry<Long, int[]>> iter = codesToCIDs.entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Entry<Long, int[]> entry = iter.next();
                        // Standard type CMap codeToCID
                        long code = entry.getKey();
                        // The previous index is passed as a hint, so consecutive codes from the
                        // same range avoid the linear search. A code outside every codespace
                        // raises IOException and ends the parse.
                        whichCodeSpace = findCodeSpaceIndex(code, codesSpaces, whichCodeSpace);

                        // codesToCIDs is a HashMap, so codes arrive in no particular order, and
                        // each code arrives exactly once because map keys are unique.
                        codesSpaces[whichCodeSpace].addCode(code, entry.getValue());

                        ++n;
                    }
                }
                if (verbose)
                {
                    System.out.print("total:" + n);
                }

                // A standard CMap carries the caller's charCodeMap, filled by cacheCharCodeMapping
                // during cid sections, plus the usecmap maps. A ToUnicode CMap carries the cache
                // entry for its ordering, which is null if no space-separator mapping was recorded
                // under that ordering.
                if (type == CMapType.StandardCMap)
                {
                    return new CMapObjectImpl(registry, ordering, supplement, writingMode, cmapName, usecmapName, codesSpaces, encodeMin, encodeMax,
                            charCodeMap, intMappings, intArrayMappings);
                }
                else
                {
                    return new CMapObjectImpl(registry, ordering, supplement, writingMode, cmapName, usecmapName, codesSpaces, encodeMin, encodeMax,
                            unicodeCmapCache.get(ordering), null, null);
                }
            }
        }
        finally
        {
            lnr.close();
        }

        // Only reached when type stayed null.
        return null;
    }

    /**
     * Codes too large for an int, and values with more than one element, go to the array map;
     * every other code goes to the int map with its single value. For example, code 0x8140 with
     * {633} lands in intMappings, while 0x41 with {0xD835, 0xDC00} lands in intArrayMappings.
     */
    private void putMappingByRange(HashMap<Long, Integer> intMappings, HashMap<Long, int[]> intArrayMappings, long code, int[] value)
    {
        if (code > Integer.MAX_VALUE)
        {
            putIntArrayMapping(code, value, intArrayMappings);
        }
        else if (value.length > 1)
        {
            putIntArrayMapping(code, value, intArrayMappings);
        }
        else
        {
            putIntMapping(code, value[0], intMappings);
        }
    }

    private void putIntArrayMapping(long code, int[] value, HashMap<Long, int[]> mappings)
    {
        if (mappings == null)
            mappings = new HashMap<Long, int[]>();
        mappings.put(code, value);
    }

    private void putIntMapping(long code, int value, HashMap<Long, Integer> mappings)
    {
        if (mappings == null)
            mappings = new HashMap<Long, Integer>();
        mappings.put(code, value);
    }

    /**
     * Example: with codespaces <00>-<80> and <8140>-<9FFC>, code 0x8141 with hint 0 fails the hint
     * check, and the search stops at 1. When the search runs off the end, the index equals the
     * array length, and that is reported as IOException.
     */
    private int findCodeSpaceIndex(long code, CMapCodesSpace[] codeSpaces, int whichCodePairFound) throws IOException
    {
        // Returns the index of the first codespace containing the code,
        // checking the previously found codespace first.
        int whichCodePair = 0;

        if (whichCodePairFound != -1 && codeSpaces[whichCodePairFound].isCodeInCodeSpace(code))
            whichCodePair = whichCodePairFound;
        else
        {
            for (whichCodePair = 0; whichCodePair < codeSpaces.length; whichCodePair++)
            {
                if (codeSpaces[whichCodePair].isCodeInCodeSpace(code))
                    break;
            }
        }

        if (whichCodePair == codeSpaces.length)
            throw (new IOException("Code " + code + " is not in any codes space range."));

        return whichCodePair;
    }

    /**
     * Examples: '00E9' gives {0xE9}, 'D835DC00' gives {0xD835, 0xDC00}, '41' gives {0x41} and
     * '123456' gives {0x1234, 0x56}. The array length is the digit count divided by four, rounded
     * up, and an empty string gives an empty array. No unit has more than four digits, so
     * Integer.parseInt cannot overflow.
     */
    private int[] hexToUnits(String hexStr)
    {
        // split a hex string into 16-bit units (UTF-16BE); a trailing
        // shorter group becomes its own unit
        int hex = -1;
        int[] units = new int[(hexStr.length() + 3) / 4];
        for (int i = 0; i < hexStr.length(); i = i + 4)
        {
            if (i + 4 > hexStr.length())
            {
                hex = Integer.parseInt(hexStr.substring(i), 16);
            }
            else
            {
                hex = Integer.parseInt(hexStr.substring(i, i + 4), 16);
            }
            units[i / 4] = hex;
        }
        return units;
    }

    /**
     * Records only single-unit destinations whose Unicode general category is space separator,
     * such as U+0020 or U+00A0, in the inner map for uniCharset. That map is created on first use,
     * and a later entry for the same code overwrites the earlier one.
     */
    private void cacheUnicodeMapping(long charCode, int[] unicodes, String uniCharset)
    {
        if (unicodes.length == 1 && Character.getType(unicodes[0]) == Character.SPACE_SEPARATOR)
        {
            HashMap<Long, Integer> unicodeMapping;
            if (unicodeCmapCache.containsKey(uniCharset))
            {
                unicodeMapping = unicodeCmapCache.get(uniCharset);
            }
            else
            {
                unicodeMapping = new HashMap<Long, Integer>();
                unicodeCmapCache.put(uniCharset, unicodeMapping);
            }
            Integer code = Integer.valueOf(unicodes[0]);
            unicodeMapping.put(charCode, code);
        }
    }

    /**
     * The key registry_ordering_UCS2 must equal the ordering under which a ToUnicode CMap was
     * parsed earlier, and that CMap's source codes are looked up as CIDs. For example, if that
     * entry maps 1 to 0x20, cidchar '<21> 1' puts 0x21 mapped to 0x20 into charCodeMap. A missing
     * key or CID leaves charCodeMap untouched.
     */
    private void cacheCharCodeMapping(HashMap<Long, Integer> charCodeMap, long charCode, int[] cids, String registry, String ordering)
    {
        // Only single CID mappings
        if (cids.length == 1)
        {
            String orderKey = registry + "_" + ordering + "_" + "UCS2";
            if (unicodeCmapCache.containsKey(orderKey))
            {
                HashMap<Long, Integer> cacheMap = unicodeCmapCache.get(orderKey);
                if (cacheMap.keySet().contains(Long.valueOf(cids[0])))
                    charCodeMap.put(charCode, cacheMap.get(Long.valueOf(cids[0])));
            }
        }
    }

    /**
     * Enforces two rules for every mapping section. A codespace, whether its own or inherited
     * through usecmap, must already be known. All sections must belong to one family: cid and
     * notdef for StandardCMap, bf for ToUnicodeMap. The first section, or an earlier /CMapType
     * line, fixes the type, and a section of the other family throws IllegalArgumentException.
     */
    private static CMapType resolveCMapType(CMapType inType, CMapType updateType, boolean codespaceOpFound) throws IllegalArgumentException
    {
        if (!codespaceOpFound)
        {
            throw (new IllegalArgumentException("begincodesspacerange is not defined. Exit."));
        }

        if (inType == null)
        {
            return updateType;
        }
        else
        {
            if (updateType == inType)
            {
                return inType;
            }
            else
            {
                throw (new IllegalArgumentException(
                        "Mixing of operators begincidchar/begincidrange and beginbfchar/beginbfrange are found."));
            }
        }
    }

}
