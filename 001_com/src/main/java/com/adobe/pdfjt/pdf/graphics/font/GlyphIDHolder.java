/*
 * Exposes a single glyph ID through getGlyphID.
 */
package com.adobe.pdfjt.pdf.graphics.font;

public interface GlyphIDHolder
{
   public int getGlyphID();
}
