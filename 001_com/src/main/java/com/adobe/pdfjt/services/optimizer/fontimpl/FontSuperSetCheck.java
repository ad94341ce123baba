package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFFontException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *    This class will be used to check whether fontData returned by FontEngine's search
 *    is a superset of candidate font.
 */
public class FontSuperSetCheck
{
    /**
     * Full font from the font engine's search; every test font is compared against it.
     */
    private Font afeFont;
    private FontData fontData;
    
    /**
     * This map keeps records of all the mappings used by full fonts to their corresponding subsets 
     * for glyphs in their superset fonts.
     * CosDictionary = cos dictionary representing a font in PDF document.
     * Inner HashMap is a map of <subset glyphId, full font glyphId>
     */
    private HashMap<CosDictionary, HashMap<Integer, Integer>> glyphMapsByFont;

    /**
     * The font must be a FontImpl, since the constructor casts it to reach its FontData. Font
     * engine load failures surface as PDFFontException.
     */
    public FontSuperSetCheck (Font afeFont) throws PDFFontException
    {
        if (afeFont == null)
            throw new IllegalArgumentException("AFEFont used to construct object should not be null.");
        
        this.afeFont = afeFont;
        // Keyed by the PDF font dictionary. Filled only when isFontSuperSet returns true.
        this.glyphMapsByFont = new HashMap<CosDictionary, HashMap<Integer, Integer>>();
        
        try
        {
            fontData = ((FontImpl) this.afeFont).getFontData();
        }
        catch (InvalidFontException e)
        {
            throw new PDFFontException("InvalidFontException occured while getting fontData.", e);
        	
        }
        catch (UnsupportedFontException e)
        {
            throw new PDFFontException("UnsupportedFontException occured while getting fontData.", e);
        }
        catch (FontLoadingException e)
        {
            throw new PDFFontException("FontLoadingException occured while getting fontData.", e);
        }
        
        
    }
    
    /**
     * This method does check if fontData returned by FontEngine's search is a super-set of Test Font.
     * 
     * @param embeddedFontDetails Details of the font whose attributes will be compared to this.fontData 
     * @return true if font metrics and glyph shapes for all chars in the test font are matching 
     * 			to this.fontData (internal search font).
     * @throws PDFFontException 
     */
    public boolean isFontSuperSet(EmbeddedFontDetails embeddedFontDetails) throws PDFFontException
    {
    	GlyphComparator glyphComparator;
    	
    	// Like the search font, the test font must be a FontImpl for the cast below.
    	Font testFont = embeddedFontDetails.getAfeFont();
        FontData testFontData;
        
    	if(testFont == null)
    		throw new IllegalArgumentException("Font to be checked should not be null.");
    	
        try {
			testFontData = ((FontImpl) testFont).getFontData();
        
            // Glyphs are compared only after both bounding boxes and the line metrics match
            // exactly.
            if(!isMetricsMatch(testFont, testFontData))
            	return false;
            
            glyphComparator = new GlyphComparator();
            HashMap<Integer, Integer> charIdMap = new HashMap<Integer, Integer>();
            
            Set<Map.Entry<Integer, int[]>> entrySet = embeddedFontDetails.getCharCodeToUnicodeMap().entrySet();

            Iterator<Map.Entry<Integer, int[]>> it = entrySet.iterator();
            
            int noOfMapEntries = 0, noOfMisIdentifiedGIDs = 0;
            while(it.hasNext()){
            	Map.Entry<Integer, int[]> entry = it.next();
                int charCode = entry.getKey();
                int[] unicodes = entry.getValue();
                // Counts unicodes, not char codes, so a char code mapped to three unicodes adds 3.
                noOfMapEntries += unicodes.length;
                for (Integer unicode : unicodes) 
                {
                    // Both fonts are looked up by the same unicode, so the pair compared is the
                    // glyph each font draws for that character.
                    int glyphId = fontData.getGlyphForChar(unicode);

                    int testGlyphId = testFontData.getGlyphForChar(unicode);
                    
                    // If the test font has no cmap entry for the unicode, use the glyph id
                    // recorded for the PDF char code. A missing record falls back to 0.
                    if(testGlyphId == 0)
                    	testGlyphId = (embeddedFontDetails.getCharCodeToGlyphIdMap().get(charCode) != null) 
                    				   ? embeddedFontDetails.getCharCodeToGlyphIdMap().get(charCode) : 0;
                    if (testGlyphId > 0)
                    {
                        if (!glyphComparator.glyphsMatch(glyphId, this.fontData, this.afeFont, 
                                                         testGlyphId, testFontData, testFont))
                            return false;
                        charIdMap.put(testGlyphId, glyphId);
                    }
                    else
                    {
                    	// Unresolved glyphs are still put in the map and counted. The count check
                    	// below then rejects the font.
                    	charIdMap.put(testGlyphId, glyphId);
                    	noOfMisIdentifiedGIDs++;
                    }	
                }
            }    
            // every unicode must map to its own test font glyph, and no glyph id may be missing
            if (charIdMap.size() != noOfMapEntries || noOfMisIdentifiedGIDs > 0)
                return false;
            // Only the first successful map for a dictionary is kept. Later successes for the same
            // dictionary do not replace it.
            if(glyphMapsByFont.get((embeddedFontDetails.getPdfFont().getCosDictionary()))==null)
            glyphMapsByFont.put(embeddedFontDetails.getPdfFont().getCosDictionary(), charIdMap);
            //If all the glyphs in this testfont is a subset of this(full) font, then return true 
            
            return true;
		} catch (InvalidFontException e) {
			throw new PDFFontException("InvalidFontException occured while checking if given font is superset.", e);
		} catch (UnsupportedFontException e) {
			throw new PDFFontException("UnsupportedFontException occured while checking if given font is superset.", e);
		} catch (FontLoadingException e) {
			throw new PDFFontException("FontLoadingException occured while checking if given font is superset.", e);
		}
    }

