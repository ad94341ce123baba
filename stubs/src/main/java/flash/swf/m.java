// Stand-in for flash.swf.m (a helper of Adobe's Flex swfutils, not served by any registry):
// converts points to twips, the SWF unit of 1/20 point.
package flash.swf;

public final class m
{
    private m()
    {
    }

    /** The length in points as whole twips, rounded to the nearest. */
    public static int a(double points)
    {
        return (int) Math.rint(points * 20.0);
    }
}
