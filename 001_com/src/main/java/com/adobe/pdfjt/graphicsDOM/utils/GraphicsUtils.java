/*
 * Gathers stateless static helpers for the graphics DOM renderers: resource cache keys, rounding
 * and range mapping, ARGB packing, path comparison, glyph outlines placed on the page, tiling cell
 * offsets, the cell range a clip needs, and the image-to-raster transform. The device colour space
 * keys are built once at class load through generateKey.
 */
package com.adobe.pdfjt.graphicsDOM.utils;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Helpers shared by the renderers built on the graphics DOM: cache keys of colour spaces and
 * fonts, colour packing, glyph outlines, tiling pattern cells and image placement.
 */
public final class GraphicsUtils
{
    /**
     * The cache keys of the three device colour spaces, as generateKey makes them for a direct
     * (object number 0) space of that name.
     */
    public static final String DeviceGray = generateKey(0, ASName.k_DeviceGray, null);
    public static final String DeviceRGB = generateKey(0, ASName.k_DeviceRGB, null);
    public static final String DeviceCMYK = generateKey(0, ASName.k_DeviceCMYK, null);

    private GraphicsUtils()
    {
    }

    /**
     * A cache key from an object number, a name (may be null) and values (may be null), such as
     * "12/Pattern/1.0,0.0,0.0".
     */
    public static String generateKey(int objNum, ASName name, double[] values)
    {
        StringBuilder sb = new StringBuilder();
        // The object number always leads and a slash follows even for a null name, so (5, null,
        // null) gives "5/" and an empty values array gives "5//".
        sb.append(objNum);
        sb.append('/');
        if (name != null)
        {
            sb.append(name.asString());
        }
        if (values != null)
        {
            sb.append('/');
            for (int i = 0; i < values.length; i++)
            {
                if (i > 0)
                {
                    sb.append(',');
                }
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Rounds to the nearest integer, halves to the even one.
     */
    public static int rint(double value)
    {
        // 2.5 gives 2 and 3.5 gives 4; the int cast then clamps values beyond the int range and
        // turns NaN into 0.
        return (int)Math.rint(value);
    }

    /**
     * Maps value from [srcMin, srcMax] linearly to [dstMin, dstMax].
     */
    public static double scaleToRange(double srcMin, double srcMax, double value, double dstMin, double dstMax)
    {
        // An empty source range would divide by zero, so every value yields dstMin.
        if (srcMax == srcMin)
        {
            return dstMin;
        }
        // No clamping: mapping 0..10 to 100..200, value 5 gives 150 and value 20 gives 300.
        return dstMin + (value - srcMin) * (dstMax - dstMin) / (srcMax - srcMin);
    }

    /**
     * Packs colour components in 0..1 (one gray, three RGB or four CMYK values) and an alpha in
     * 0..1 into an ARGB int.
     */
    public static int toARGB(double[] components, double alpha)
    {
        double r;
        double g;
        double b;
        // Four or more components are read as CMYK with extras ignored, three as RGB, one or two
        // as gray from the first, and none as black.
        if (components.length >= 4)
        {
            // {0,0,0,0.5} gives 0.5 per channel, rounded from 127.5 to 128, so with alpha 1 the
            // result is 0xFF808080.
            double k = components[3];
            r = (1 - components[0]) * (1 - k);
            g = (1 - components[1]) * (1 - k);
            b = (1 - components[2]) * (1 - k);
        }
        else if (components.length >= 3)
        {
            r = components[0];
            g = components[1];
            b = components[2];
        }
        else
        {
            r = g = b = components.length == 0 ? 0 : components[0];
        }
        return (channel(alpha) << 24) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(double value)
    {
        // Clamping keeps components such as 1.2 or -0.1 from spilling into the neighbouring
        // channel's bits.
        return Math.max(0, Math.min(255, rint(value * 255)));
    }

    /**
     * Whether the two paths have the same segments with the same points.
     */
    public static boolean equalPaths(GeneralPath first, GeneralPath second)
    {
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        PathIterator a = first.getPathIterator(null);
        PathIterator b = second.getPathIterator(null);
        if (a.getWindingRule() != b.getWindingRule())
        {
            return false;
        }
        double[] ca = new double[6];
        double[] cb = new double[6];
        while (!a.isDone() && !b.isDone())
        {
            // Both buffers are reset so each comparison sees only the current segment's
            // coordinates.
            Arrays.fill(ca, 0);
            Arrays.fill(cb, 0);
            if (a.currentSegment(ca) != b.currentSegment(cb) || !Arrays.equals(ca, cb))
            {
                return false;
            }
            a.next();
            b.next();
        }
        // A path that is only the start of a longer one ends the loop early and fails here.
        return a.isDone() && b.isDone();
    }

    /**
     * The glyph's outline in text space units of a one-point font (the font engine scales its
     * units to the em).
     */
    public static GeneralPath getGlyphsOulines(int gid, Font font)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        // font must be a FontImpl, or the cast below throws ClassCastException.
        GlyphAbsoluteOutlineGenerator generator = new GlyphAbsoluteOutlineGenerator(null);
        ((FontImpl)font).getFontData().getGlyphOutline(gid, generator);
        return generator.getOutline();
    }

    /**
     * The outline (taken from the font when null) placed on the page: scaled by the font size
     * through the text matrix's linear part and moved to the glyph's position, raised by the
     * text rise.
     */
    public static GeneralPath getTransformedGlyphsOutlines(GeneralPath outline, int gid, ASMatrix matrix,
        double fontSize, double rise, Glyph glyph, Font font)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        if (outline == null)
        {
            outline = getGlyphsOulines(gid, font);
        }
        // Only a, b, c and d of the matrix are used; the glyph's position supplies the
        // translation. Identity matrix, size 12, glyph at (100, 700) and rise 2 take outline point
        // (0.5, 0.7) to (106, 710.4).
        AffineTransform transform = new AffineTransform(matrix.geta() * fontSize, matrix.getb() * fontSize,
            matrix.getc() * fontSize, matrix.getd() * fontSize, glyph.getXPos(), glyph.getYPos() + rise);
        // A copy is transformed, so the given or font-derived outline is left unchanged.
        GeneralPath result = new GeneralPath(outline);
        result.transform(transform);
        return result;
    }

    /**
     * The offset of the tiling cell at (col, row): col steps along XStep plus row steps along
     * YStep.
     */
    public static double[] placeCell(int col, int row, TilingPattern pattern)
    {
        double[] xStep = pattern.getXStep();
        double[] yStep = pattern.getYStep();
        // Steps {10,0} and {0,20} put cell (2,3) at {20, 60}; skewed steps mix both components.
        return new double[] { col * xStep[0] + row * yStep[0], col * xStep[1] + row * yStep[1] };
    }

    /**
     * The cells whose tile (patternBounds moved by the cell's offset and the phase) can meet the
     * clip: bounds is narrowed to {first column, first row, last column + 1, last row + 1} and
     * the range of such offsets, {minX, minY, maxX, maxY}, is returned.
     */
    public static double[] getClipBounds(TilingPattern pattern, Rectangle2D clip, Rectangle2D patternBounds,
        int[] bounds)
    {
        double[] phase = pattern.getPhase();
        double px = phase == null ? 0 : phase[0];
        double py = phase == null ? 0 : phase[1];
        // A tile with offset d covers patternBounds shifted by d plus the phase, so it meets the
        // clip only for d inside these ranges on each axis.
        double minX = clip.getMinX() - patternBounds.getMaxX() - px;
        double maxX = clip.getMaxX() - patternBounds.getMinX() - px;
        double minY = clip.getMinY() - patternBounds.getMaxY() - py;
        double maxY = clip.getMaxY() - patternBounds.getMinY() - py;

        double[] u = pattern.getXStep();
        double[] v = pattern.getYStep();
        // Inverting the step matrix turns each corner of the offset range into a fractional (col,
        // row); since the map is linear, the four corners bound every cell between them.
        double det = u[0] * v[1] - v[0] * u[1];
        if (det != 0)
        {
            double[][] corners = { { minX, minY }, { maxX, minY }, { minX, maxY }, { maxX, maxY } };
            for (double[] corner : corners)
            {
                double col = (corner[0] * v[1] - v[0] * corner[1]) / det;
                double row = (u[0] * corner[1] - corner[0] * u[1]) / det;
                // Entries 0 and 1 only go down and 2 and 3 only go up, so the caller's seed values
                // count. Steps {10,0} and {0,20}, tile 0..10 by 0..20, clip 0..30 by 0..40, no
                // phase: offsets -10..30 by -20..40 give columns -1 to 4 and rows -1 to 3, ends
                // exclusive.
                bounds[0] = Math.min(bounds[0], (int)Math.floor(col));
                bounds[1] = Math.min(bounds[1], (int)Math.floor(row));
                bounds[2] = Math.max(bounds[2], (int)Math.ceil(col) + 1);
                bounds[3] = Math.max(bounds[3], (int)Math.ceil(row) + 1);
            }
        }
        else
        {
            // Parallel or zero steps have no inverse, so only cell (0,0) is added.
            bounds[0] = Math.min(bounds[0], 0);
            bounds[1] = Math.min(bounds[1], 0);
            bounds[2] = Math.max(bounds[2], 1);
            bounds[3] = Math.max(bounds[3], 1);
        }
        return new double[] { minX, minY, maxX, maxY };
    }

    /**
     * The transform from image pixels (origin top left) to the raster: pixels to the unit square,
     * the image matrix, then the page scaled to the raster with the y axis turned down (page
     * height at the top). With keepOrientation the y axis is left as it is. The graphics'
     * current transform is not included.
     */
    public static AffineTransform pdfToRasterTransform(double[] matrix, double scaleX, double scaleY,
        int imageWidth, int imageHeight, double pageHeight, boolean keepOrientation, Graphics2D graphics)
    {
        // Concatenating after the device step means a point meets the pixel step first, then the
        // image matrix, then the page scaling.
        AffineTransform device = keepOrientation
            ? new AffineTransform(scaleX, 0, 0, scaleY, 0, 0)
            : new AffineTransform(scaleX, 0, 0, -scaleY, 0, pageHeight * scaleY);
        device.concatenate(new AffineTransform(matrix));
        // Pixel (0,0) goes to unit (0,1) and pixel (0,imageHeight) to (0,0), so rows counted from
        // the top land upright; a zero size gives an infinite scale, not an exception.
        device.concatenate(new AffineTransform(1.0 / imageWidth, 0, 0, -1.0 / imageHeight, 0, 1));
        return device;
    }
}
