/*
 * Subsets the embedded font programs of Type0 fonts in two phases. populateFontInfo groups the
 * Type0 fonts by their descendant CIDFont in cidGroups and records, for each used CID, its GID. It
 * then groups those CIDFonts by shared font file in fontFileToFontInfoMap and collects the GIDs to
 * keep. doSubsetting reads both maps, so it has to run after populateFontInfo. For each font file
 * it replaces the data with a subset and gets back an old-to-new GID map, then trims the metrics
 * and CIDToGIDMap of every CIDFont on that file and rewrites the CMaps of their Type0 fonts.
 */
package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.internal.io.ByteBufferByteReader;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDVerticalMetrics;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.fontresources.FontResources;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Type0FontSubsetter extends FontSubsetter {
	
    /**
     * Keeps track of the Type0 fonts sharing one CIDFont and of the
     * CID to GID mapping of the used CIDs.
     */
    private static class CidUsage {
        /**
         * Insertion-ordered, so the first Type0 font added is the one whose font program
         * populateFontInfo loads for the whole font file.
         */
        private Set<PDFFontType0> fonts = new LinkedHashSet<>();
        /**
         * Keyed by CID and sorted, so lastKey gives the largest used CID, which sets the length of
         * the new CIDToGIDMap stream.
         */
        private TreeMap<Integer, Integer> cidToGid = new TreeMap<>();
        
        TreeMap<Integer, Integer> getCidToGid() {
            return cidToGid;
        }

        Set<PDFFontType0> getFonts() {
            return fonts;
        }
    }

    /**
     * Holds, per font file, the GIDs to keep across every CIDFont sharing that file, and those
     * CIDFonts. Despite its name, codes holds GIDs, because populateFontInfo fills it from the
     * values of each CidUsage map.
     */
    private static class CidFontInfo extends FontInfo {

        Set<Integer> codes = new LinkedHashSet<>();
        Set<PDFCIDFont> fonts = new LinkedHashSet<>();

        Set<Integer> getCodes() {
            return this.codes;
        }

        Set<PDFCIDFont> getFonts() {
            return this.fonts;
        }
        
        /**
         * True for CIDFontType2, whose TrueType data is written back as OpenType; false leads to
         * CIDFontType0C.
         */
        boolean openType;
    }

    /** Mapping of CID fonts to the Type0 fonts using them and the used CIDs with their GIDs */
    private Map<PDFCIDFont, CidUsage> cidGroups = new LinkedHashMap<>();

    public Type0FontSubsetter(PDFDocument pdfDoc,
                Map<PDFFont, TreeMap<Integer, Integer>> fontNToCidsMap) {
        super(pdfDoc, fontNToCidsMap);
    }

    @Override
    protected void populateFontInfo() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException {
        // Group the Type0 fonts by their descendant CIDFont
        for (Map.Entry<PDFFont, TreeMap<Integer, Integer>> entry : fontToCharCodesMap.entrySet()) {
            // The cast requires every key of fontToCharCodesMap to be a Type0 font; any other kind
            // throws ClassCastException.
            PDFFontType0 type0Orig = (PDFFontType0) entry.getKey();
            PDFCIDFont cidFont = type0Orig.getDescendantFont();
            CidUsage cidUsage = cidGroups.get(cidFont);
            if (cidUsage == null) {
                cidUsage = new CidUsage();
                cidGroups.put(cidFont, cidUsage);
            }
            cidUsage.getFonts().add(type0Orig);
            // The loop variable is a character code taken from the map keys: it is turned into a
            // CID through the encoding and into a GID through the font. Two codes with the same
            // CID leave one entry, holding the later GID.
            for (int cid : entry.getValue().keySet()) {
                // Record the CID of each used char code together with its GID
                cidUsage.getCidToGid().put(type0Orig.getEncoding().getCID(cid), 
                                            type0Orig.charCode2gid(cid));
            }
        }
        // Group the CIDFonts by their embedded font file
        for (Map.Entry<PDFCIDFont, CidUsage> entry : cidGroups.entrySet()) {
            PDFCIDFont cidFont = entry.getKey();
            CidUsage cidUsage = entry.getValue();
            PDFFontDescriptor fontDescriptor = cidFont.getFontDescriptor();
            // Read before the move below, so this same PDFFontFile object is the grouping key and
            // is the object later rewritten in place.
            PDFFontFile fontFile = PDFFontUtils.getFontFileFromFontDescriptor(fontDescriptor);
            if ((cidFont.getSubType() == ASName.k_CIDFontType2) && (fontDescriptor.getFontFile2() != null)) {
                // Move the TrueType font file to FontFile3; it is written
                // back as OpenType after subsetting
                fontDescriptor.setFontFile3(fontFile);
                fontDescriptor.setFontFile2(null);
            }
            // Several CIDFonts can share one font file; the first one creates the info and later
            // ones only add their fonts and GIDs to it.
            CidFontInfo cidFontInfo = (CidFontInfo) fontFileToFontInfoMap.get(fontFile);
            if (cidFontInfo == null) {
                cidFontInfo = new CidFontInfo();
                // The font program is taken from the first Type0 font using this CIDFont
                try {
                    cidFontInfo.setFont(cidUsage.getFonts().iterator().next().getAFEFont());
                } catch (FontLoadingException ex) {
                    throw new PDFFontException(ex);
                }
                cidFontInfo.openType = (cidFont.getSubType() == ASName.k_CIDFontType2);
                fontFileToFontInfoMap.put(fontFile, cidFontInfo);
            }
            cidFontInfo.getFonts().add(cidFont);
            // Adds the GIDs, not the CIDs, because the font program is subset by glyph.
            cidFontInfo.getCodes().addAll(cidUsage.getCidToGid().values());
        }
    }

    @Override
    protected void doSubsetting() throws PDFIOException,
            PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFInvalidDocumentException {
        for (Map.Entry<PDFFontFile, FontInfo> entry: fontFileToFontInfoMap.entrySet()) {
            PDFFontFile fontFile = entry.getKey();
            CidFontInfo fontInfo = (CidFontInfo) entry.getValue();
            // The subset is made once per font file; the returned map from old GID to new GID
            // serves every CIDFont that shares the file.
            Map<Integer,Integer> oldToNewGIDMap = subsetCidFontFile(fontFile,
                    fontInfo.getFont(), fontInfo.getCodes(), fontInfo.openType);
            for (PDFCIDFont cidFont : fontInfo.getFonts()) {
                CidUsage cidUsage = cidGroups.get(cidFont);
                // lastKey is the largest used CID; an empty CID map would make it throw
                // NoSuchElementException.
                rewriteFontMetrics(cidFont, cidUsage.getCidToGid().keySet(),
                        oldToNewGIDMap, cidUsage.getCidToGid().lastKey());
                // Finally remap the CMaps of the Type0 fonts.
                for (PDFFontType0 type0Font : cidUsage.getFonts()) {
                    // Each Type0 font is remapped with its own used character codes, even when
                    // several share this CIDFont.
                    remapCharCodes(type0Font, fontToCharCodesMap.get(type0Font));
                }
            }

        }
    }
    
    /**
     * Trims the ToUnicode CMap to the used character codes, then rewrites the encoding CMap. The
     * mapper passed to rewriteType0CMap turns each character code into its CID through the font's
     * encoding, which is read into a local first.
     */
    private void remapCharCodes(PDFFontType0 font, TreeMap<Integer, Integer> usedCharCodes)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFFontException {
        SubsetUtils.subsetToUnicodeCMap(font , usedCharCodes);
        final PDFType0FontEncoding encoding = font.getEncoding();
        CharCodeToCidMapper encodeFunc = new CharCodeToCidMapper() {

            @Override
            public int mapCharCode(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
                return encoding.getCID(cid);
            }
        };
        SubsetUtils.rewriteType0CMap(font, encodeFunc, usedCharCodes);
    }

    // Drops CIDSet and CharSet, keeps only the W and W2 entries of the used CIDs
    // and, for CIDFontType2, writes a new CIDToGIDMap stream.
    private void rewriteFontMetrics(PDFCIDFont cidFont, Set<Integer> cids,
            Map<Integer,Integer> oldGIDtoNewGIDMap, int maxCID)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // CIDSet and CharSet describe the glyphs of the full font, so they no longer match the
        // subset and are removed.
        cidFont.getFontDescriptor().setCIDSet(null);
        cidFont.getFontDescriptor().setCharSet(null);
        PDFCIDFontWidths oldHorizontalMetrics = cidFont.getW();
        if (oldHorizontalMetrics != null) {
            PDFCIDFontWidths newHorizontalMetrics = PDFCIDFontWidths.newInstance(cidFont.getPDFDocument());
            // Each used CID that has a width gets its own single-CID range. CIDs without an
            // explicit width get no entry and so fall back to the default width.
            for (int cid : cids) {
                if (oldHorizontalMetrics.containsWidth(cid)) {
                    newHorizontalMetrics
                        .addWidths(new double[] { oldHorizontalMetrics.getWidth(cid) }, cid, cid);
                }
            }
            cidFont.setW(newHorizontalMetrics);
        }
        PDFCIDVerticalMetrics oldVerticalMetrics = cidFont.getW2();
        if (oldVerticalMetrics != null) {
            CosArray array = PDFCosUtils.newCosArray(cidFont.getPDFDocument());
            // Each used CID becomes the CID followed by an array of the three values getMetrics
            // returns, in the order it returns them.
            for (int originalCid : cids) {
                array.addInt(originalCid);
                // v_x, v_y, w_1
                CosArray temp = PDFCosUtils.newCosArray(cidFont.getPDFDocument());
                double[] metricsForCid = oldVerticalMetrics.getMetrics(originalCid);
                temp.addDouble(metricsForCid[0]);
                temp.addDouble(metricsForCid[1]);
                temp.addDouble(metricsForCid[2]);
                array.add(temp);
            }
            PDFCIDVerticalMetrics newVerticalMetrics = PDFCIDVerticalMetrics.getInstance(array);
            cidFont.setW2(newVerticalMetrics);
        }
        if (cidFont.getSubType() == ASName.k_CIDFontType2) {
            // Built before the old CIDToGIDMap entry is removed below, because buildCidToGidMap
            // looks up each old GID through cidFont.cid2gid.
            TreeMap<Integer, Integer> newCidToGidMap = buildCidToGidMap(cidFont, oldGIDtoNewGIDMap, cids, maxCID);
            CosStream cidToGIDMap = createCidToGidStream(newCidToGidMap);
            cidFont.removeValue(ASName.k_CIDToGIDMap);
            cidFont.setDictionaryStreamValue(ASName.k_CIDToGIDMap, cidToGIDMap);
        }
    }

    /**
     * Build a new CIDToGID mapping for the given font.
     */
    private TreeMap<Integer, Integer> buildCidToGidMap(PDFCIDFont cidFont,
        Map<Integer, Integer> oldGIDtoNewGIDMap, Set<Integer> cids, int maxCID)
        throws PDFCosParseException, PDFIOException, PDFSecurityException {
        TreeMap<Integer, Integer> mappedCids = new TreeMap<>();
        // Covers every CID from 0 to maxCID, so the stream writer can index the map densely.
        // Example: maxCID 5, used CIDs {2, 5}, cid2gid giving 40 and 41, and a subset map of 40 to
        // 1 and 41 to 2 give {0:0, 1:0, 2:1, 3:0, 4:0, 5:2}.
        for (int oldCid = 0; oldCid <= maxCID; oldCid++) {
            int mappedGid = 0;
            if (cids.contains(oldCid)) {
                // Map the CID to its old GID, then to the new GID
                int oldGID = cidFont.cid2gid(oldCid);
                // The old GID has to be a key of the subset map; otherwise unboxing the null
                // result throws NullPointerException.
                mappedGid = oldGIDtoNewGIDMap.get(oldGID);
            }
            // Unused CIDs map to GID 0 so every CID up to maxCID has an entry
            mappedCids.put(oldCid, mappedGid);
        }
        return mappedCids;
    }

    private CosStream createCidToGidStream(TreeMap<Integer, Integer> newCidToGidMap)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        try {
            CosStream newCosStream = PDFCosUtils.newCosStream(pdfDoc);
            int lastCID = newCidToGidMap.lastKey();
            // Two bytes per CID, big-endian, at offset cid * 2. For example, lastCID 5 gives 12
            // bytes, and GID 258 (0x0102) is stored as 0x01 then 0x02. Only the low 16 bits of a
            // GID are kept.
            byte[] newCIDToGIDMapData = new byte[(lastCID + 1) * 2];
            for (int cid = 0; cid <= lastCID; cid++) {
                // The result is never null here because buildCidToGidMap puts every key from 0 to
                // lastCID.
                int newGID = newCidToGidMap.get(cid);
                newCIDToGIDMapData[cid * 2] = (byte) (newGID >> 8);
                newCIDToGIDMapData[cid * 2 + 1] = (byte) ((newGID & 0x00FF));
            }

            // Create a new stream and flate-encode it
            InputByteStream byteStream = pdfDoc.getStreamManager().getInputByteStream(
                                                        new ByteBufferByteReader(newCIDToGIDMapData));
            // The data is handed over decoded, and the stream is marked with a FlateDecode filter.
            newCosStream.newDataDecoded(byteStream);
            newCosStream.put(ASName.create("Filter"), ASName.create("FlateDecode"));
            return newCosStream;
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }

    /**
     * Replaces the data of the given font file with a subset of the font
     * that keeps the given glyphs and returns the old to new GID mapping.
     */
    private Map<Integer, Integer> subsetCidFontFile(PDFFontFile fontFile, 
            Font unserializedFont, Set<Integer> cidsToKeep, boolean openType)
            throws PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFInvalidDocumentException {
        try {
            // Buffer the font data in memory initially
            OutputByteStream os = pdfDoc.getStreamManager()
                    .getOutputByteStreamClearTemp(
                            ByteWriterFactory.Fixed.GROWABLE, 1024);
            // cidsToKeep holds GIDs, as collected in populateFontInfo; the result maps each kept
            // old GID to its GID in the subset.
            Map<Integer, Integer> oldToNewGIDMap = FontResources
                    .getSubsettedCIDFontStream(cidsToKeep, unserializedFont,
                            os.toOutputStream(), true);
            InputByteStream subsettedFontFileStream = os.closeAndConvert();

            // Replace the data of the shared font file
            fontFile.getCosStream().clear();
            // The existing stream is cleared and refilled rather than replaced. This way every
            // descriptor that points at this font file sees the subset, including one whose
            // FontFile3 was set in populateFontInfo.
            fontFile.getCosStream().newDataDecoded(subsettedFontFileStream);
            fontFile.setFilter(PDFFilterFlate.newInstance(pdfDoc, null));
            // TrueType data moved to FontFile3 in populateFontInfo is labeled OpenType; CFF-based
            // CID fonts are labeled CIDFontType0C.
            if (openType) {
                fontFile.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.OpenType);
            } else {
                fontFile.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.CIDFontType0C);
            }
            return oldToNewGIDMap;
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }
}
