package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;

import java.util.HashMap;

/**
 * Holds the mapping between old and new glyph ids used to rewrite charcodes for a font.
 */
public class ContentRewriteInfo {

    /**
     * Rewrite data for one font. The setters store the caller's maps directly, so later changes by
     * the caller are visible here.
     */
    private PDFFont pdfFont;

    private HashMap<Integer, Integer> oldToNewGlyphIdMap;
    /*
     *  The mapping of charcodes to old glyph id information.  This is a two level map
     *  The outer level maps from a font dictionary to the inner map
     *  The inner map of this map relates charcodes to the oldGlyphId
     */
    private HashMap<CosDictionary, HashMap<Integer, Integer>> perFontDictOldCharCodeToOldGlyphIdMap;

    public ContentRewriteInfo(PDFFont pdfFont) {
        this.pdfFont = pdfFont;
        oldToNewGlyphIdMap = new HashMap<Integer, Integer>();
        perFontDictOldCharCodeToOldGlyphIdMap = new HashMap<CosDictionary, HashMap<Integer, Integer>>();
    }

    /**
     * Set the mapping of oldglyphids to newglyphids
     *
     * @param map
     */
    public void setOldGlyphIdToNewGlyphIdMap(HashMap<Integer, Integer> map) {
        this.oldToNewGlyphIdMap = map;
    }

    /**
     * Set the perFontDictionary character code to old glyph id mapping
     *
     * @param map
     */
    public void setPerFontDictOldCharCodeToOldglyphIdMap(HashMap<CosDictionary, HashMap<Integer, Integer>> map) {
        this.perFontDictOldCharCodeToOldGlyphIdMap = map;
    }

    /**
     * Get the mapping of charcodes to old glyphids for a font.
     */
    public HashMap<CosDictionary, HashMap<Integer, Integer>> getPerFontDictOldCharCodeToOldglyphIdMap() {
        return this.perFontDictOldCharCodeToOldGlyphIdMap;
    }

    /**
     * Get the mapping of old glyph ids to glyphids after subsetting
     */
    public HashMap<Integer, Integer> getOldToNewGlyphIdMap() {
        return oldToNewGlyphIdMap;
    }

    /**
     * Get the font
     */
    public PDFFont getPdfFont() {
        return pdfFont;
    }

    byte[] remapCharCodeBytes(byte[] charCodeByteArray)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // The charcode is computed from all bytes of the code before lookup.
        int charCode = (int)PDFCMapUtils.getCharCode(charCodeByteArray);
        return remapCharCode(charCode);
    }

    byte[] remapCharCode(int charCode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // from the charCode on the content stream, get the charcode to oldGlyphId mapping
        HashMap<Integer, Integer> charcodeToOldGlyphIdMap = perFontDictOldCharCodeToOldGlyphIdMap.get(pdfFont.getCosDictionary());
        if (charcodeToOldGlyphIdMap == null) {
            return null;
        }
        // get the old glyphId
        Integer oldGlyphId = charcodeToOldGlyphIdMap.get(charCode);
        if (oldGlyphId == null) {
            return null;
        }
        // get the newGlyphId
        int newGlyphId = oldToNewGlyphIdMap.get(oldGlyphId);
        // return the two byte value of newGlyph
        return PDFCMapUtils.numToByteArray(newGlyphId, 2);
    }

}
