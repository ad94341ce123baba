// Stand-in for com.adobe.pdfjt.agm.AGMText (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// a run of glyphs to show: font, character matrix, the Unicode values and the glyphs with positions.
package com.adobe.pdfjt.agm;

import com.adobe.fontengine.font.Font;
import com.adobe.pdfjt.core.types.ASMatrix;

import java.util.Iterator;

/**
 * The run carries its own state, font and position, so AGMPort.show needs no other argument.
 */
public interface AGMText {
    AGMGState getAGMGState();

    Font getFont();

    ASMatrix getCharMatrix();

    /**
     * Code points of the run's characters; the character indexes a glyph description lists point
     * into this array.
     */
    int[] getUnicodeValues();

    /** The AGMGlyphDescription of each glyph. */
    Iterator getGlyphPointsIterator();

    double getX();

    double getY();
}
