// Stand-in for flash.swf.Movie (the SWF movie model of Adobe's Flex swfutils, not served by any registry):
// the header values and frames of a SWF file.
package flash.swf;

import flash.swf.types.Rect;

import java.util.List;

public class Movie
{
    /** Frame rate in frames per second. */
    public int a;
    /** SWF version. */
    public int e;
    /** Width in points. */
    public int n;
    /** Height in points. */
    public int o;
    /** Frame size in twips. */
    public Rect d;
    /** The frames (Frame objects). */
    public List l;
}
