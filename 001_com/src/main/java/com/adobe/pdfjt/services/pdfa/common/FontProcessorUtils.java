/*
 * Static helpers for PDF/A font conversion. They embed subsetted font programs for Type 0,
 * TrueType and Type 1 fonts, or turn a simple font into a Type 0 font. They also rebuild Widths, W
 * and DW data, add CIDToGIDMap, CIDSet and CharSet entries, collect a page's fonts, and check or
 * build ToUnicode mappings. A BaseUnembeddedFontInfo is shared across calls: the first instance of
 * a font writes its font file, subset name, widths and set streams into it, and later instances
 * read them back through getLastFontInfo instead of subsetting again. Width changes are recorded
 * in the BaseFontContext width map, keyed by the font object. The Type 0 embedding methods fill
 * CID and glyph-ID arrays and pass back a Subset, which have the shape that embedCIDToGIDMap and
 * embedCIDSet take as input.
 */
package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCharProcs;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.fontresources.PlaceHolderCompositeFontBuilder;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTextNotMappedToUnicode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorToUnicodeHasZero;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorUnicodeCMapInappropriateValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no state; every member is static, so callers share data only through the info and context
 * objects they pass in.
 */
public class FontProcessorUtils
{
    /**
     * Largest distance in glyph-space units between a glyph's advance and the default width DW at
     * which the glyph still gets no W entry. For example, with DW 1000, an advance of 1000.5
     * differs by 0.5 and is skipped, while an advance of 600 differs by 400 and is written.
     */
    public static final double WIDTH_TOLERANCE = 1.0;

    /**
     * Embed Type 0 font, subsetting it unless it is already embedded with a
     * TrueType descendant. If the width in the W array of the font matches the
     * AFE width calculation, then there is no need to record a width change.
     *
     * @return true if the font was processed, false if it has no AFE font,
     *         no font description or no mapped glyphs.
     */
    public static boolean embedType0Font(
        BaseUnembeddedFontInfo unembeddedFont,
        PDFFontType0 type0Font,
        BaseFontContext baseFontContext,
        Map<Integer, int[]> mappedCodeToGlyph,
        int[] outputCIDs,
        int[] outputGlyphIDs,
        boolean[] foFoundFonts,
        Subset[] foPassBackSubset)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontLoadingException, InvalidFontException, UnsupportedFontException, IOException, PDFInvalidParameterException
    {
        // Holds what ends up in foFoundFonts[0], not the return value; the method returns true
        // whenever it reaches the end.
        boolean result = false;

        // Read before any change so the final else branch can report whether the font was already
        // embedded.
        boolean type0Embedded = PDFFontUtils.isFontEmbedded(type0Font);
        boolean fullyEmbedded = false;

        // Determine type of embedding.
        if (type0Embedded)
        {
            PDFCIDFont desFont = type0Font.getDescendantFont();
            // Only an embedded CIDFontType2 descendant counts as fully embedded; an embedded
            // descendant of any other subtype is still re-subsetted as a new font.
            if (desFont.getSubType() == ASName.k_CIDFontType2)
            {
                fullyEmbedded = true;
            }
        }

        boolean requiresNewFont = !fullyEmbedded;
        // Set when a non-default AFE advance differs from the width the font currently reports for
        // that CID; it decides whether a width holder goes into the context map.
        boolean widthChanged = false;

        PDFFontFile pdfbox_font = null;
        ASName subsetFontName = null;
        String pdfBoxBase14FontName = null;
        PDFFontDescription afeFontDesc = null;

        // Without the font-engine font there are no advances or glyph data to work from, so
        // nothing is changed and false is returned.
        Font font = type0Font.getAFEFont();
        if (font == null)
        {
            return false;
        }

        afeFontDesc = font.getPDFFontDescription();
        if (afeFontDesc == null)
        {
            return false;
        }

        PDFDocument pdfBoxDoc = type0Font.getPDFDocument();
        // The name used for the subset tag is chosen in order: base-14 name, then PostScript name,
        // then the font's BaseFont entry.
        if (afeFontDesc.getBase14Name() != null)
        {
            pdfBoxBase14FontName = afeFontDesc.getBase14Name();
        }
        else
        {
            pdfBoxBase14FontName = afeFontDesc.getPostscriptName();
        }

        if (pdfBoxBase14FontName == null)
        {
            pdfBoxBase14FontName = type0Font.getBaseFont().toString();
        }

        InputByteStream newFontStream = null;

        // DW is read from the existing descendant before it can be replaced; it serves both as the
        // reference for the tolerance test and as the DW of any new descendant.
        int iDW = type0Font.getDescendantFont().getDW();

        Subset subset = null;
        if (requiresNewFont)
        {
            // The subset exists only when a new font program is built, so for a fully embedded
            // font the output glyph IDs stay the original ones.
            subset = font.createSubset();
        }

        // This empty-map exit comes after the subset is created, but it leaves the output arrays
        // and out-parameters untouched.
        if (mappedCodeToGlyph.size() <= 0)
        {
            return false;
        }

        // Only the map values are read; each is a {code, glyph} pair, and the outputs are filled
        // in the map's iteration order. outputCIDs and outputGlyphIDs must each hold at least
        // mappedCodeToGlyph.size() entries.
        Iterator<int[]> mapIterator = mappedCodeToGlyph.values().iterator();

        // A one-element array because addWidths takes an array of widths for a code range; here
        // the range is the single code aChar..aChar.
        double[] tempWidths = new double[1];

        /* Create the W array contained in the CID font.  This information
        * will be used if the font is subsetted.
        */
        PDFCIDFontWidths TTFWIdthsForPDFBox = PDFCIDFontWidths.newInstance(pdfBoxDoc);
        // Count of pairs written so far, and so the next free index in both output arrays.
        int add = 0;

        int aChar = 0;
        int aGlyph = 0;

        while (mapIterator.hasNext())
        {
            int[] codeToGlyphPairs = mapIterator.next();

            aChar = codeToGlyphPairs[0];
            aGlyph = codeToGlyphPairs[1];

            outputCIDs[add] = aChar;
            outputGlyphIDs[add] = aGlyph;

            // Key code for determination of if the width array matches the afe calculated
            // widths.
            tempWidths[0] = afeFontDesc.getAdvance(aGlyph);
            // A glyph whose advance lies within tolerance of DW is left out of W and is not
            // compared, so it can never set widthChanged.
            if (Math.abs(tempWidths[0] - iDW) > WIDTH_TOLERANCE)
            {
                // The comparison is exact, so any difference at all between the AFE advance and
                // the current width counts as a change.
                double charWidth = type0Font.getGlyphWidthFromCID(aChar);
                if (tempWidths[0] != charWidth)
                {
                    widthChanged = true;
                }
                // The W entry is added whether or not the width changed, so W lists every
                // non-default width of the mapped glyphs.
                TTFWIdthsForPDFBox.addWidths(tempWidths, aChar, aChar);
            }
            ++add;

            if (subset != null)
            {
                /* There are now two arrays of GIDs.  The outputGlyphIDs
                * array holds the GIDs of the subsetted font.  The
                * mappedCodeToGlyph map holds the GIDs of the unsubsetted
                * font.
                */
                outputGlyphIDs[add - 1] = subset.getSubsetGid(aGlyph);
            }
        }

        /*
        *  Create the subsetted CID font stream
        */
        if (subset != null)
        {
            // The subsetted CID font is written into a growable buffer managed by the document's
            // stream manager.
            OutputByteStream elementStream = type0Font.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1);

            FontResources.getSubsettedCIDFontStream(font, elementStream.toOutputStream(), subset,
                                                    true);
            // Closing converts the written bytes into an input stream; the output reference is
            // dropped so it cannot be written again after closing.
            newFontStream = elementStream.closeAndConvert();
            elementStream = null;

            // Wraps the new bytes as a font file stream of this document.
            pdfbox_font = PDFFontFile.newInstance(pdfBoxDoc, newFontStream);
            newFontStream = null;

            PDFFontTagRegistry fontTagRegistry =
                PDFFontTagRegistry.getInstance(pdfBoxDoc);
            // The tag registry is fetched for this document and derives the tagged subset name
            // from the base name chosen above.
            subsetFontName = fontTagRegistry
                .generateSubsetFontName(pdfBoxBase14FontName);

            //Save the font file and font name from the new font for reuse.
            unembeddedFont.setFontFile((CosStream) pdfbox_font.getCosObject());
            unembeddedFont.setSubsetFontName(subsetFontName);
            unembeddedFont.setCidFontWidths(TTFWIdthsForPDFBox.getCosObject());
        } // subset

