package com.adobe.pdfjt.services.xfatext;

import com.adobe.pdfjt.agm.AGMGlyphDescription;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The RenderXFATextGlyphDescription class implements the AGMGlyphDescription 
 * interface necessary for rendering an XFA text glyph including information
 * for returning how this glyph showing relates to a single text character
 * showing or to a compound text glyph showing and possibly to compound text
 * character showings.
 */
public class RenderXFATextGlyphDescription implements AGMGlyphDescription
{
	/**
	 * RenderXFATextGlyphDescription constructor.
	 *
	 * @param glyphID The glyph ID.
	 * @param x The x position of the glyph.
	 * @param y The y position of the glyph.
	 * @param glyphToCharacterOccurrences The glyph to character occurrences.
	 */
	public RenderXFATextGlyphDescription(int glyphID, double x, double y, TreeSet glyphToCharacterOccurrences)
	{
		this.glyphID = glyphID;
		this.x = x;
		this.y = y;
		// The set is kept by reference, so later changes to it show through
		// getGlyphToCharacterOccurrences.
		this.glyphToCharacterOccurrences = glyphToCharacterOccurrences;
	}
	
	public int getGlyphID()
	{
		return glyphID;
	}
	
	public double getXPosition()
	{
		return x;
	}
	
	public double getYPosition()
	{
		return y;
	}
	
	public Iterator getGlyphToCharacterOccurrences()
	{
		// Each call returns a fresh iterator in the set's sorted order. A null set throws here.
		return glyphToCharacterOccurrences.iterator();
	}
	
	int glyphID;
	double x;
	double y;
	TreeSet glyphToCharacterOccurrences;
}
