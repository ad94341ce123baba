/*
 * Turns simple vector descriptions into lists of SWF shape records, then styles and measures those
 * lists. path() tokenizes the string and keeps two cursors in step. One is the last point in
 * points, which a cubic needs as its first control point. The other is the pen in twips, from
 * which every edge's relative offsets are taken. lineTo, curveTo and cubicTo append edges and
 * advance the shared pen array, so records must be appended in drawing order. setStyles and
 * getBounds work on the finished list, and getBounds replays the offsets from the absolute move
 * positions to recover where each point lies.
 */
package com.adobe.pdfjt.services.swf.utils;

import flash.swf.types.CurvedEdgeRecord;
import flash.swf.types.LineStyle;
import flash.swf.types.Rect;
import flash.swf.types.ShapeRecord;
import flash.swf.types.StraightEdgeRecord;
import flash.swf.types.StyleChangeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Builds SWF shape records: from a path string ("M x y", "L x y", "Q cx cy x y",
 * "C c1x c1y c2x c2y x y", coordinates in points with y down) or for a rectangle,
 * and sets their styles and computes their bounds. Records are in twips; a move is
 * absolute, edges are relative to the pen.
 */
public final class ShapeHelper
{
    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private ShapeHelper()
    {
    }

    /**
     * The records of a path. For a fill every subpath is closed with an edge back to its
     * start; cubic curves become two quadratic curves each.
     */
    public static List<ShapeRecord> path(String pathString, boolean fill)
    {
        List<ShapeRecord> records = new ArrayList<ShapeRecord>();
        StringTokenizer tokens = new StringTokenizer(pathString);
        // Offsets are taken from the rounded pen rather than from the points, so rounding never
        // accumulates: "L 0.04 0 L 0.08 0" gives twips 1 and 2 (0.8 and 1.6 rounded) and edges of
        // 1 and 1.
        int[] pen = new int[2];        // current pen position, twips
        double[] last = new double[2]; // current point, points
        // Stays null until the first M, so closing before the first move, or a path with no M at
        // all, adds nothing.
        int[] start = null;            // start of the current subpath, twips
        // Tokens are split on whitespace. Unknown tokens, including surplus numbers, match no
        // branch and are skipped. A command short of operands throws NoSuchElementException, and a
        // non-number throws NumberFormatException.
        while (tokens.hasMoreTokens())
        {
            String op = tokens.nextToken();
            if ("M".equals(op))
            {
                // When filling, the previous subpath is closed before this move starts a new one.
                if (fill)
                    close(records, pen, start);
                last[0] = Double.parseDouble(tokens.nextToken());
                last[1] = Double.parseDouble(tokens.nextToken());
                StyleChangeRecord move = new StyleChangeRecord();
                move.a = true;
                move.b = twips(last[0]);
                move.c = twips(last[1]);
                records.add(move);
                pen[0] = move.b;
                pen[1] = move.c;
                // A copy is taken because the pen array keeps changing while the subpath is drawn.
                start = new int[] {pen[0], pen[1]};
            }
            else if ("L".equals(op))
            {
                last[0] = Double.parseDouble(tokens.nextToken());
                last[1] = Double.parseDouble(tokens.nextToken());
                lineTo(records, pen, twips(last[0]), twips(last[1]));
            }
            else if ("Q".equals(op))
            {
                double cx = Double.parseDouble(tokens.nextToken());
                double cy = Double.parseDouble(tokens.nextToken());
                last[0] = Double.parseDouble(tokens.nextToken());
                last[1] = Double.parseDouble(tokens.nextToken());
                curveTo(records, pen, twips(cx), twips(cy), twips(last[0]), twips(last[1]));
            }
            else if ("C".equals(op))
            {
                // p holds the start, the two control points and the end, all in points. The start
                // comes from last, so a C before any other command begins at 0,0.
                double[] p = new double[8];
                p[0] = last[0];
                p[1] = last[1];
                for (int i = 2; i < 8; i++)
                    p[i] = Double.parseDouble(tokens.nextToken());
                cubicTo(records, pen, p);
                // last is updated only after cubicTo, because p[0] and p[1] had to hold the
                // previous point.
                last[0] = p[6];
                last[1] = p[7];
            }
        }
        // The final subpath is closed as well, just as each earlier one was closed by the next M.
        if (fill)
            close(records, pen, start);
        return records;
    }

    /**
     * A rectangle of the given size in points from the origin.
     */
    public static List<ShapeRecord> rectangle(double width, double height)
    {
        // Each side is an edge relative to the previous corner, so the four edges sum to zero and
        // end where they began. For example, 2 by 1 points gives edges (40,0), (0,20), (-40,0) and
        // (0,-20).
        int w = twips(width);
        int h = twips(height);
        List<ShapeRecord> records = new ArrayList<ShapeRecord>();
        StyleChangeRecord move = new StyleChangeRecord();
        move.a = true;
        records.add(move);
        records.add(new StraightEdgeRecord(w, 0));
        records.add(new StraightEdgeRecord(0, h));
        records.add(new StraightEdgeRecord(-w, 0));
        records.add(new StraightEdgeRecord(0, -h));
        return records;
    }

