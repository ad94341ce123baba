// Stand-in for flash.swf.types.ae (a SWF TEXTRECORD of Adobe's Flex swfutils, not served by any registry):
// glyphs of one font with their style and position.
package flash.swf.types;

import flash.swf.tags.j;

public class ae
{
    /** The font. */
    public j a;
    /** Text height, in twips. */
    public int b;
    /** Colour, ARGB. */
    public int c;
    /** X and Y offset, in twips. */
    public int d, e;
    /** Whether each of colour, x and y is set. */
    public boolean f, h, i;
    /** The glyph entries. */
    public s[] g;

    public void a(j font)
    {
        this.a = font;
    }

    public void a(int height)
    {
        this.b = height;
    }

    public void b(int color)
    {
        this.c = color;
        this.f = true;
    }

    public void c(int x)
    {
        this.d = x;
        this.h = true;
    }

    public void d(int y)
    {
        this.e = y;
        this.i = true;
    }
}
