/*
 * Places the circles of a cloudy border and turns each one into the arc that shows on the outside
 * of the cloud. Callers pick circle centers either evenly by angle around an ellipse
 * (createEllipseArcs) or at even steps along the edges of a polygon (computeArcs), and give each
 * circle a radius. Both then hand the closed ring of circles to join. join intersects every circle
 * with the next one, keeps the intersection farther from an inside point, and uses those meeting
 * points as the start and end angles of each arc. countArcs uses the same radius and spacing rule
 * as computeArcs, so a caller can size an ellipse cloud to match a polygon cloud.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.types.ASCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the arcs of a cloudy border (border effect C): circles set along the
 * outline, each drawn from where it meets the previous circle (t1) to where it
 * meets the next one (t2), on the outer side, so the arcs join into a cloud.
 * Angles are in radians, measured at each arc's center.
 */
final class CloudBorderArcs
{
    /** How far apart neighbouring arc centers are, in multiples of the arc radius. */
    private static final double SPACING = 1.5;

    private CloudBorderArcs()
    {
    }

    /**
     * The radius of the arcs for the intensity (0 to 2) and line width.
     */
    private static double arcRadius(double intensity, double lineWidth)
    {
        // The intensity is raised to at least 0.5 and the result to at least 1. For example,
        // intensity 1 and line width 1 give 4 * 1 + 0.5 = 4.5, and intensity 0 with line width 0
        // gives 2.
        return Math.max(1.0, 4.0 * Math.max(intensity, 0.5) + lineWidth / 2.0);
    }

    /**
     * The number of arcs that fit around an outline of the given length.
     */
    static int countArcs(double intensity, double perimeter, double lineWidth)
    {
        // The result is rounded down, so a short outline can give 0. For example, perimeter 100,
        // intensity 1 and line width 1 give a step of 1.5 * 4.5 = 6.75 and floor(14.8) = 14 arcs.
        return (int) Math.floor(perimeter / (SPACING * arcRadius(intensity, lineWidth)));
    }

    /**
     * The arcs of a cloud around an ellipse with the given half axes, centered at the
     * origin: count circles with centers evenly spread by angle on the ellipse, each
     * with a radius of the given share of the distance to the next center.
     */
    static List<AnnotationAppearanceGenerator.Arc> createEllipseArcs(double halfWidth, double halfHeight, int count,
            double radiusRatio)
    {
        List<ASCoordinate> centers = new ArrayList<ASCoordinate>(count);
        for (int i = 0; i < count; i++)
        {
            // Equal steps in the parameter angle, not equal distances along the ellipse. Count 0
            // gives an empty list from join.
            double angle = 2 * Math.PI * i / count;
            centers.add(new ASCoordinate(halfWidth * Math.cos(angle), halfHeight * Math.sin(angle)));
        }
        double[] radii = new double[count];
        for (int i = 0; i < count; i++)
        {
            // The index wraps so the last center measures to the first. For example, half axes 10
            // and 10 with count 4 give centers about 14.14 apart, so a ratio of 0.6 gives radius
            // 8.49. The 0.5 floor keeps a single circle, which is 0 from itself, from collapsing.
            radii[i] = Math.max(radiusRatio * distance(centers.get(i), centers.get((i + 1) % count)), 0.5);
        }
        return join(centers, radii, new ASCoordinate(0, 0));
    }

    /**
     * The arcs of a cloud along a polygon (the points in order; a last point equal to
     * the first closes it): circles set at even steps along every edge.
     */
    static List<AnnotationAppearanceGenerator.Arc> computeArcs(double intensity, double lineWidth,
            List<ASCoordinate> points)
    {
        double radius = arcRadius(intensity, lineWidth);
        double step = SPACING * radius;
        List<ASCoordinate> outline = new ArrayList<ASCoordinate>(points);
        // An open outline is closed by appending its first point, so the last edge runs back to
        // the start. A last point within 1e-9 of the first counts as already closed.
        if (outline.size() > 1 && distance(outline.get(0), outline.get(outline.size() - 1)) > 1e-9)
        {
            outline.add(outline.get(0));
        }
        List<ASCoordinate> centers = new ArrayList<ASCoordinate>();
        double cx = 0;
        double cy = 0;
        for (int i = 0; i + 1 < outline.size(); i++)
        {
            ASCoordinate a = outline.get(i);
            ASCoordinate b = outline.get(i + 1);
            // Only each edge's start vertex is summed. After closing, these are the distinct
            // vertices, and their average at the end is the inside point that join measures from.
            cx += a.x();
            cy += a.y();
            double length = distance(a, b);
            // Each edge gets at least one center, its start vertex. Its end vertex becomes the
            // first center of the next edge, so corners are not doubled. For example, an edge of
            // length 20 with step 6.75 gives round(2.96) = 3 centers at t = 0, 1/3 and 2/3.
            int n = Math.max(1, (int) Math.round(length / step));
            for (int k = 0; k < n; k++)
            {
                double t = (double) k / n;
                centers.add(new ASCoordinate(a.x() + t * (b.x() - a.x()), a.y() + t * (b.y() - a.y())));
            }
        }
        int edges = Math.max(1, outline.size() - 1);
        // An empty, one-point or very short outline gives no cloud.
        if (centers.size() < 2)
        {
            return new ArrayList<AnnotationAppearanceGenerator.Arc>();
        }
        double[] radii = new double[centers.size()];
        for (int i = 0; i < radii.length; i++)
        {
            // Each circle reaches a little past its neighbours so that consecutive circles meet.
            double gap = distance(centers.get(i), centers.get((i + 1) % centers.size()));
            // The gap to the next center wraps around to the first. With radius 4.5 and a gap of
            // 6.67, 0.6 * 6.67 = 4.0, so the radius stays 4.5.
            radii[i] = Math.max(radius, 0.6 * gap);
        }
        return join(centers, radii, new ASCoordinate(cx / edges, cy / edges));
    }