        if (widthChanged)
        {
            Map widthMap =
                baseFontContext.getFontWidthMap();

            CharacterWidthHolderType0Font type0FontWidthInfo =
                new CharacterWidthHolderType0Font();
            // Pairs the rebuilt W array with the font's current widths so that both are available
            // wherever the context width map is read.
            type0FontWidthInfo.setPdfCIDFontWidths(TTFWIdthsForPDFBox, type0Font.getPDFCIDFontWidths());

            // Keyed by the Type 0 font object itself, so a second call for the same font replaces
            // its entry.
            widthMap.put(type0Font, type0FontWidthInfo);
        } // if widthChanged

        // A new font file exists only when a subset stream was written above; otherwise the
        // existing descendant is kept.
        if (pdfbox_font != null)
        {
            // The old descendant is kept so that its CIDSystemInfo, DW2 and W2 can be copied
            // before it is replaced at the end of this branch.
            PDFCIDFont oldDescendantFont = type0Font.getDescendantFont();
            PDFFontDescriptor fontDescriptor = PDFFontUtils.generatePDFFontDescriptor(type0Font, afeFontDesc);

            // The descriptor's FontName gets the same tagged name as the new descendant.
            fontDescriptor.setFontName(subsetFontName);

            PDFCIDFont newDescendantFont = PDFFontUtils.createPDFCIDFont(pdfbox_font, type0Font, afeFontDesc, iDW, TTFWIdthsForPDFBox, subsetFontName, fontDescriptor);

            // The registry, ordering and supplement come from the font program when it has them;
            // otherwise the old descendant's CIDSystemInfo dictionary is reused as is.
            ROS afeFontROS = afeFontDesc.getROS();

            if (afeFontROS != null)
            {
                PDFCIDSystemInfo newCidSysInfo =
                    PDFCIDSystemInfo.newInstance(
                        pdfBoxDoc,
                        new ASString(afeFontROS.registry),
                        new ASString(afeFontROS.ordering),
                        afeFontROS.supplement);
                newDescendantFont.setCIDSystemInfo(newCidSysInfo);
            }
            else
            {
                newDescendantFont.setDictionaryValue(
                    ASName.k_CIDSystemInfo,
                    oldDescendantFont.getDictionaryDictionaryValue(ASName.k_CIDSystemInfo));
            }

            // The new descendant is built only with horizontal DW and W, so vertical metrics DW2
            // and W2 are copied over when present.
            if (oldDescendantFont.dictionaryContains(ASName.k_DW2))
            {
                newDescendantFont.setDictionaryArrayValue(
                    ASName.k_DW2,
                    oldDescendantFont.getDictionaryArrayValue(ASName.k_DW2));
            }

            if (oldDescendantFont.dictionaryContains(ASName.k_W2))
            {
                newDescendantFont.setDictionaryArrayValue(
                    ASName.k_W2,
                    oldDescendantFont.getDictionaryArrayValue(ASName.k_W2));
            }

            type0Font.setDescendantFont(newDescendantFont);
            result = true;
        }
        else  // pdfbox_font == null
        {
            // On this path the existing descendant stays in place and only its DW and W are
            // rewritten with the recomputed widths.
            PDFCIDFont descendantFont = type0Font.getDescendantFont();

            descendantFont.setDW(iDW);
            descendantFont.setW(TTFWIdthsForPDFBox);
            // The reported result here mirrors whether the font was already embedded.
            result = type0Embedded;
        }
        // Out-parameters: whether a usable embedded font now exists, and the subset (null when
        // none was made) for the later CIDSet step.
        foFoundFonts[0] = result;
        foPassBackSubset[0] = subset;
        return true;
    } // embedType0Font

    /**
     * This method replaces a simple font by a Type 0 font, embedding a
     * subsetted CID font or reusing the font data of the last font instance.
     *
     */
    public static boolean embedSimpleFontsAsType0Font(
        BaseUnembeddedFontInfo unembeddedFont,
        PDFFontSimple simpleFont,
        BaseFontContext baseFontContext,
        boolean[] foFoundFonts,
        Subset[] foPassBackSubset,
        Set<Integer> errorCodes,
        int[] outputCIDs,
        int[] outputGlyphIDs,
        HashMap<Integer, Integer> mappedCodeToGlyph)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException,
            PDFInvalidParameterException
    {
        // Unlike embedType0Font, this value is also the return value.
        boolean result = false;
        Font font = simpleFont.getAFEFont();
        if (font == null)
        {
            return false;
        }

        PDFFontDescription fontDesc = font.getPDFFontDescription();
        if (fontDesc == null)
        {
            return false;
        }

        // The simple font's own dictionary is cleared and refilled as a Type 0 font, so every
        // reference to that object now reaches the composite font. The null checks above come
        // first, so a font without engine data is left intact.
        CosDictionary simpleFontDict = simpleFont.getCosDictionary();
        simpleFontDict.clear();

        // The builder fills the cleared dictionary with a Type 0 placeholder and its descendant,
        // based on the font-engine font.
        PDFFontType0 type0Font = new PlaceHolderCompositeFontBuilder(simpleFont.getPDFDocument()).createType0FontFromDict(simpleFont.getAFEFont(), simpleFontDict);

        // Declared outside the try so it can still be passed back after the block.
        Subset subset = null;
        try
        {
            PDFFontFile pdfbox_font = null;
            PDFDocument pdfBoxDoc = type0Font.getPDFDocument();
            String pdfBoxBase14FontName;

            // The subset name base is chosen in the same order as in embedType0Font: base-14 name,
            // PostScript name, then BaseFont.
            if (fontDesc.getBase14Name() != null)
            {
                pdfBoxBase14FontName = fontDesc.getBase14Name();
            }
            else
            {
                pdfBoxBase14FontName = fontDesc.getPostscriptName();
            }

            if (pdfBoxBase14FontName == null)
            {
                pdfBoxBase14FontName = type0Font.getBaseFont().toString();
            }
            InputByteStream newFontStream = null;

            ASName subsetFontName = null;
            PDFCIDFontWidths TTFWIdthsForPDFBox = PDFCIDFontWidths.newInstance(pdfBoxDoc);
            // DW comes from the placeholder descendant the builder has just made.
            int iDW = type0Font.getDescendantFont().getDW();

            // A subset is built only for the first instance of this font; later instances reuse
            // the saved font file, and their output glyph IDs stay the original ones.
            if (unembeddedFont.getLastFontInstance() == null)
            {
                subset = font.createSubset();
            }

            // Keys are character codes and values are glyph IDs. A HashMap iterates in no set
            // order, so the output arrays follow whatever order the map gives. Both arrays must
            // hold at least mappedCodeToGlyph.size() entries.
            Iterator<Map.Entry<Integer, Integer>> mapIterator = mappedCodeToGlyph.entrySet().iterator();

            double[] tempWidths = new double[1];
            int add = 0;
            while (mapIterator.hasNext())
            {
                Map.Entry<Integer, Integer> mapEntry = mapIterator.next();

                int aChar = mapEntry.getKey();
                int aGlyph = mapEntry.getValue();

                outputCIDs[add] = aChar;
                outputGlyphIDs[add] = aGlyph;

                tempWidths[0] = fontDesc.getAdvance(aGlyph);
                // Only non-default widths are collected here; unlike embedType0Font, no width
                // change is recorded in the context map on this path.
                if (Math.abs(tempWidths[0] - iDW) > WIDTH_TOLERANCE)
                {
                    TTFWIdthsForPDFBox.addWidths(tempWidths, aChar, aChar);
                }
                ++add;

                if (subset != null)
                {
                    /* There are now two arrays of GIDs.  The outputGlyphIDs
                    * array holds the GIDs of the subsetted font.  The
                    * mappedCodeToGlyph map holds the GIDs of the unsubsetted
                    * font.
                    */
                    outputGlyphIDs[add - 1] = subset.getSubsetGid(aGlyph);
                }
            } // while

            /*
            * Create a Type 0 font with CID descendant from the simple font
            */
            if (unembeddedFont.getLastFontInstance() == null)
            {
                // The font program, subset name and W array are saved for reuse, and the stored
                // charcode/CID/GID map is cleared.
                if (subset != null)
                {
                    OutputByteStream elementStream = type0Font.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1);

                    FontResources.getSubsettedCIDFontStream(font, elementStream.toOutputStream(), subset,
                                                            true);
                    newFontStream = elementStream.closeAndConvert();
                    elementStream = null;

                    pdfbox_font = PDFFontFile.newInstance(pdfBoxDoc, newFontStream);
                    newFontStream = null;

                    PDFFontTagRegistry fontTagRegistry =
                        PDFFontTagRegistry.getInstance(pdfBoxDoc);
                    subsetFontName =
                        fontTagRegistry.generateSubsetFontName(pdfBoxBase14FontName);

                    //Save the font file and font name from the new font for reuse.
                    unembeddedFont.setFontFile((CosStream) pdfbox_font.getCosObject());
                    unembeddedFont.setSubsetFontName(subsetFontName);
                    unembeddedFont.setCidFontWidths(TTFWIdthsForPDFBox.getCosObject());
                    unembeddedFont.setCharcodeCidGidMap(null);
                } // subset
            }
            else
            {
                // A reused instance takes the saved font file, name and W array; the widths
                // gathered in the loop above are replaced by the saved ones.
                pdfbox_font = PDFFontFile.getInstance(unembeddedFont.getLastFontInfo().getFontFile());
                subsetFontName = unembeddedFont.getLastFontInfo().getSubsetFontName();
                TTFWIdthsForPDFBox = PDFCIDFontWidths.getInstance(unembeddedFont.getLastFontInfo().getCidFontWidths());
            }

            if (pdfbox_font != null)
            {
                // The Flate filter is set on the font file in both the new and the reused case.
                pdfbox_font.setFilter(PDFFilterFlate.newInstance(pdfbox_font.getPDFDocument(), null));
                PDFFontDescriptor fontDescriptor = PDFFontUtils.generatePDFFontDescriptor(type0Font, fontDesc);
                PDFCIDFont descendantFont;
                // Non-TrueType programs are attached as FontFile3 with a CIDFontType0C stream and
                // a CIDFontType0 descendant; TrueType programs go in as FontFile2 with a
                // CIDFontType2 descendant.
                if (!fontDesc.pdfFontIsTrueType())
                {
                    try
                    {
                        // If the stream subtype cannot be set, the exception is dropped and the
                        // stream is still attached below.
                        pdfbox_font.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.CIDFontType0C);
                    }
                    catch (PDFInvalidParameterException e)
                    {
                        // do nothing
                    }
                    fontDescriptor.setFontFile3(pdfbox_font);
                    descendantFont = PDFCIDFont.newInstance(pdfBoxDoc, subsetFontName, ASName.k_CIDFontType0);
                } // CFF font
                else
                {
                    fontDescriptor.setFontFile2(pdfbox_font);
                    descendantFont = PDFCIDFont.newInstance(pdfBoxDoc, subsetFontName, ASName.k_CIDFontType2);
                }

                //Set the width array. (Can be either W or DW)
                descendantFont.setDW(iDW);
                descendantFont.setW(TTFWIdthsForPDFBox);

                // The CIDSystemInfo and the updated encoding CMap come from the CIDs gathered in
                // the loop, so that loop must run before this point.
                PDFAType0EncodingBuilder encodingBuilder = new PDFAType0EncodingBuilder(type0Font, outputCIDs);
                descendantFont.setCIDSystemInfo(encodingBuilder.createSystemInfo());

                fontDescriptor.setFontName(subsetFontName);

                descendantFont.setFontDescriptor(fontDescriptor);
                type0Font.setEncoding(encodingBuilder.createUpdatedCMap());
                // The new descendant replaces the placeholder only after its descriptor, widths
                // and system info are complete.
                type0Font.setDescendantFont(descendantFont);

                result = true;
            }
            else  // pdfbox_font == null
            {
                // With no font file, the placeholder descendant is kept and only its DW and W are
                // set.
                PDFCIDFont descendantFont = type0Font.getDescendantFont();
                descendantFont.setDW(iDW);
                descendantFont.setW(TTFWIdthsForPDFBox);
            }
        }
        catch (IOException e)
        {
            // I/O failures while the font stream is built are rethrown as an invalid-document
            // error.
            throw new PDFInvalidDocumentException(e);
        }

        // foFoundFonts[0] and the return value are always the same here.
        foFoundFonts[0] = result;
        foPassBackSubset[0] = subset;
        return result;
    } // embedSimpleFontsAsType0Font

    /**
     * Method to embed the CIDToGIDMap table for a type0 font.
     *
     * @param type0Font
     * @param mappedCIDs
     * @param mappedGlyphIDs
     * @param unembeddedFontInfo
     * @return boolean True if the descendant font is a CIDFontType2 font
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws FontEngineException
     */
    public static boolean embedCIDToGIDMap(
        PDFFontType0 type0Font,
        int[] mappedCIDs,
        int[] mappedGlyphIDs,
        BaseUnembeddedFontInfo unembeddedFontInfo)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException
    {
        // Only CIDFontType2 descendants get a CIDToGIDMap; any other subtype returns false with no
        // change.
        if (type0Font.getDescendantFont().getSubType() != ASName.k_CIDFontType2)
        {
            return false;
        }

        CosDictionary desFontDict = type0Font.getDescendantFont().getCosDictionary();
        CosStream cidToGIDMapStream = null;

        // The map is built from the parallel CID and glyph-ID arrays. The stream that
        // FontResources placed in the descendant dictionary is saved for reuse only when it
        // reports success and an info object was given.
        if (FontResources.embedCIDToGIDMap(type0Font, mappedCIDs, mappedGlyphIDs))
        {
            if (unembeddedFontInfo != null)
            {
                cidToGIDMapStream = desFontDict.getCosStream(ASName.k_CIDToGIDMap);
                unembeddedFontInfo.setCID2GIDMap(cidToGIDMapStream);
            }
        }

        // Returns true for every CIDFontType2 descendant, even when no map was written.
        return true;
    }

    /**
     * Method to embed the CIDSet for a type0 font.
     *
     * @param type0Font
     * @param unembeddedFontInfo
     * @param foPassOnSubset
     * @param foMappedCIDs
     * @return boolean True if this method succeeds
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws FontEngineException
     */
    public static boolean embedCIDSet(
        PDFFontType0 type0Font,
        BaseUnembeddedFontInfo unembeddedFontInfo,
        Subset foPassOnSubset,
        int[] foMappedCIDs)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException
    {
        // A font that is not embedded gets no CIDSet, and false is returned.
        if (!PDFFontUtils.isFontEmbedded(type0Font))
        {
            return false;
        }

        CosDictionary desFontDict = type0Font.getDescendantFont().getCosDictionary();

        CosStream cidSetStream = null;
        // This is the descendant's font descriptor dictionary, which may be absent.
        CosDictionary fontDescriptorDist = desFontDict.getCosDictionary(ASName.k_FontDescriptor);

        // When a previous instance of the font already produced a CIDSet, the same stream object
        // is put into this descriptor, so the fonts share one stream. Without a descriptor, the
        // code falls through and builds a new CIDSet.
        if ((unembeddedFontInfo != null)
            && (unembeddedFontInfo.getLastFontInfo() != null)
            && (unembeddedFontInfo.getLastFontInfo().getCIDSet() != null))
        {
            if (fontDescriptorDist != null)
            {
                cidSetStream = (CosStream)unembeddedFontInfo.getLastFontInfo().getCIDSet();
                fontDescriptorDist.put(ASName.k_CIDSet, cidSetStream);
                return true;
            }
        }

        // Builds the CIDSet from the subset and the mapped CIDs passed back by the embedding step.
        if (FontResources.embedCIDSet(type0Font, foPassOnSubset, foMappedCIDs))
        {
            if (unembeddedFontInfo != null)
            {
                // The stream FontResources just placed in the descriptor is read back and saved
                // for later instances.
                cidSetStream = fontDescriptorDist.getCosStream(ASName.k_CIDSet);
                unembeddedFontInfo.setCIDSet(cidSetStream);
            }
            return true;
        }
        // Reached when FontResources writes no CIDSet.
        return false;
    }

    /**
     * This method embeds Type 1 fonts based on the information from an input
     * PDF document.
     *
     * @param type1Font
     * @param unembeddedFont
     * @return True if fonts were processed
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     * @throws FontLoadingException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static boolean embedType1Font(PDFFontSimple type1Font, BaseUnembeddedFontInfo unembeddedFont)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Font font;
        PDFFontDescription fontDesc;
        String pdfBoxBase14FontName = null;
        InputByteStream newFontStream = null;
        ASName subsetFontName = null;
        PDFFontFile pdfbox_font = null;
        PDFFontDescriptor fontDescriptor;

        String[] sortedGlyphNames = null;

        try
        {
            // The font-engine font, its PDF description and its raw font data must all exist; if
            // any is missing, false is returned and the font is unchanged.
            font = type1Font.getAFEFont();

            if (font == null)
            {
                return false;
            }

            fontDesc = font.getPDFFontDescription();
            if (fontDesc == null)
            {
                return false;
            }

            if (type1Font.getAFEFontData() == null)
            {
                return false;
            }

            // Unlike the other embedding methods, there is no BaseFont fallback here, so the name
            // can stay null.
            if (fontDesc.getBase14Name() != null)
            {
                pdfBoxBase14FontName = fontDesc.getBase14Name();
            }
            else
            {
                pdfBoxBase14FontName = fontDesc.getPostscriptName();
            }

            int numElements = 0;

            // Only the first instance of the font builds a subset; later instances take the saved
            // file and name.
            if (unembeddedFont.getLastFontInstance() == null)
            {
                Set<String> glyphNames = unembeddedFont.getGlyphNames();
                numElements = glyphNames.size();

                // With no collected glyph names there is nothing to subset, so false is returned
                // without any change.
                if (numElements <= 0)
                {
                    return false;
                }

                // The array is filled in the set's iteration order.
                sortedGlyphNames = new String[numElements];
                glyphNames.toArray(sortedGlyphNames);

                OutputByteStream elementStream = type1Font.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1);

                // Writes a Type 1 font program holding the named glyphs into a growable document
                // stream buffer.
                FontResources.getSubsettedFontType1Stream(sortedGlyphNames, font, elementStream.toOutputStream());
                newFontStream = elementStream.closeAndConvert();
                elementStream = null;

                pdfbox_font = PDFFontFile.newInstance(type1Font.getPDFDocument(), newFontStream);
                newFontStream = null;

                try
                {
                    // Marks the stream as Type1C, which fits the FontFile3 entry it is attached to
                    // below; a failure to set this is dropped.
                    pdfbox_font.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.Type1C);
                }
                catch (PDFInvalidParameterException e)
                {
                    // do nothing
                }

                PDFFontTagRegistry fontTagRegistry =
                    PDFFontTagRegistry.getInstance(type1Font.getPDFDocument());
                subsetFontName = fontTagRegistry.generateSubsetFontName(pdfBoxBase14FontName);

                //Save the font file and font name from the new font for
                //reuse.
                unembeddedFont.setFontFile((CosStream) pdfbox_font.getCosObject());
                unembeddedFont.setSubsetFontName(subsetFontName);
                // The glyph-name set has been used, so it is cleared.
                unembeddedFont.setGlyphNames(null);

            } // getLastFontInstance() == null
            else
            {
                // Reuses the file and tagged name that the first instance saved.
                pdfbox_font = PDFFontFile.getInstance(unembeddedFont.getLastFontInfo().getFontFile());
                subsetFontName = unembeddedFont.getLastFontInfo().getSubsetFontName();
            }

            // The descriptor is generated from the font description, then gets the compressed font
            // file and the tagged name. BaseFont is set to that same name so that the font and the
            // descriptor agree.
            fontDescriptor = PDFFontUtils.generatePDFFontDescriptor(type1Font, fontDesc);
            pdfbox_font.setFilter(PDFFilterFlate.newInstance(pdfbox_font.getPDFDocument(), null));
            fontDescriptor.setFontFile3(pdfbox_font);
            fontDescriptor.setFontName(subsetFontName);
            type1Font.setBaseFont(subsetFontName);
            type1Font.setFontDescriptor(fontDescriptor);
            // Get rid of the old AFE font.
            type1Font.resetAFEFont();

            // For Symbol and ZapfDingbats, build the encoding from the collected char-names.
            if ("Symbol".equals(pdfBoxBase14FontName) || "ZapfDingbats".equals(pdfBoxBase14FontName))
            {
                // For these two fonts the encoding is built from the collected character-name map,
                // and the map is then cleared.
                type1Font.setEncoding(PDFSimpleFontEncoding.newInstance(type1Font.getPDFDocument(), null, unembeddedFont.getCharNamesMap()));
                unembeddedFont.setCharNamesMap(null);
            }

            // Mark the font as Type1.
            type1Font.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Type1);

            // Every path that gets past the early checks returns true.
            return true;
        }
        catch (IOException e)
        {
            // I/O failures are rethrown as PDFIOException.
            throw new PDFIOException(e);
        }
    } // embedType1Font

    /**
     * This method embeds the CharSet entry in the font descriptor of a simple font.
     */
    public static boolean embedCharSet(
        PDFFontSimple simpleFont,
        BaseUnembeddedFontInfo unembeddedFont)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException
    {
        // CharSet is added only to embedded fonts.
        if (!PDFFontUtils.isFontEmbedded(simpleFont))
        {
            return false;
        }

        CosDictionary simpleFontDict = simpleFont.getCosDictionary();
        // The font descriptor may be absent; in that case the reuse path below is skipped.
        CosDictionary fontDescriptorDict = simpleFontDict.getCosDictionary(ASName.k_FontDescriptor);

        CosObject charsetObject = null;

        // When a previous instance produced a CharSet, the same object is placed in this
        // descriptor and no new string is built.
        if ((unembeddedFont != null)
            && (unembeddedFont.getLastFontInfo() != null)
            && (unembeddedFont.getLastFontInfo().getCharSet() != null))
        {
            charsetObject = unembeddedFont.getLastFontInfo().getCharSet();

            if (fontDescriptorDict != null)
            {
                fontDescriptorDict.put(ASName.k_CharSet, charsetObject);
                return true;
            }
        }

        // Builds a CharSet string for the font; on success the value just stored in the descriptor
        // is read back and saved for later instances.
        if (FontResources.embedCharsetString(simpleFont))
        {
            if (unembeddedFont != null)
            {
                charsetObject = fontDescriptorDict.get(ASName.k_CharSet);
                unembeddedFont.setCharSet(charsetObject);
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method embeds Truetype fonts based on the information from an input
     * PDF document.
     *
     * @param simpleFont
     * @param unembeddedFont
     * @return True if fonts were processed
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     * @throws FontLoadingException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static boolean embedTrueTypeFont(
        PDFFontSimple simpleFont,
        BaseUnembeddedFontInfo unembeddedFont)
        throws FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException
    {
        Font font;
        PDFFontDescription fontDesc;
        String pdfBoxBase14FontName = null;
        ASName subsetFontName = null;
        PDFFontFile pdfbox_font = null;
        PDFFontDescriptor fontDescriptor;

        try
        {
            // The engine font, its description and its raw data must all exist; if any is missing,
            // false is returned before any change.
            font = simpleFont.getAFEFont();

            if (font == null)
            {
                return false;
            }

            fontDesc = font.getPDFFontDescription();
            if (fontDesc == null)
            {
                return false;
            }

            if (simpleFont.getAFEFontData() == null)
            {
                return false;
            }

            // The subset name base is chosen only on the first instance, because only there is a
            // new tagged name generated.
            if (unembeddedFont.getLastFontInstance() == null)
            {
                if (fontDesc.getBase14Name() != null)
                {

                    pdfBoxBase14FontName = fontDesc.getBase14Name();
                }
                else
                {
                    pdfBoxBase14FontName = fontDesc.getPostscriptName();
                }
                Set<Integer> codePointSet = unembeddedFont.getCodePoints();
                Set<String> postNames = unembeddedFont.getPostNames();

                // When both the code-point set and the post-name set are empty, no font file is
                // made. The font descriptor is then not replaced, but Subtype is still set to
                // TrueType and true is returned.
                if (!codePointSet.isEmpty() || !postNames.isEmpty())
                {
                    int[] codePoints = null;
                    String[] sPostNames = null;

                    if (!codePointSet.isEmpty())
                    {
                        // Code points are unboxed into a plain array in the set's iteration order;
                        // the array stays null when the set is empty, as the name array does.
                        codePoints = new int[codePointSet.size()];
                        int cnt = 0;
                        for (Integer codePoint : codePointSet)
                        {
                            codePoints[cnt++] = codePoint;
                        }
                    }

                    if (!postNames.isEmpty())
                    {
                        sPostNames = new String[postNames.size()];
                        postNames.toArray(sPostNames);
                    }

                    InputByteStream elementStream = null;
                    ByteArrayOutputStream aBOS = null;
                    try
                    {
                        // Unlike the other methods, the TrueType subset is written to an in-memory
                        // byte array and then wrapped as an input stream.
                        aBOS = new ByteArrayOutputStream();
                        // The platform ID and platform-specific ID stored in the info object
                        // select which cmap subtable is used for the code points.
                        FontResources.getSubsettedFontTrueTypeStream(codePoints,
                                                                     font,
                                                                     aBOS,
                                                                     unembeddedFont.getPlatformID(),
                                                                     unembeddedFont.getPlatformSpecificID(),
                                                                     sPostNames);
                        elementStream = simpleFont.getStreamManager().getInputByteStream(aBOS.toByteArray());
                        pdfbox_font = PDFFontFile.newInstance(simpleFont.getPDFDocument(), elementStream);

                        PDFFontTagRegistry fontTagRegistry =
                            PDFFontTagRegistry.getInstance(simpleFont.getPDFDocument());
                        subsetFontName = fontTagRegistry.generateSubsetFontName(pdfBoxBase14FontName);

                        //Save the font file and font name from the new font for
                        //reuse.
                        unembeddedFont.setFontFile((CosStream) pdfbox_font.getCosObject());
                        unembeddedFont.setSubsetFontName(subsetFontName);
                        // The collected code points and post names are cleared once the subset
                        // exists.
                        unembeddedFont.setCodePoints(null);
                        unembeddedFont.setPostNames(null);
                    }
                    finally
                    {
                        // The nested finally closes the byte array stream even if closing the
                        // input stream throws.
                        try
                        {
                            if (elementStream != null)
                            {
                                elementStream.close();
                            }
                        }
                        finally
                        {
                            if (aBOS != null)
                            {
                                aBOS.close();
                            }
                        }
                    }

                } // if !codePointSet.isEmpty() || !postNames.isEmpty()
            } // getLastFontInstance() == null
            else
            {
                // A later instance reuses the saved file and tagged name.
                pdfbox_font = PDFFontFile.getInstance(unembeddedFont.getLastFontInfo().getFontFile());
                subsetFontName = unembeddedFont.getLastFontInfo().getSubsetFontName();
            }

            if (pdfbox_font != null)
            {
                // The descriptor gets the compressed font file as FontFile2 and the tagged subset
                // name.
                fontDescriptor = PDFFontUtils.generatePDFFontDescriptor(simpleFont, fontDesc);
                pdfbox_font.setFilter(PDFFilterFlate.newInstance(pdfbox_font.getPDFDocument(), null));
                fontDescriptor.setFontFile2(pdfbox_font);
                fontDescriptor.setFontName(subsetFontName);

                int flags = fontDescriptor.getFlags();
                // 4 is the symbolic font flag.
                if ((flags & PDFFontDescriptor.kSymbolic) == 0)
                {
                    // For non-symbolic fonts without an encoding, use WinAnsiEncoding.
                    if (simpleFont.getEncoding() == null)
                    {
                        // A non-symbolic font that has no encoding gets WinAnsiEncoding.
                        simpleFont.setEncoding(PDFSimpleFontEncoding.newInstance(pdfbox_font.getPDFDocument(), WinAnsiEncoding.getEncoding()));
                    }
                }
                else
                {
                    // A symbolic font has any Encoding entry removed.
                    simpleFont.setEncoding(null);
                }
                // BaseFont is set to the tagged name so it matches the descriptor, and the cached
                // engine font is reset.
                simpleFont.setBaseFont(subsetFontName);
                simpleFont.setFontDescriptor(fontDescriptor);
                simpleFont.resetAFEFont();
            }
            // Subtype is set to TrueType on every path that reaches here, including the one where
            // no font file was built.
            if (simpleFont.getSubtype() != ASName.k_TrueType)
            {
                simpleFont.setDictionaryNameValue(ASName.k_Subtype, ASName.k_TrueType);
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }

        // Returns true on every path after the early checks.
        return true;
    }

    /**
     * This method builds the Widths array for a simple font and saves the
     * widths data in unEmbeddedFont.
     *
     * @param simpleFont
     * @param unEmbeddedFont
     * @param baseFontContext
     * @return True if width array replacement succeeds
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws FontEngineException
     * @throws PDFInvalidParameterException
     */
    public static boolean embedWidthsArray(
        PDFFontSimple simpleFont,
        BaseUnembeddedFontInfo unEmbeddedFont,
        BaseFontContext baseFontContext)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException, PDFInvalidParameterException
    {
        // The char range defaults to 0..255 (256 codes) when the font does not supply it.
        int firstChar;
        int lastChar;

        CosArray widthArray = null;
        CosDictionary simpleFontDict = simpleFont.getCosDictionary();

        // Entries are added to this context map only when the widths actually change.
        Map fontWidthMap = baseFontContext.getFontWidthMap();
        CharacterWidthHolderSimpleFont widthInfo = new CharacterWidthHolderSimpleFont();

        //Save the original FirstChar and LastChar values.
        firstChar = 0;
        // If getFirstChar succeeds but getLastChar throws, firstChar keeps its read value and
        // lastChar stays 255.
        lastChar = 255;

        try
        {
            firstChar = simpleFont.getFirstChar();
            lastChar = simpleFont.getLastChar();
        }
        catch (Exception e)
        {
            //Keep these dummy values if there is no FirstChar or LastChar
        }
        // The initial range and Widths array are saved before rebuilding, so widthChanged can
        // compare the before and after states.
        widthInfo.setInitialFirstChar(firstChar);
        widthInfo.setInitialLastChar(lastChar);

        //Save the original Widths array in order to see if it changes later.
        if (simpleFontDict.getCosArray(ASName.k_Widths) != null)
        {
            // A font without a Widths array has no initial array stored.
            widthInfo.setInitialWidthsArray(simpleFontDict.getCosArray(ASName.k_Widths).getArrayInt());
        }

        CosDocument doc = simpleFont.getCosObject().getDocument();
        try
        {
            // Type 3 widths come from the CharProcs through the encoding, not from a font-engine
            // font.
            if (simpleFont instanceof PDFFontType3)
            {
                PDFFontType3 font3 = (PDFFontType3)simpleFont;
                PDFSimpleFontEncoding encoding = font3.getEncoding();
                PDFCharProcs charProcs = font3.getCharProcs();

                // Without an encoding, codes cannot be turned into glyph names, so false is
                // returned before anything is written.
                if (encoding == null)
                {
                    return false;
                }

                ASName asGlyphName;
                double[] theWidths = new double[1];

                // A new indirect array replaces any existing Widths.
                widthArray = doc.createCosArray(CosObject.INDIRECT);

                for (int theChar = firstChar; theChar <= lastChar; theChar++)
                {
                    // Each code from firstChar to lastChar gets one entry; a glyph name with no
                    // CharProc gets width 0.
                    asGlyphName = encoding.getGlyphNameAsASName(theChar);
                    theWidths[0] = 0;
                    if (charProcs.get(asGlyphName) != null)
                    {
                        // Adding 0.5 before the int cast rounds non-negative widths to the nearest
                        // integer: 277.6 gives 278.1 and becomes 278, while 277.4 gives 277.9 and
                        // becomes 277.
                        theWidths[0] = charProcs.getWidth(asGlyphName) + 0.5;
                    }

                    // The index is relative to firstChar, so with firstChar 32, code 65 goes to
                    // index 33.
                    widthArray.addInt(theChar - firstChar, (int)theWidths[0]);
                }

                // The range written back is the one used to build the array, so FirstChar,
                // LastChar and the array length agree.
                simpleFontDict.put(ASName.k_FirstChar, firstChar);
                simpleFontDict.put(ASName.k_LastChar, lastChar);
                simpleFontDict.put(ASName.k_Widths, widthArray);
            }
            else // not instanceOf PDFFontType3
            {
                // Other simple fonts need the engine font, its description and its data;
                // buildWidths then writes Widths into the font dictionary, which is read back
                // below.
                Font font = simpleFont.getAFEFont();
                PDFFontDescription fontDesc;

                if (font == null)
                {
                    return false;
                }

                fontDesc = font.getPDFFontDescription();
                if (fontDesc == null)
                {
                    return false;
                }

                if (simpleFont.getAFEFontData() == null)
                {
                    return false;
                }
                simpleFont.buildWidths(firstChar, lastChar, font);

                widthArray = simpleFont.getDictionaryArrayValue(ASName.k_Widths);
            } // not instanceOf PDFFontType3
        }
        catch (PDFFontException e)
        {
            // Font errors while widths are built are rethrown as an invalid-document error.
            throw new PDFInvalidDocumentException(e);
        }

        // The final range equals the initial one here, so only the array contents can make
        // widthChanged true.
        widthInfo.setFinalFirstChar(firstChar);
        widthInfo.setFinalLastChar(lastChar);
        widthInfo.setFinalWidthsArray(widthArray.getArrayInt());
        if (widthInfo.widthChanged())
        {
            // Keyed by the font object; fonts with unchanged widths get no entry.
            fontWidthMap.put(simpleFont, widthInfo);
        }

        //Save the widths data for this font.
        if (unEmbeddedFont != null)
        {
            // The final range and array are saved so that later instances of the font can use
            // them.
            unEmbeddedFont.setFirstChar(firstChar);
            unEmbeddedFont.setLastChar(lastChar);
            unEmbeddedFont.setWidths(widthArray);
        }

        // Returns true once the widths are rebuilt, whether or not they changed.
        return true;
    } // embedWidthsArray

    /**
     * Method to get the platform specific identifiers of the cmap tables in a true type font
     * @param font PDF font to examine
     * @throws UnsupportedFontException
     * @throws FontEngineException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return TrueTypeCMapSelector, or null if the font has no TrueType cmap table
     */
    public static TrueTypeCmapSelector getTrueTypeCmapSelector(PDFFont font)
        throws UnsupportedFontException, FontEngineException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Cmap cmapTable = null;
        OpenTypeFont openTypeFont = null;
        Font afeFont = font.getAFEFont();

        if (afeFont != null)
        {
            // The engine font is cast to FontImpl and its font data unwrapped before the type is
            // tested.
            FontData fontData = PDFFontUtils.unwrapFontData(((FontImpl)afeFont).getFontData());
            if (fontData instanceof OpenTypeFont)
            {
                openTypeFont = (OpenTypeFont)fontData;
                // Only OpenType data without CFF outlines provides the cmap table here; CFF-based
                // or non-OpenType fonts lead to a null result.
                if (openTypeFont.getCFFFont() == null)
                {
                    cmapTable = openTypeFont.cmap;
                }
            }
        }

        if (cmapTable != null)
        {
            TrueTypeCmapSelector trueTypeCmapSelector = new TrueTypeCmapSelector();
            // The selector is filled by enumerating the cmap subtables and is returned as is.
            cmapTable.enumerateCmaps(trueTypeCmapSelector);
            return trueTypeCmapSelector;
        }
        else
        {
            return null;
        }
    }

    /**
     * Method to get all the fonts that are used in a page object. The fonts are placed into a
     * hash set and returned.
     * @param page
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return returns the fonts as a hash set of PDFFont
     */
    public static HashSet<PDFFont> getFontsInPage(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A HashSet keeps a font object that is reached through several resource dictionaries only
        // once.
        HashSet<PDFFont> fonts = new HashSet<PDFFont>();

        PDFResources resources = page.getResources();
        // The search starts at the page resources and descends into nested resources.
        collectFontsFromResources(resources, fonts);
        return fonts;
    }


    private static void collectFontsFromResources(PDFResources resources, HashSet<PDFFont> fonts)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Resource dictionaries may be absent at any level; an absent one adds nothing.
        if (resources == null)
        {
            return;
        }

        PDFFontMap fontMap = resources.getFontMap();
        if (fontMap != null)
        {
            for (Map.Entry<ASName, PDFFont> fontEntry : fontMap.entrySet())
            {
                // Only the font objects are kept; their resource names are dropped.
                fonts.add(fontEntry.getValue());
            }
        }

        PDFXObjectMap xObjectMap = resources.getXObjectMap();
        if (xObjectMap != null)
        {
            for (Map.Entry<ASName, PDFXObject> xObjectEntry : xObjectMap.entrySet())
            {
                PDFXObject xObject = xObjectEntry.getValue();
                // Only form XObjects carry their own resources, so image XObjects are skipped.
                if (xObject instanceof PDFXObjectForm)
                {
                    PDFXObjectForm pdfXObjectForm = (PDFXObjectForm)xObject;
                    PDFResources pdfResources = pdfXObjectForm.getResources();
                    // Recursion collects fonts used inside the form's content.
                    collectFontsFromResources(pdfResources, fonts);
                }
            }
        }

        PDFPatternMap patternMap = resources.getPatternMap();
        if (patternMap != null)
        {
            for (Map.Entry<ASName, PDFPattern> patternEntry : patternMap.entrySet())
            {
                PDFPattern pattern = patternEntry.getValue();
                // Only tiling patterns have resources; other pattern types are skipped.
                if (pattern instanceof PDFPatternTiling)
                {
                    PDFPatternTiling pdfPatternTiling = (PDFPatternTiling)pattern;
                    collectFontsFromResources(pdfPatternTiling.getResources(), fonts);
                }
            }
        }
    }

    /**
     * Checks a font's ToUnicode CMap for PDF/A level a and u. It records errors for zero or
     * inappropriate Unicode values and for used codes with no mapping, and it builds a new
     * ToUnicode CMap from handler-supplied values when no such errors exist.
     */
    public static void processToUnicodeRequirement(PDFA2ConversionHandler conversionHandler,
                                                    Set<Integer> mappedCharcodes,
                                                    PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors,
                                                    PDFFont pdfFont,
                                                    PDFA2ConformanceLevel conformanceLevel)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Nothing to do for conformance level b.
        if (conformanceLevel.getConformance().equalsIgnoreCase("b"))
        {
            // The conformance letter is compared case-insensitively, so both "b" and "B" skip the
            // check.
            return;
        }

        // The object and generation numbers identify this font in each error code.
        int objectNum = pdfFont.getCosObject().getObjNum();
        int genNum = pdfFont.getCosObject().getObjGen();
        // The rest runs only when FontResources decides that this font and its used codes need a
        // ToUnicode CMap.
        if (FontResources.isToUnicodeCmapRequiredForPDFA(pdfFont, mappedCharcodes))
        {
            PDFToUnicodeCMap toUnicode = pdfFont.getToUnicodeCMap();
            if (toUnicode != null)
            {
                HashSet<PDFToUnicodeCMap.CMapCodeMapping> mappings =
                    toUnicode.getCmapCodeMappings();

                if (mappings != null)
                {
                    int startCode, endCode;
                    // Every code in every range is checked, including codes the text never uses.
                    for (PDFToUnicodeCMap.CMapCodeMapping map : mappings)
                    {
                        startCode = map.getStartCode();
                        endCode = map.getEndCode();
                        char[] charsVals;
                        for (int code = startCode; code <= endCode; ++code)
                        {
                            charsVals = null;
                            // A mapping gives either hex data, read directly as chars, or a glyph
                            // name, which is converted to Unicode through the glyph list.
                            if (map.isHexData(code))
                            {
                                charsVals = map.getHexDataAsCharArray(code);
                            }
                            else
                            {
                                ASName charASName = ASName.create(map.getCharName(code));
                                charsVals = AdobeGlyphList.get().toUnicode(charASName);
                            }

                            for (char c : charsVals)
                            {
                                // A zero char gives one error type; U+FFFD, U+FEFF and U+FFFE give
                                // another. Each offending char adds an error code.
                                if (c == 0)
                                {
                                    errors.addErrorCode(new PDFA2FontErrorToUnicodeHasZero(objectNum, genNum));
                                }
                                else if (c == 0xFFFD || c == 0xFEFF || c == 0xFFFE)
                                {
                                    errors.addErrorCode(new PDFA2FontErrorUnicodeCMapInappropriateValues(objectNum, genNum));
                                }
                            }

                        }

                    }
                }
            }

            // A TreeMap keeps the new mappings sorted by ascending character code.
            TreeMap<Integer, byte[]> cmapMappings = new TreeMap<>();
            for (Integer i : mappedCharcodes)
            {
                // For each used code without a usable mapping, the handler may supply Unicode
                // bytes; if it does, they are kept and no error is added for that code.
                if (!isMappedToUnicode(i, toUnicode))
                {
                    if (conversionHandler != null)
                    {
                        byte[] unicodeValues = conversionHandler.getUnicodeValue(pdfFont, i);
                        if (unicodeValues != null)
                        {
                            cmapMappings.put(i, unicodeValues);
                            continue;
                        }
                    }
                    // Reached when there is no handler or it returns null for this code.
                    errors.addErrorCode(new PDFA2FontErrorTextNotMappedToUnicode(objectNum, genNum));
                }
            }

            // The whole passed error set is checked, so matching error codes already present in it
            // also stop the CMap from being created; nothing is created when no bytes were
            // collected.
            if (!errors.errorCodeSet(PDFA2FontErrorTextNotMappedToUnicode.class) &&
                !errors.errorCodeSet(PDFA2FontErrorToUnicodeHasZero.class) &&
                !errors.errorCodeSet(PDFA2FontErrorUnicodeCMapInappropriateValues.class) &&
                !cmapMappings.isEmpty())
            {
                FontResources.createToUnicodeCMap(pdfFont, cmapMappings);
            }

        }
    }

    /**
     * Returns true only when the first mapping that contains the code yields a non-empty value
     * with no char 0, U+FFFE or U+FEFF. U+FFFD is accepted here, although the range scan in the
     * caller reports it. A null CMap gives false.
     */
    private static boolean isMappedToUnicode(int charcode, PDFToUnicodeCMap toUnicode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (toUnicode != null)
        {
            char[] charsVals = null;
            PDFToUnicodeCMap.CMapCodeMapping map;
            HashSet<PDFToUnicodeCMap.CMapCodeMapping> mappings =
                toUnicode.getCmapCodeMappings();
            if (mappings != null)
            {
                Iterator<PDFToUnicodeCMap.CMapCodeMapping> iterator = mappings.iterator();
                while (iterator.hasNext())
                {
                    map = iterator.next();
                    // The mappings come from a HashSet, so when ranges overlap, which containing
                    // mapping is found first is not defined.
                    if (map.contains(charcode))
                    {
                        if (map.isHexData(charcode))
                        {
                            charsVals = map.getHexDataAsCharArray(charcode);
                        }
                        else
                        {
                            ASName charASName = ASName.create(map.getCharName(charcode));
                            charsVals = AdobeGlyphList.get().toUnicode(charASName);
                        }
                        break;
                    }
                }
            }
            // A code found in no mapping, or mapped to an empty value, counts as unmapped.
            if (charsVals != null && charsVals.length > 0)
            {
                for (char c : charsVals)
                {
                    if (c == 0 || c == 0xFFFE || c == 0xFEFF)
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
} // FontProcessorUtils
