/*
 * Turns a polyline into cubic Bezier segments. Points are first filtered: nulls are dropped, as
 * are points that are too close to the last kept one. Tangents then come from each point's
 * neighbours, and the curves are appended to the caller's list.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.types.ASCoordinate;

import java.util.List;

/**
 * Fits a smooth path of cubic Bezier curves through the points of an ink stroke.
 */
final class CurveFitter
{
    private CurveFitter()
    {
    }

    /**
     * Adds to the list, for each pair of consecutive points among the first count
     * points, the curve between them as four entries: start, two control points, end.
     * The curves are Catmull-Rom splines, so the path passes through every point and
     * turns smoothly at each; a point closer than the tolerance to the one kept before
     * it is left out. A single point gives
     * one curve of zero length.
     */
    static void fitCurve(ASCoordinate[] points, int count, double tolerance, List<ASCoordinate> out)
    {
        if (count <= 0)
        {
            return;
        }
        // points must hold at least count entries. Nearness is checked against the last kept
        // point, so slow drift of many small steps still leaves points out until one is a full
        // tolerance away. If every point is null, nothing is added.
        ASCoordinate[] pts = new ASCoordinate[count];
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            ASCoordinate p = points[i];
            if (p == null)
            {
                continue;
            }
            if (n > 0 && pts[n - 1].distanceTo(p) < tolerance)
            {
                continue;
            }
            pts[n++] = p;
        }
        if (n == 1)
        {
            out.add(pts[0]);
            out.add(pts[0]);
            out.add(pts[0]);
            out.add(pts[0]);
            return;
        }
        for (int i = 0; i + 1 < n; i++)
        {
            // At the ends, the missing neighbour is clamped to the end point itself. For example,
            // (0,0), (3,0), (6,3) give a first segment with controls (0.5,0) and (2,-0.5).
            ASCoordinate p0 = pts[Math.max(i - 1, 0)];
            ASCoordinate p1 = pts[i];
            ASCoordinate p2 = pts[i + 1];
            ASCoordinate p3 = pts[Math.min(i + 2, n - 1)];
            out.add(p1);
            out.add(new ASCoordinate(p1.x() + (p2.x() - p0.x()) / 6, p1.y() + (p2.y() - p0.y()) / 6));
            out.add(new ASCoordinate(p2.x() - (p3.x() - p1.x()) / 6, p2.y() - (p3.y() - p1.y()) / 6));
            out.add(p2);
        }
    }
}
