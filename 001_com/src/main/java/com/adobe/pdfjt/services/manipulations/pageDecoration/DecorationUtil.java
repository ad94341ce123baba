/*
 * Static helpers for page decorations. One computes the factor that scales a rotated rectangle to
 * fit an area; the other rejects dynamic XFA documents before a decoration is taken from them.
 */
package com.adobe.pdfjt.services.manipulations.pageDecoration;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.xfa.XFAService;

/**
 * Helpers shared by the page decorations (watermarks, headers and footers).
 */
final class DecorationUtil
{
    /**
     * There are no instances; all members are static.
     */
    private DecorationUtil()
    {
    }

    /**
     * The scale factor that makes a rectangle of the given size, rotated by the given
     * angle in degrees, fit into the available area.
     */
    static double scaleRotatedRectToFit(double availableWidth, double availableHeight, double width, double height,
            double rotation)
    {
        double radians = Math.toRadians(rotation);
        // The absolute values give the bounding box of the rotated rectangle in any quadrant; for
        // example, 120 degrees yields the same box as 60.
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        double rotatedWidth = width * cos + height * sin;
        double rotatedHeight = width * sin + height * cos;
        // A rectangle with no extent returns 1.0, meaning no scaling, instead of dividing by zero.
        if (rotatedWidth <= 0 || rotatedHeight <= 0)
        {
            return 1.0;
        }
        // The smaller ratio wins so that both sides fit. For example, 100 by 50 turned 90 degrees
        // needs about 50 by 100, so in a 200 by 100 area the result is min(4, 1) = 1. Results
        // above 1 enlarge.
        return Math.min(availableWidth / rotatedWidth, availableHeight / rotatedHeight);
    }

    /**
     * Rejects a document a decoration cannot be taken from: a dynamic XFA form, whose
     * pages hold no content until the form is rendered.
     */
    static void validatePDFType(PDFDocument document)
        throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Exceptions from reading the document type propagate; every type except the two dynamic
        // XFA kinds passes.
        PDFDocument.PDFDocumentType type = XFAService.getDocumentType(document);
        if (type == PDFDocument.PDFDocumentType.DynamicShellXFA
            || type == PDFDocument.PDFDocumentType.DynamicNonShellXFA)
        {
            throw new PDFInvalidParameterException("Dynamic XFA documents are not supported as page decoration sources.");
        }
    }
}