    /**
     * Turns circles into arcs that run from the meeting point with the previous circle
     * to the meeting point with the next, taking the meeting point away from inside.
     */
    private static List<AnnotationAppearanceGenerator.Arc> join(List<ASCoordinate> centers, double[] radii,
            ASCoordinate inside)
    {
        int n = centers.size();
        ASCoordinate[] meet = new ASCoordinate[n]; // meet[i]: circle i with circle i + 1
        for (int i = 0; i < n; i++)
        {
            // meet[i] is shared as the end of arc i and the start of arc i + 1, which makes
            // consecutive arcs join exactly.
            meet[i] = outerIntersection(centers.get(i), radii[i], centers.get((i + 1) % n), radii[(i + 1) % n], inside);
        }
        List<AnnotationAppearanceGenerator.Arc> arcs = new ArrayList<AnnotationAppearanceGenerator.Arc>(n);
        for (int i = 0; i < n; i++)
        {
            ASCoordinate c = centers.get(i);
            // For i = 0 the start is meet[n - 1], the meeting point of the last circle with the
            // first.
            ASCoordinate from = meet[(i - 1 + n) % n];
            ASCoordinate to = meet[i];
            // Angles come from atan2 and lie in -pi to pi, measured at this circle's own center. A
            // meeting point equal to the center gives 0.
            double t1 = Math.atan2(from.y() - c.y(), from.x() - c.x());
            double t2 = Math.atan2(to.y() - c.y(), to.x() - c.x());
            arcs.add(new AnnotationAppearanceGenerator.Arc(t1, t2, c, radii[i]));
        }
        return arcs;
    }

    /**
     * The intersection of the two circles farther from the inside point; the point
     * between the centers when the circles do not meet.
     */
    private static ASCoordinate outerIntersection(ASCoordinate c0, double r0, ASCoordinate c1, double r1,
            ASCoordinate inside)
    {
        double d = distance(c0, c1);
        // The circles are coincident, too far apart to meet, or one lies inside the other, so
        // there is no single crossing and the midpoint of the centers is used.
        if (d < 1e-9 || d > r0 + r1 || d < Math.abs(r0 - r1))
        {
            return new ASCoordinate((c0.x() + c1.x()) / 2, (c0.y() + c1.y()) / 2);
        }
        // a is the distance from c0 along the line of centers to the chord through both
        // intersections, and h is half that chord. For example, c0 (0,0) r0 5 and c1 (6,0) r1 5
        // give a = 3 and h = 4, so the points are (3,-4) and (3,4). With the inside point at
        // (3,-10), the code returns (3,4).
        double a = (r0 * r0 - r1 * r1 + d * d) / (2 * d);
        // The clamp at 0 stops rounding from producing the square root of a tiny negative number.
        double h = Math.sqrt(Math.max(0, r0 * r0 - a * a));
        double mx = c0.x() + a * (c1.x() - c0.x()) / d;
        double my = c0.y() + a * (c1.y() - c0.y()) / d;
        // (ox, oy) is the center line direction turned a quarter turn and scaled to h, so the two
        // points lie on either side of the line.
        double ox = h * (c1.y() - c0.y()) / d;
        double oy = -h * (c1.x() - c0.x()) / d;
        ASCoordinate p1 = new ASCoordinate(mx + ox, my + oy);
        ASCoordinate p2 = new ASCoordinate(mx - ox, my - oy);
        return distance(p1, inside) >= distance(p2, inside) ? p1 : p2;
    }

    private static double distance(ASCoordinate a, ASCoordinate b)
    {
        // Math.hypot avoids intermediate overflow and underflow.
        return Math.hypot(a.x() - b.x(), a.y() - b.y());
    }
}