    /**
     * Sets the line style and fill styles (1-based, 0 for none) on the style change
     * records: only on the first one, or on every one.
     */
    public static void setStyles(List records, int lineStyle, int fillStyle0, int fillStyle1, boolean firstOnly)
    {
        // The list is raw, so any element type may occur. Only StyleChangeRecords are touched, and
        // a list without one is left unchanged.
        for (Object r : records)
        {
            if (r instanceof StyleChangeRecord)
            {
                StyleChangeRecord sc = (StyleChangeRecord) r;
                // Each value is paired with a flag that is set true, so all three styles are
                // written even when they are 0.
                sc.g = true;
                sc.i = lineStyle;
                sc.e = true;
                sc.f = fillStyle0;
                sc.d = true;
                sc.h = fillStyle1;
                if (firstOnly)
                    return;
            }
        }
    }

    /**
     * The bounds of the records in twips, curve control points included. With a line
     * style the bounds grow by half the line width, or by the miter length for miter
     * joins when stroking.
     */
    public static Rect getBounds(List<ShapeRecord> records, LineStyle lineStyle, boolean isStroke, double miterLimit)
    {
        // The position starts at 0,0. The min and max start at opposite extremes so that the first
        // point replaces them.
        int x = 0, y = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (ShapeRecord r : records)
        {
            if (r instanceof StyleChangeRecord)
            {
                StyleChangeRecord sc = (StyleChangeRecord) r;
                // A style change record whose flag is not set neither moves the position nor adds
                // a point, because continue skips the min/max update below.
                if (!sc.a)
                    continue;
                x = sc.b;
                y = sc.c;
            }
            else if (r instanceof StraightEdgeRecord)
            {
                x += ((StraightEdgeRecord) r).a;
                y += ((StraightEdgeRecord) r).b;
            }
            else if (r instanceof CurvedEdgeRecord)
            {
                CurvedEdgeRecord ce = (CurvedEdgeRecord) r;
                // The control point enters the bounds too, so the box may be larger than the drawn
                // curve but never smaller.
                int cx = x + ce.a;
                int cy = y + ce.b;
                minX = Math.min(minX, cx);
                maxX = Math.max(maxX, cx);
                minY = Math.min(minY, cy);
                maxY = Math.max(maxY, cy);
                x = cx + ce.c;
                y = cy + ce.d;
            }
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // No point was seen, as with an empty list, so an empty Rect is returned.
        if (minX > maxX)
            return new Rect();
        if (lineStyle != null)
        {
            // A value of 30 in lineStyle.a grows each side by 15. With the miter test true and a
            // miterLimit of 4 the growth becomes 60. Math.ceil rounds a half twip up, so 15 gives
            // 7.5 and then 8.
            double grow = lineStyle.a / 2.0;
            if (isStroke && ((lineStyle.c >> 4) & 3) == 2 && miterLimit > 1)
                grow *= miterLimit;
            int g = (int) Math.ceil(grow);
            minX -= g;
            minY -= g;
            maxX += g;
            maxY += g;
        }
        return new Rect(minX, maxX, minY, maxY);
    }

    private static int twips(double points)
    {
        // Example: 1.5 points gives 30 twips. Math.rint rounds exact halves to the even neighbour,
        // so 0.025 points (0.5 twips) gives 0.
        return (int) Math.rint(points * 20.0);
    }

    private static void lineTo(List<ShapeRecord> records, int[] pen, int x, int y)
    {
        // Zero-length edges are dropped, so closing a subpath whose pen is already at its start
        // adds no record.
        if (x == pen[0] && y == pen[1])
            return;
        records.add(new StraightEdgeRecord(x - pen[0], y - pen[1]));
        pen[0] = x;
        pen[1] = y;
    }

    private static void curveTo(List<ShapeRecord> records, int[] pen, int cx, int cy, int x, int y)
    {
        // The control offset is taken from the pen and the end offset from the control point;
        // getBounds adds them back in that same order.
        records.add(new CurvedEdgeRecord(cx - pen[0], cy - pen[1], x - cx, y - cy));
        pen[0] = x;
        pen[1] = y;
    }

    /**
     * Splits the cubic at its middle and draws each half as the quadratic through the
     * halves' end points whose control point is the mean of the two the cubic's control
     * points lead to.
     */
    private static void cubicTo(List<ShapeRecord> records, int[] pen, double[] p)
    {
        double x01 = (p[0] + p[2]) / 2, y01 = (p[1] + p[3]) / 2;
        double x12 = (p[2] + p[4]) / 2, y12 = (p[3] + p[5]) / 2;
        double x23 = (p[4] + p[6]) / 2, y23 = (p[5] + p[7]) / 2;
        double x012 = (x01 + x12) / 2, y012 = (y01 + y12) / 2;
        double x123 = (x12 + x23) / 2, y123 = (y12 + y23) / 2;
        double xm = (x012 + x123) / 2, ym = (y012 + y123) / 2;
        double[][] halves = {{p[0], p[1], x01, y01, x012, y012, xm, ym}, {xm, ym, x123, y123, x23, y23, p[6], p[7]}};
        for (double[] c : halves)
        {
            // Each half's quadratic control is (3(c1+c2) - start - end)/4. For the cubic 0,0 0,10
            // 10,10 10,0 the first half is 0,0 0,5 2.5,7.5 5,7.5, which gives a control of (0.625,
            // 7.5).
            double qx = (3 * (c[2] + c[4]) - c[0] - c[6]) / 4;
            double qy = (3 * (c[3] + c[5]) - c[1] - c[7]) / 4;
            curveTo(records, pen, twips(qx), twips(qy), twips(c[6]), twips(c[7]));
        }
    }

    private static void close(List<ShapeRecord> records, int[] pen, int[] start)
    {
        // Before any M there is no subpath start, so nothing is closed.
        if (start != null)
            lineTo(records, pen, start[0], start[1]);
    }
}
