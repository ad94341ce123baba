/*
 * Carries one glyph's ID, its x and y position, and its set of glyph-to-character occurrences,
 * exposed through the AGM glyph-description interface.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.pdfjt.agm.AGMGlyphDescription;

import java.util.Iterator;
import java.util.TreeSet;

public class RenderXFATextGlyphDescription implements AGMGlyphDescription {

	// glyph ID
	int glyphID;
	
	// glyph position
	double xPosition;
	double yPosition;
	
	// glyphToCharacterOccurrences
	TreeSet glyphToCharacterOccurrences;
	
	public RenderXFATextGlyphDescription (int glyphID,
					double xPos,
					double yPos,
					TreeSet gtcOccur)
	{
		this.glyphID = glyphID;
		xPosition = xPos;
		yPosition = yPos;
		glyphToCharacterOccurrences = gtcOccur;
	}
	
	public int getGlyphID () {
		return glyphID;
	}
	
	public double getXPosition () {
		return xPosition;
	}
	
	public double getYPosition () {
		return yPosition;
	}
	
	/**
	 * Returns a new iterator on each call, walking the set in its TreeSet order.
	 */
	public Iterator getGlyphToCharacterOccurrences () {
		return glyphToCharacterOccurrences.iterator ();
	}

}
