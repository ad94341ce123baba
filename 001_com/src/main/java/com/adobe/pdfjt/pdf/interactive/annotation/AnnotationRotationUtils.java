/*
 * Passes coordinate arrays to PDFAnnotationUtils.rotatePoints with the page width, height and
 * angle unchanged. It returns null first, so callers need no null check of their own.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

/**
 * Rotates annotation coordinates (Rect, QuadPoints and the like) to follow a page rotation.
 */
public final class AnnotationRotationUtils
{
    private AnnotationRotationUtils()
    {
    }

    /**
     * Rotates a flat array of x/y pairs by the given page rotation, using the page width and
     * height as the bounds. A null array gives null, so callers can pass optional entries such as
     * QuadPoints straight through. Angles other than 0, 90, 180 and 270 give an all-zero array.
     */
    public static double[] rotatePoints(double[] points, double width, double height, int angle)
    {
        if (points == null)
            return null;
        // The result is whatever PDFAnnotationUtils returns for the given size and angle.
        return PDFAnnotationUtils.rotatePoints(points, width, height, angle);
    }
}
