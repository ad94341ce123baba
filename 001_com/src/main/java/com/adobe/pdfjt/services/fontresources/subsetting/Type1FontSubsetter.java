/*
 * Subsets the embedded programs of simple fonts by glyph name. populateFontInfo groups the fonts
 * by their embedded font file in fontFileToFontInfoMap. For each file it gathers the glyph names
 * of the used character codes and the descriptors that point at the file. doSubsetting relies on
 * those groups: it writes one new Type1C font file per group and points every descriptor of the
 * group to it. Only after all groups are done does it trim each font's own data through
 * SubsetUtils.subsetSimpleFont.
 */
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
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Type1FontSubsetter extends FontSubsetter {

    /**
     * Keeps track of the glyph names used from one font file and of the
     * font descriptors referring to it.
     */
    private static class Type1FontInfo extends FontInfo {

        /**
         * Insertion-ordered, so glyph names reach the subsetter in the order they were first seen
         * across all fonts of the group.
         */
        private Set<String> glyphNames = new LinkedHashSet<>();

        private Set<PDFFontDescriptor> descriptors = new LinkedHashSet<>();

        Set<String> getGlyphNames() {
            return this.glyphNames;
        }

        Set<PDFFontDescriptor> getDescriptors() {
            return this.descriptors;
        }
    }

    public Type1FontSubsetter(PDFDocument pdfDoc,
            Map<PDFFont, TreeMap<Integer, Integer>> fontNToCidsMap) {
        super(pdfDoc, fontNToCidsMap);
    }

    @Override
    protected void populateFontInfo() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException {
        // Group the fonts by their embedded font file
        for (Map.Entry<PDFFont, TreeMap<Integer, Integer>> entry : fontToCharCodesMap
                .entrySet()) {
            PDFFont font = entry.getKey();
            PDFFontDescriptor pdfFontDescriptor = font.getFontDescriptor();
            PDFFontFile fontFile = PDFFontUtils
                    .getFontFileFromFontDescriptor(pdfFontDescriptor);
            Type1FontInfo fontInfo = null;
            // Fonts sharing one font file share one info, so their glyph names merge into a single
            // subset.
            if (fontFileToFontInfoMap.containsKey(fontFile)) {
                fontInfo = (Type1FontInfo) fontFileToFontInfoMap.get(fontFile);
            } else {
                fontInfo = new Type1FontInfo();
            }
            // Only the first font of a group supplies the font program; later fonts only add
            // descriptors and glyph names.
            if (fontInfo.getFont() == null) {
                try {
                    fontInfo.setFont(font.getAFEFont());
                } catch (FontLoadingException ex) {
                    throw new PDFFontException(ex);
                }
            }
            fontInfo.getDescriptors().add(pdfFontDescriptor);
            // The cast requires each key to be a simple font; the keys of the map value are the
            // used character codes.
            collectGlyphNames((PDFFontSimple) font, fontInfo.getGlyphNames(),
                    entry.getValue().keySet());
            // For an existing group this re-stores the same info; for a new one it registers it.
            fontFileToFontInfoMap.put(fontFile, fontInfo);
        }
    }

    @Override
    protected void doSubsetting() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFFontException {
        // Subset the Type1 fonts
        for (Map.Entry<PDFFontFile, FontInfo> entry : fontFileToFontInfoMap
                .entrySet()) {
            PDFFontFile fontFile = entry.getKey();
            Type1FontInfo fontInfo = (Type1FontInfo) entry.getValue();
            String[] glyphNamesToKeep = fontInfo.getGlyphNames().toArray(
                    new String[0]);
            // Each group gets one subset that holds the union of its fonts' glyph names.
            embedSubsetType1Font(fontFile.getPDFDocument(), glyphNamesToKeep,
                    fontInfo.getFont(), fontInfo.getDescriptors());
        }
        // Runs only after every font file has been replaced, and passes each font its own used
        // character codes.
        for (Map.Entry<PDFFont, TreeMap<Integer, Integer>> entry : fontToCharCodesMap
                .entrySet()) {
            SubsetUtils.subsetSimpleFont(entry.getKey(), entry.getValue());
        }
    }

    private void collectGlyphNames(PDFFontSimple font, Set<String> glyphNames,
            Set<Integer> charCodes) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException {

        // Add the appropriate glyphnames for the character codes
        for (int charCode : charCodes) {
            String glyphName = font.charCode2glyphName(charCode);
            // Drop .notdef glyph
            if (!glyphName.equals(".notdef")) {
                glyphNames.add(glyphName);
            }
        }
    }

    /**
     * Write a subset of a Type1 font to the PDF document as a new Type1C
     * font file and point the given descriptors to it.
     */
    private void embedSubsetType1Font(PDFDocument pdfDocument,
            String[] glyphNamesToKeep, Font type1Font,
            Set<PDFFontDescriptor> descriptors)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException,
            PDFFontException {

        try {
            // Buffer the font data in memory initially
            OutputByteStream os = pdfDocument.getStreamManager()
                    .getOutputByteStreamClearTemp(
                            ByteWriterFactory.Fixed.GROWABLE, 1024);
            FontResources.getSubsettedFontType1Stream(glyphNamesToKeep,
                    type1Font, os.toOutputStream());
            InputByteStream subsettedFontFileStream = os.closeAndConvert();

            // Plug in the subsetted font file for all
            // descriptors of the group
            PDFFontFile newFontFile = PDFFontFile.newInstance(pdfDocument);            
            // A new font file is created instead of rewriting the old one, so the old stream is no
            // longer referenced by these descriptors.
            newFontFile.getCosStream().newDataDecoded(subsettedFontFileStream);
            newFontFile.setFilter(PDFFilterFlate.newInstance(pdfDocument, null));
            newFontFile.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.Type1C);
            // FontFile and FontFile2 are cleared so that FontFile3 is the only font program each
            // descriptor points to.
            for (PDFFontDescriptor fontDescriptor : descriptors) {
                fontDescriptor.setFontFile(null);
                fontDescriptor.setFontFile2(null);
                fontDescriptor.setFontFile3(newFontFile);
            }
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        } catch (InvalidFontException e) {
            // Font engine errors are wrapped as PDFFontException and I/O errors as PDFIOException,
            // matching the declared exceptions.
            throw new PDFFontException(e);
        } catch (UnsupportedFontException e) {
            throw new PDFFontException(e);
        } catch (FontLoadingException e) {
            throw new PDFFontException(e);
        }
    }
}
