// Stand-in for flash.swf.types.s (a SWF GLYPHENTRY of Adobe's Flex swfutils, not served by any registry).
package flash.swf.types;

public class s
{
    /** The advance to the next glyph, in twips. */
    public int a;
    /** The index of the glyph in the font. */
    public int b;

    /** Sets the index of the glyph in the font. */
    public void a(int glyphIndex)
    {
        this.b = glyphIndex;
    }
}
