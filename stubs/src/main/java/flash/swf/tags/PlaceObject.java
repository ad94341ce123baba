// Stand-in for flash.swf.tags.PlaceObject (a SWF PlaceObject2/3 of Adobe's Flex swfutils, not served by any
// registry): places a character at a depth with a matrix, optionally as a clip.
package flash.swf.tags;

import flash.swf.Tag;
import flash.swf.types.Matrix;

public class PlaceObject extends Tag
{
    /** The depth. */
    public int h;
    /** The matrix, or null. */
    public Matrix i;
    /** The character placed, or null. */
    public DefineTag k;
    /** The clip depth, 0 when the object is no clip. */
    public int l;
    /** The ratio, 0 when not set. */
    public int m;

    public PlaceObject(int code)
    {
        super(code);
    }

    /** Places the character. */
    public void a(DefineTag character)
    {
        this.k = character;
    }

    /** Sets the matrix. */
    public void a(Matrix matrix)
    {
        this.i = matrix;
    }

    /** Makes the object clip the objects up to the given depth. */
    public void a(int clipDepth)
    {
        this.l = clipDepth;
    }

    /** Sets the ratio. */
    public void b(int ratio)
    {
        this.m = ratio;
    }
}
