// Stand-in for com.adobe.pdfjt.agm.AGMGlyphDescription (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// one glyph of a text run: its id, its position and the characters it shows.
package com.adobe.pdfjt.agm;

import java.util.Iterator;

public interface AGMGlyphDescription {
    /**
     * The glyph id is separate from the characters; one glyph may show several characters, listed
     * through the iterator below.
     */
    int getGlyphID();

    double getXPosition();

    double getYPosition();

    /** The indexes of the characters of the run this glyph shows. */
    Iterator getGlyphToCharacterOccurrences();
}
