/*
 * Decides whether a glyph in one font looks identical to a glyph in another. It builds each
 * glyph's absolute outline, wraps it in a java.awt.geom.Area and compares the filled regions. When
 * both outlines are empty, as for a space, it compares the advance widths instead.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.graphicsDOM.utils.GlyphAbsoluteOutlineGenerator;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

class GlyphComparator 
{
    public boolean glyphsMatch(int fullFontGlyphId, FontData fullFontData, Font fullfont, int subsetGlyphId, FontData subsetFontData, Font subsetFont) throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        Area internalLookupFontOutline;
        Area testFontOutline;

        internalLookupFontOutline = new Area(getGlyphPath(fullFontGlyphId, fullFontData));
        
        testFontOutline = new Area(getGlyphPath(subsetGlyphId, subsetFontData));
        
        // Area.equals compares the enclosed regions exactly, with no tolerance, so paths drawn
        // differently but covering the same region still match.
        if (internalLookupFontOutline.equals(testFontOutline))
        {
            // Empty outlines cannot be told apart by shape, so advances decide: 250 against 250.6
            // matches, while 250 against 251 does not, because the difference must be below 1.0.
            if (internalLookupFontOutline.isEmpty())
            {
                // need to compare advances since they're both void
                return (Math.abs(fullfont.getPDFFontDescription().getAdvance(fullFontGlyphId) - 
                                 subsetFont.getPDFFontDescription().getAdvance(subsetGlyphId)) < 1.0);
            }
            
            return true;
        }
        
        return false;
    }
    
    public GeneralPath getGlyphPath(int glyphId, FontData fontData) throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
    	// Creates a new generator on every call because it builds up the outline for the single
    	// glyph being drawn.
    	GlyphAbsoluteOutlineGenerator glyphAbsoluteOutlineGenerator = new GlyphAbsoluteOutlineGenerator(null);
        fontData.getGlyphOutline(glyphId, glyphAbsoluteOutlineGenerator);
        return (glyphAbsoluteOutlineGenerator.getOutline());
    }
}
