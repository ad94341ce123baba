// Stand-in for flash.swf.types.Matrix (a SWF MATRIX of Adobe's Flex swfutils, not served by any registry).
// Scale and rotate terms are 16.16 fixed point, translation in twips.
package flash.swf.types;

public class Matrix
{
    /** Whether the scale terms are present. */
    public boolean a;
    /** scaleX. */
    public int b;
    /** scaleY. */
    public int c;
    /** Whether the rotate/skew terms are present. */
    public boolean d;
    /** rotateSkew0. */
    public int e;
    /** rotateSkew1. */
    public int f;
    /** translateX, in twips. */
    public int g;
    /** translateY, in twips. */
    public int h;

    /** Sets the scale terms. */
    public void b(double scaleX, double scaleY)
    {
        this.a = true;
        this.b = (int) Math.rint(scaleX * 65536.0);
        this.c = (int) Math.rint(scaleY * 65536.0);
    }

    /** Sets the scale terms. */
    public void b(int scaleX, int scaleY)
    {
        b((double) scaleX, (double) scaleY);
    }

    /** Sets the rotate/skew terms. */
    public void a(double rotateSkew0, double rotateSkew1)
    {
        this.d = true;
        this.e = (int) Math.rint(rotateSkew0 * 65536.0);
        this.f = (int) Math.rint(rotateSkew1 * 65536.0);
    }
}
