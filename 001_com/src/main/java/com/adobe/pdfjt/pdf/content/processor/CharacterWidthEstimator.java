/*
 * Estimates a character's advance width for a simple PDF font by comparing the font's widths
 * against stored width tables for the fourteen standard fonts. A static block deserializes those
 * tables once from class resources. For each request, getFontWidthStore builds the font's table
 * for codes 32 to 127 or takes it from the shared cache. estimateCharWidth then picks the standard
 * table with the highest similarity score and scales that table's width for the requested code by
 * the mean ratio that averageWidthRatio computes between the two fonts. It returns -1 when no
 * table can be built for the font.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class CharacterWidthEstimator
{
    private static ArrayList<FontWidthStore> baseFontWidthStores;
    
    /**
     * The tables are loaded in this order, and the order decides ties in estimateCharWidth,
     * because only a strictly greater score replaces the current best.
     */
    private static final String[] baseFontResourceNames =
    { "courierBold.ser",
      "courierBoldOblique.ser",
      "courierOblique.ser",
      "courierRegular.ser",
      "helveticaBold.ser",
      "helveticaBoldOblique.ser",
      "helveticaOblique.ser",
      "helveticaRegular.ser",
      "symbol.ser",
      "timesBold.ser",
      "timesBoldItalic.ser",
      "timesItalic.ser",
      "timesRegular.ser",
      "zapfDingbats.ser",
    };

    //static initialiser for the baseFontWidthStore ArrayList
    //This is used to get the width maps for each of the base 14 fonts
    static
    {
        baseFontWidthStores = new ArrayList<FontWidthStore>();
        String resourceName;
        InputStream is = null;
        ObjectInputStream ois = null;
        FontWidthStore fontWidthStore;

        try
        {
            // An IOException or an unknown serialized class while reading any table stops the loop
            // and fails class initialization with a PDFRuntimeException, so no estimate runs on a
            // partial list.
            for(int i = 0; i < baseFontResourceNames.length; i++)
            {
                is = null;
                ois = null;
                try
                {
                    resourceName = baseFontResourceNames[i];
                    is = CharacterWidthEstimator.class.getResourceAsStream(resourceName);
                    ois = new ObjectInputStream(is);
                    fontWidthStore = (FontWidthStore)ois.readObject();
                    ois.close();
                    baseFontWidthStores.add(fontWidthStore);
                }
                finally {
                    if (ois != null) {
                        ois.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
        catch(IOException e)
        {
            throw new PDFRuntimeException("Bad configuration - unable to load width map for Base14 fonts.");
        }
        catch(ClassNotFoundException e)
        {
            throw new PDFRuntimeException("Bad configuration - unable to load width map for Base14 fonts.", e);
        }
    }

    /**
     * Shared per-font cache; when it is enabled, a width table built here is stored on the font's
     * cache entry and reused by later calls.
     */
    private SimpleFontDataCache fontDataCache;

    /*** Constructor ***/
    CharacterWidthEstimator(SimpleFontDataCache f)
    {
        this.fontDataCache = f;
    }
    

    double estimateWidth(int c, PDFFontSimple font)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException, 
               PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Delegates with the arguments reordered into the font-first order that estimateCharWidth
        // takes.
        return estimateCharWidth(font, c);
    }

    /*
     * Computes the ratio of width of this set of characters in fw1, and the matching characters
     * in fw2. This equivalent to computing the factor "k" by which fw1 is n times bigger than fw2.
     */
    private double averageWidthRatio(FontWidthStore fw1, FontWidthStore fw2)
    {
        Iterator<Integer> itr;
        Set<Integer> charCodes;
        double total = 0.0;
        int numMatches;
        double width1;
        double width2;
        
        // Only codes present in fw1 are visited; a code missing from fw2 yields -1 there and is
        // skipped below like a zero width. Example: fw1 widths 600 and 500 against fw2 widths 500
        // and 500 for the same two codes give ratios 1.2 and 1.0, so the result is 1.1.
        charCodes = fw1.getCharCodes();
        numMatches = 0;
        
        itr = charCodes.iterator();
        for(int charCode; itr.hasNext(); )
        {
            charCode = itr.next();
            
            //scale down by 1000 to get the right width value
            width1 = fw1.getWidth(charCode) / 1000;
            width2 = fw2.getWidth(charCode) / 1000;

            //non-zero widths used for divisor
            if(width1 <= 0 || width2 <= 0)
            {
                continue;
            }
            
            numMatches++;
            total += (width1 / width2);
        }
        
        return total / numMatches;
    }
    
    private double estimateCharWidth(
                                PDFFontSimple originalPDFFont, int charCode)
        throws InvalidFontException, UnsupportedFontException, 
               FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        FontWidthStore itrWidthStore;
        FontWidthStore originalPDFFontWidthStore;
        Iterator<FontWidthStore> itr;
        WidthComparator similarityCalculator;
        
        double currentComparisonValue;
        
        double maxComparisonValue;
        FontWidthStore bestMatchingStore;
        double widthFactor;    

        originalPDFFontWidthStore = getFontWidthStore(originalPDFFont);
        // A font whose table cannot be built, or whose table has no codes from 32 to 127 with a
        // glyph, gets -1 instead of an estimate.
        if(originalPDFFontWidthStore == null || 
                        (originalPDFFontWidthStore.getCharCodes().size() <= 0))
        {
            //-1 denotes that we do not know
            return -1;
        }    

        similarityCalculator = new WidthSimilarityCalculator();
        // Starting at negative infinity lets the first finite score from the base tables become
        // the best match.
        maxComparisonValue = Double.NEGATIVE_INFINITY;
        bestMatchingStore = null;
        itr = baseFontWidthStores.iterator();
        while(itr.hasNext())
        {
            itrWidthStore = itr.next();
            currentComparisonValue = similarityCalculator
                            .computeSimilarity(originalPDFFontWidthStore, itrWidthStore);
            
            if(currentComparisonValue > maxComparisonValue)
            {
                maxComparisonValue = currentComparisonValue;
                bestMatchingStore = itrWidthStore;
            }
        }

        if(bestMatchingStore == null)
        {
            //no mathing font found
            return 0;
        }
        else
        {
            //if a matching font was found
            widthFactor = averageWidthRatio(originalPDFFontWidthStore, bestMatchingStore);
            // Multiplies the matched standard font's width for this code by the factor; for
            // example, a base width of 500 with the 1.1 factor above gives 550.
            return bestMatchingStore.getWidth(charCode) * widthFactor;
        } 
    }
    
    //This method computes the width map for a PDF font
    private FontWidthStore getFontWidthStore(PDFFontSimple pdfFont)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException, 
        PDFInvalidDocumentException, PDFIOException,PDFSecurityException
    {
        PDFSimpleFontData pdfSimpleFontData = null;
        FontData afeFontData;
        Font afeFont;
        HashMap<Integer, Double> widthMap;
        PDFFontDescription pdfFontDescription;
        double advance;
        long glyphID;
        FontWidthStore widthStore;
        
        //check if the cache has the PDFFontData and the FontWidthStore, and is enabled
        if(fontDataCache.isEnabled() == true)
        {
            pdfSimpleFontData = fontDataCache.getPDFSimpleFontData(pdfFont);
            
            widthStore = pdfSimpleFontData.getWidthStore();
            if(widthStore != null)
            {
                return widthStore;
            }
            
        }
        
        //PDFFontData and FontWidthStore not present in the cache
        //need to extract afe fontData from pdfFont, and afe font from pfdFont
        //to generate the width map
        afeFontData = pdfFont.getAFEFontData();
        afeFont = pdfFont.getAFEFont();

        // A table can only be built when both the engine font data and the engine font exist;
        // otherwise null is returned, which estimateCharWidth turns into -1.
        if(afeFontData != null && afeFont != null)
        {
            pdfFontDescription = afeFont.getPDFFontDescription();
            widthMap = new HashMap<Integer, Double>();

            // Only codes 32 to 127 are sampled, and codes whose glyph ID is 0 or less are left
            // out, so the table holds only codes that map to a real glyph.
            for (int charCode = 32; charCode <= 127; charCode++) {
                    glyphID = afeFontData.getGlyphForChar(charCode);
                    if(glyphID > 0)
                    {
                        advance = pdfFontDescription.getAdvance((int)glyphID);
                        widthMap.put(charCode, advance);
                    }
                }
            
            widthStore = new FontWidthStore(pdfFont.getAFEFont(), widthMap);
            // The table is saved on the cache entry fetched above only when the cache is enabled,
            // which matches the condition of the earlier lookup.
            if(fontDataCache.isEnabled() == true)
            {
                pdfSimpleFontData.setWidthStore(widthStore);   
            }
            
            return widthStore;
        }
        
        return null;
    }
}