    /** Compares various font metrics to ensure that subsetFont matches the fullfont */
    private boolean isMetricsMatch(Font testFont, FontData testFontData) throws UnsupportedFontException, InvalidFontException
    {
        if( testFontData.getClass() != fontData.getClass()) {}
        
        // Each check returns on its first mismatch, so later metrics are read only when earlier
        // ones agree.
        if (!isCoolTypeBBoxMatch(testFontData))
            return false;
        
        if (!isFontBBoxMatch(testFontData))
            return false;
        
        if (!isLineMetricsMatch(testFontData))
            return false;
        
        return true;
    }
    
    private boolean isCoolTypeBBoxMatch(FontData testFontData) throws UnsupportedFontException, InvalidFontException
    {
        try
        {
            // Any exception while reading either CoolType box counts as a mismatch, not an error.
            return objectsEqual(this.fontData.getCoolTypeFontBBox(),
                                testFontData.getCoolTypeFontBBox());
        }
        catch (Exception ex)
        {
            return false;
        } 
    }
    
    private boolean isFontBBoxMatch(FontData testFontData) throws UnsupportedFontException, InvalidFontException
    {
        return (objectsEqual(this.fontData.getFontBBox(),
                             testFontData.getFontBBox()));  
    }
    
    private boolean isLineMetricsMatch(FontData testFontData) throws UnsupportedFontException, InvalidFontException
    {
        return (objectsEqual(this.fontData.getLineMetrics(),
                             testFontData.getLineMetrics()));        
    }

    // objectsEqual deals with null values also, so its not throwing NullPointerException
    // also if both have null values it will return true.. Ex: both have no BoundingBox.
    private static boolean objectsEqual(final Object a, final Object b) 
    {
        // Two nulls are equal, and exactly one null is unequal.
        if(a == null || b == null) 
            return !(a == null ^ b == null); 

        return a.equals(b);
    }
    
    /**
     * Returns the full font glyph id equivalent to a given subset font glyph id.
     * @param fontDict : Cos Dictionary representing a font.
     * @param subsetGlyphId: Glyph id for Subset fonts
     * @return Integer: full font equivalent glyph id.
     */
    public Integer getFullFontGid(CosDictionary fontDict, Integer subsetGlyphId){
    	// Returns 0 when the dictionary has no map. Returns null when the map exists but lacks
    	// this subset glyph id.
    	Integer fullFontGid = 0;
    	if(glyphMapsByFont.get(fontDict)!=null)
    		fullFontGid = glyphMapsByFont.get(fontDict).get(subsetGlyphId);
    	return fullFontGid;
    }
}
