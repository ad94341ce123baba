package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.fontresources.FontResources;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Subsets simple TrueType fonts. Every key in fontToCharCodesMap must be a PDFFontSimple, or the
 * cast in populateFontInfo fails.
 */
class TrueTypeFontSubsetter extends FontSubsetter
{

    public TrueTypeFontSubsetter(final PDFDocument pdfDoc, final Map<PDFFont, TreeMap<Integer, Integer>> fontToCharCodesMap)
    {
        super(pdfDoc, fontToCharCodesMap);
    }

    /**
     * Populate fontFileToFontInfoMap, a map from font files to the info
     * collected for them (code points and the font descriptors referencing
     * the font file).  The map is needed because more than one font in the
     * PDF may point to the same font file.
     */
    @Override
    protected void populateFontInfo()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        // Each font's codes are merged into the entry of the font file it embeds, so fonts sharing
        // a file produce one union of code points.
        for (Map.Entry<PDFFont, TreeMap<Integer, Integer>> entry : fontToCharCodesMap.entrySet()) {

            final PDFFontSimple simpleFont = (PDFFontSimple)entry.getKey();
            final PDFFontDescriptor fontDescriptor = simpleFont.getFontDescriptor();
            final PDFFontFile fontFile = PDFFontUtils.getFontFileFromFontDescriptor(fontDescriptor);

            TrueTypeFontInfo fontInfo = null;
            if (fontFileToFontInfoMap.containsKey(fontFile)) {
                fontInfo = (TrueTypeFontInfo)fontFileToFontInfoMap.get(fontFile);
            } else {
                fontInfo = new TrueTypeFontInfo();
            }

            try {
                // The Font and cmap subtable type come from the first font seen for the file.
                // Later fonts sharing that file reuse them.
                if (fontInfo.getFont() == null) {
                    fontInfo.setFont(simpleFont.getAFEFont());
                }

                if (fontInfo.cmapSubTableType == null) {
                    fontInfo.cmapSubTableType = PDFFontUtils.getOpenTypeCmapSubTableType(simpleFont);
                }

                // Build up the maps
                fontInfo.getFontDescriptors().add(fontDescriptor);

                // map the charCodes to code points
                TreeMap tm = entry.getValue();
                Iterator it = tm.keySet().iterator();
                while (it.hasNext()) {
                    Integer ch = (Integer) it.next();
                    // Char codes are turned into code points because the font engine subsets by
                    // code point. Duplicates from other fonts drop out in the set.
                    final int cp = simpleFont.charCode2CodePoint(ch);
                    fontInfo.getCodePoints().add(cp);
                }

            } catch (FontLoadingException fle) {
                throw new PDFFontException(fle);
            } catch (InvalidFontException ife) {
                throw new PDFFontException(ife);
            } catch (UnsupportedFontException ufe) {
                throw new PDFFontException(ufe);
            }
            // This put also runs for an existing entry, which stores the same object again.
            fontFileToFontInfoMap.put(fontFile, fontInfo);
        }
    }

    /**
     * Perform the actual subsetting
     */
    @Override
    protected void doSubsetting() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // Phase one writes one new font file per distinct original file. Phase two, below, then
        // updates every font dictionary.
        Set<Map.Entry<PDFFontFile, FontInfo>> entrySet = fontFileToFontInfoMap.entrySet();

        Iterator<Map.Entry<PDFFontFile, FontInfo>> mapItr = entrySet.iterator();
        while (mapItr.hasNext()) {
            Map.Entry<PDFFontFile, FontInfo> currEntry = mapItr.next();
            PDFFontFile fontFile = currEntry.getKey();
            TrueTypeFontInfo fontInfo = (TrueTypeFontInfo)currEntry.getValue();

            /* Generate the code points array to be given to the font engine */
            Set<Integer> cps = fontInfo.getCodePoints();
            // The array follows the set's insertion order, which is the order in which code points
            // were first seen.
            int[] codePoints = new int[cps.size()];
            Iterator<Integer> cpItr = cps.iterator();
            int cpIndex = 0;
            while (cpItr.hasNext()) {
                codePoints[cpIndex++] = cpItr.next();
            }

            /* Call the font engine to perform the subsetting */
            Font font = fontInfo.getFont();

            writeSubsetFontFile(
                fontFile.getPDFDocument(),
                codePoints,
                font,
                fontInfo.getFontDescriptors(),
                fontInfo.cmapSubTableType);
        }

        /*
         * Run through the font objects and set the widths, FirstChar, LastChar and
         * remove the Charset and unused differences.
         */
        {
            // This runs once per font rather than per file, because widths, encoding and ToUnicode
            // belong to the font dictionary.
            for (Map.Entry<PDFFont, TreeMap<Integer, Integer>> entry : fontToCharCodesMap.entrySet()) {
                SubsetUtils.subsetSimpleFont(entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Utility method to write out a new TrueType font file holding the subset
     * and set it as FontFile2 of each given font descriptor.
     *
     * @param pdfDoc
     * @param codePoints
     *            code points to keep in the subset
     * @param font
     * @param fontDescriptors
     *            font descriptors that get the new font file
     * @param cmapSubTableType
     */
    private void writeSubsetFontFile(
        final PDFDocument pdfDoc,
        final int[] codePoints,
        final Font font,
        final Set<PDFFontDescriptor> fontDescriptors,
        final PDFFontUtils.OpenTypeCmapSubTableType cmapSubTableType)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        try {
            OutputByteStream obs = pdfDoc.getStreamManager().getOutputByteStreamClearTemp(
                ByteWriterFactory.Fixed.GROWABLE, 1024L);

            FontResources.getSubsettedFontTrueTypeStream(codePoints, font,
                obs.toOutputStream(), cmapSubTableType);
            InputByteStream ibs = obs.closeAndConvert();

            // The stream is filled with decoded data and given a Flate filter so it is stored
            // compressed.
            PDFFontFile fontFileStream = PDFFontFile.newInstance(pdfDoc);
            fontFileStream.getCosStream().newDataDecoded(ibs);
            fontFileStream.setFilter(PDFFilterFlate.newInstance(pdfDoc, null));
            // Length1 is the length of the uncompressed font program, as PDF requires for
            // FontFile2.
            fontFileStream.setLength1(ibs.length());

            // All descriptors that shared the old file get the same new stream.
            for (PDFFontDescriptor fontDescriptor : fontDescriptors) {
                // FontFile and FontFile3 are cleared so FontFile2 is the only embedded program in
                // the descriptor.
                fontDescriptor.setFontFile(null);
                fontDescriptor.setFontFile2(fontFileStream);
                fontDescriptor.setFontFile3(null);
            }
        } catch (IOException ioe) {
            throw new PDFIOException(ioe);
        }
    }

    private static class TrueTypeFontInfo extends FontInfo
    {
        /* A set of code points that appear within this font */
        Set<Integer> codePoints = new LinkedHashSet<Integer>();

        /* A set of font descriptors that point to the same font file */
        Set<PDFFontDescriptor> fontDescriptors = new LinkedHashSet<PDFFontDescriptor>();

        PDFFontUtils.OpenTypeCmapSubTableType cmapSubTableType;

        Set<Integer> getCodePoints()
        {
            return codePoints;
        }

        Set<PDFFontDescriptor> getFontDescriptors()
        {
            return fontDescriptors;
        }
    }
}
