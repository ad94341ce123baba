// Stand-in for com.adobe.fontengine.font.Matrix (Adobe's font engine AFE, not served by any registry):
// an affine transform [a b c d tx ty] mapping (x, y) to (a*x + c*y + tx, b*x + d*y + ty).
package com.adobe.fontengine.font;

public class Matrix {
    public static final Matrix IDENTITY_MATRIX = new Matrix(1, 0, 0, 1, 0, 0);

    private static final double EPSILON = 1e-9;

    public final double a;
    public final double b;
    public final double c;
    public final double d;
    public final double tx;
    public final double ty;

    public Matrix(double a, double b, double c, double d, double tx, double ty) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tx = tx;
        this.ty = ty;
    }

    public double applyToXYGetX(double x, double y) {
        return a * x + c * y + tx;
    }

    public double applyToXYGetY(double x, double y) {
        return b * x + d * y + ty;
    }

    /** Maps the point in place. */
    public void applyToPoint(Point p) {
        double x = applyToXYGetX(p.x, p.y);
        double y = applyToXYGetY(p.x, p.y);
        p.x = x;
        p.y = y;
    }

    /** Returns this matrix followed by m: a point is mapped by this first, then by m. */
    public Matrix multiply(Matrix m) {
        return new Matrix(a * m.a + b * m.c, a * m.b + b * m.d,
                c * m.a + d * m.c, c * m.b + d * m.d,
                tx * m.a + ty * m.c + m.tx, tx * m.b + ty * m.d + m.ty);
    }

    /** True when this matrix and m together give the identity. */
    public boolean isInverse(Matrix m) {
        Matrix p = multiply(m);
        return Math.abs(p.a - 1) < EPSILON && Math.abs(p.b) < EPSILON && Math.abs(p.c) < EPSILON
                && Math.abs(p.d - 1) < EPSILON && Math.abs(p.tx) < EPSILON && Math.abs(p.ty) < EPSILON;
    }
}
