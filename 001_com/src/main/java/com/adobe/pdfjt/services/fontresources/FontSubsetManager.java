/*
 * Holds per-font subsetting state until embedFonts runs. Each Font registered through addFontEntry
 * is tied to its Subset, its Type0 font and any glyph data added later. recordGlyphMapping files
 * code-to-Unicode pairs into one of three maps, picked by the PDF font's subtype. embedFonts
 * embeds every registered font, then hands the Type1, TrueType and Type0 maps to their subsetters
 * in that order, clearing each state holder as it goes. addFontEntry must come before addGlyphData
 * for the same font, or the glyph data is dropped.
 */
package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.Subset;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.services.fontresources.subsetting.FontSubsetterFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.HashMap;

class FontSubsetManager
{
    /**
     * Pairs a font's Subset and Type0 font with its glyph data; glyphs stays null until addGlyphs
     * is first called, and embedFonts passes that null on as is.
     */
    private static class SubsetEntry
    {
        private Subset subset;
        private PDFFontType0 type0Font;
        private TreeMap<Integer,byte[]> glyphs;

        SubsetEntry(PDFFontType0 type0Font, Subset subset)
        {
            this.subset = subset;
            this.type0Font = type0Font;
        }

        /**
         * Merges into the existing map, so a glyph key that is already present takes the newer
         * byte array.
         */
        void addGlyphs(TreeMap<Integer,byte[]> glyphs)
        {
            if (this.glyphs == null)
                this.glyphs = new TreeMap<Integer,byte[]>();
            this.glyphs.putAll(glyphs);
        }

        TreeMap<Integer,byte[]> getGlyphs()
        {
            return this.glyphs;
        }

        Subset getSubset()
        {
            return this.subset;
        }

        PDFFontType0 getType0Font()
        {
            return this.type0Font;
        }
    }

    // The document that gets the fonts
    private PDFDocument document;

    // Per-font code mappings, grouped by font subtype, that are handed to the
    // font subsetters when the subsets are created.
    private Map<PDFFont, TreeMap<Integer, Integer>> type1Maps = new LinkedHashMap<PDFFont, TreeMap<Integer, Integer>>();
    private Map<PDFFont, TreeMap<Integer, Integer>> trueTypeMaps = new LinkedHashMap<PDFFont, TreeMap<Integer, Integer>>();
    private Map<PDFFont, TreeMap<Integer, Integer>> type0Maps = new LinkedHashMap<PDFFont, TreeMap<Integer, Integer>>();

    // This Map is used for saving Subset objects together with their Type0 font and glyph data.
    private Map<Font, SubsetEntry> subsetEntries = new LinkedHashMap<Font, SubsetEntry>();

    // Font instances keyed by index. Entries are held until embedFonts
    // clears the map.
    private Map<Integer, Font> fontsByIndex = new HashMap<Integer, Font>();

    FontSubsetManager(PDFDocument document)
    {
        this.document = document;
    }

    /**
     * Replaces any earlier entry for the same font, which discards glyph data already added to it.
     */
    void addFontEntry(Font font, Subset subset, PDFFontType0 type0Font)
    {
        subsetEntries.put(font, new SubsetEntry(type0Font,subset));
    }

    void addGlyphData(Font font, TreeMap<Integer,byte[]> glyphData)
    {
        // Data for an unregistered font, or a null or empty map, is ignored without error.
        if (hasFont(font) && glyphData != null && !glyphData.isEmpty())
            subsetEntries.get(font).addGlyphs(glyphData);
    }

    boolean hasFont(Font font)
    {
        return subsetEntries.containsKey(font);
    }

    /**
     * Returns null when the font has no entry.
     */
    Subset getSubset(Font font)
    {
        Subset subset = null;
        SubsetEntry subsetEntry = subsetEntries.get(font);
        if (subsetEntry != null)
            subset = subsetEntry.getSubset();
        return subset;
    }

    /**
     * Returns null when the font has no entry.
     */
    PDFFontType0 getType0Font(Font font)
    {
        PDFFontType0 type0Font = null;
        SubsetEntry subsetEntry = subsetEntries.get(font);
        if (subsetEntry != null)
            type0Font = subsetEntry.getType0Font();
        return type0Font;
    }

    /**
     * Records a code mapping for the specified font in the map matching its subtype.
     * These maps are used by the sub-setter.
     */
    void recordGlyphMapping(PDFFont pdfFont, int cidValue, int unicode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException,
        PDFInvalidParameterException
    {
        // Throws PDFInvalidParameterException for a subtype other than TrueType, Type1 or Type0,
        // before anything is recorded.
        Map<PDFFont, TreeMap<Integer, Integer>> fontMap = selectMapForFont(pdfFont);
        TreeMap<Integer,Integer> subMap = fontMap.get(pdfFont);
        if (subMap == null)
        {
            subMap = new TreeMap<Integer, Integer>();
            fontMap.put(pdfFont, subMap);
        }

        // A repeated code replaces its earlier Unicode value, and the TreeMap keeps codes in
        // ascending order for the subsetter.
        subMap.put(cidValue, unicode);
    }

    void embedFonts()
        throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFInvalidParameterException
    {
        // Embed each registered font with its subset and glyph data
        for (Font font: subsetEntries.keySet())
        {
            SubsetEntry subsetEntry = subsetEntries.get(font);
            Subset subset = subsetEntry.getSubset();
            PDFFontType0 type0Font = subsetEntry.getType0Font();
            try
            {
                FontResources.embedFont(type0Font, font, subset, subsetEntry.getGlyphs());
            }
            catch (PDFInvalidParameterException e)
            {
                // An exception here ends the loop, so this and the later steps do not clear their
                // state.
                throw new PDFInvalidDocumentException(e);
            }
        }
        // We are finished with the subsetEntries map.
        subsetEntries.clear();

        // Subsets are created only after every font is embedded, and each map is cleared right
        // after its subsetter runs.
        FontSubsetterFactory.getInstance(FontSubsetterFactory.FontType.TYPE1, document, type1Maps).createSubsets();
        type1Maps.clear();
        FontSubsetterFactory.getInstance(FontSubsetterFactory.FontType.TRUETYPE, document, trueTypeMaps).createSubsets();
        trueTypeMaps.clear();
        FontSubsetterFactory.getInstance(FontSubsetterFactory.FontType.TYPE0, document, type0Maps).createSubsets();
        type0Maps.clear();

        // After this, getFont returns null for every index until putFont is called again.
        fontsByIndex.clear();
    }

    private Map<PDFFont, TreeMap<Integer, Integer>> selectMapForFont(PDFFont pdfFont)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        Map<PDFFont, TreeMap<Integer, Integer>> fontMap;

        ASName subtype = pdfFont.getSubtype();
        if (subtype == ASName.k_TrueType)
        {
            fontMap = trueTypeMaps;
        }
        else if (subtype == ASName.k_Type1)
        {
            fontMap = type1Maps;
        }
        else if (subtype == ASName.k_Type0)
        {
            fontMap = type0Maps;
        }
        else
        {
            // The message carries the rejected subtype.
            throw new PDFInvalidParameterException("Invalid Font Type encountered : " + subtype);
        }
        return fontMap;
    }

    Font getFont(int index)
    {
        // Returns null for an index that was never stored.
        return fontsByIndex.get(index);
    }

    void putFont(int index, Font font)
    {
        // A later font at the same index replaces the earlier one.
        fontsByIndex.put(index, font);
    }

}
