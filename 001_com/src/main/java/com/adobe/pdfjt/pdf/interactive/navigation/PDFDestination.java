/*
 * Base for PDF destinations, the targets that navigation items jump to. It offers one entry point
 * that picks the concrete kind from the shape of the stored object, plus static factories for
 * explicit views. getInstance unwraps a dictionary to its D entry, hands an array to
 * PDFDestinationExplicit and hands any other non-null object to PDFDestinationNamed, so callers
 * read page, fit type, coordinates or name through the same abstract accessors whatever the stored
 * form. Every newDest method only forwards to PDFDestinationExplicit. They come in two families:
 * one takes the page with float view values, the other also takes the document and uses Double
 * values.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageFit;

/**
 * A PDF Destination.
 */
public abstract class PDFDestination extends PDFCosObject {

    /**
     * Wraps the given object without checking its type; getInstance is where the kind is chosen.
     */
    protected PDFDestination(final CosObject dict) throws PDFInvalidDocumentException {

        super(dict);
    }

    /**
     * Get a {@code PDFDestination} object based on a {@code CosObject}.
     *
     * The CosObject can be a CosDictionary, a CosArray or a CosScalar.
     *
     * @param cosObj A CosDictionary, a CosArray or a CosScalar.
     * @return A {@code PDFDestination} object or {@code null} if {@code cosObj} is {@code null}.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFDestination getInstance(final CosObject cosObj) throws PDFInvalidDocumentException,
                                                                           PDFIOException,
                                                                           PDFSecurityException {

        // Stays null when cosObj is null or a PDF null object, so such input gives null rather
        // than an exception.
        PDFDestination result = null;
       	if (cosObj != null && cosObj.getType() != CosObject.t_Null) {
            // A dictionary is not treated as a destination itself. Its D entry is resolved by a
            // recursive call, so a dictionary whose D is an array gives an explicit destination,
            // and one whose D resolves to null or a PDF null gives null.
            if (cosObj.getType() == CosObject.t_Dictionary) {
                result = PDFDestination.getInstance(((CosDictionary)cosObj).get(ASName.k_D));
            }
            else if (cosObj.getType() == CosObject.t_Array) {
            	result = PDFDestinationExplicit.getInstance(cosObj);
            }
            else {
                // Anything that is neither a dictionary nor an array is cast to CosScalar and
                // treated as the name of a destination.
                result = PDFDestinationNamed.getInstance((CosScalar) cosObj);
            }
        }
        return result;
    }

    /**
     * XYZ view: in the PDF standard, the point (left, top) goes to the upper-left corner of the
     * window at the given magnification.
     */
    public static PDFDestinationExplicit newDestXYZ(final PDFPage pdfPage,
                                                    final float left,
                                                    final float top,
                                                    final float zoom)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestXYZ(pdfPage, left, top, zoom);
    }

    /**
     * Fit view: the whole page is fitted into the window, so no coordinates are taken.
     */
    public static PDFDestinationExplicit newDestFit(final PDFPage pdfPage)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFit(pdfPage);
    }

    /**
     * FitH view: the page width is fitted, with the given top coordinate at the top edge of the
     * window.
     */
    public static PDFDestinationExplicit newDestFitH(final PDFPage pdfPage,
                                                     final float top)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitH(pdfPage, top);
    }

    /**
     * FitV view: the page height is fitted, with the given left coordinate at the left edge of the
     * window.
     */
    public static PDFDestinationExplicit newDestFitV(final PDFPage pdfPage,
                                                     final float left)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitV(pdfPage, left);
    }

    /**
     * FitR view: the rectangle bounded by left, bottom, right and top is fitted into the window;
     * the argument order matches the entry order of such a destination array in the PDF standard.
     */
    public static PDFDestinationExplicit newDestFitR(final PDFPage pdfPage,
                                                     final float left,
                                                     final float bottom,
                                                     final float right,
                                                     final float top)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitR(pdfPage, left, bottom, right, top);
    }

    /**
     * FitB view: like Fit, but uses the bounding box of the page contents instead of the whole
     * page.
     */
    public static PDFDestinationExplicit newDestFitB(final PDFPage pdfPage)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitB(pdfPage);
    }

    /**
     * FitBH view: the width of the content bounding box is fitted, with the given top coordinate
     * at the window's top.
     */
    public static PDFDestinationExplicit newDestFitBH(final PDFPage pdfPage,
                                                      final float top)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitBH(pdfPage, top);
    }

    /**
     * FitBV view: the height of the content bounding box is fitted, with the given left coordinate
     * at the window's left edge.
     */
    public static PDFDestinationExplicit newDestFitBV(final PDFPage pdfPage,
                                                      final float left)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        return PDFDestinationExplicit.newDestFitBV(pdfPage, left);
    }

    /**
     * Start of the second family of factories, which also take the document and use boxed Double
     * values instead of float. Each one passes its arguments unchanged to the
     * PDFDestinationExplicit overload of the same name.
     */
    public static PDFDestinationExplicit newDestXYZ(final PDFDocument pdfDoc,
                                                    final PDFPage pdfPage,
                                                    final Double left,
                                                    final Double top,
                                                    final Double zoom)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestXYZ(pdfDoc, pdfPage, left, top,
                                                 zoom);
    }

    /**
     * Document-taking counterpart of the page-only newDestFit.
     */
    public static PDFDestinationExplicit newDestFit(final PDFDocument pdfDoc,
                                                    final PDFPage pdfPage)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFit(pdfDoc, pdfPage);
    }

    /**
     * Document-taking counterpart of newDestFitH, with top as a Double.
     */
    public static PDFDestinationExplicit newDestFitH(final PDFDocument pdfDoc,
                                                     final PDFPage pdfPage,
                                                     final Double top)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFitH(pdfDoc, pdfPage, top);
    }

    /**
     * Document-taking counterpart of newDestFitV, with left as a Double.
     */
    public static PDFDestinationExplicit newDestFitV(final PDFDocument pdfDoc,
                                                     final PDFPage pdfPage,
                                                     final Double left)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFitV(pdfDoc, pdfPage, left);
    }

    /**
     * Document-taking counterpart of newDestFitR, with the same left, bottom, right, top order.
     */
    public static PDFDestinationExplicit newDestFitR(final PDFDocument pdfDoc,
                                                     final PDFPage pdfPage,
                                                     final Double left,
                                                     final Double bottom,
                                                     final Double right,
                                                     final Double top)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFitR(pdfDoc, pdfPage, left,
                                                  bottom, right, top);
    }

    /**
     * Document-taking counterpart of newDestFitBH, with top as a Double.
     */
    public static PDFDestinationExplicit newDestFitBH(final PDFDocument pdfDoc,
                                                      final PDFPage pdfPage,
                                                      final Double top)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFitBH(pdfDoc, pdfPage, top);
    }

    /**
     * Document-taking counterpart of newDestFitBV, with left as a Double.
     */
    public static PDFDestinationExplicit newDestFitBV(final PDFDocument pdfDoc,
                                                      final PDFPage pdfPage,
                                                      final Double left)
           throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {

        return PDFDestinationExplicit.newDestFitBV(pdfDoc, pdfPage, left);
    }

    /**
     * Builds a named destination by handing the name and an explicit destination to
     * PDFDestinationNamed.newInstance. It is the only factory here that returns the named kind and
     * the only one that can throw PDFInvalidParameterException.
     */
    public static PDFDestinationNamed newDestNamed(final PDFDocument pdfDoc,
                                                   final ASString asDest,
                                                   final PDFDestinationExplicit pdfDestXyz)
           throws PDFInvalidParameterException, PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException {
        return PDFDestinationNamed.newInstance(pdfDoc, asDest, pdfDestXyz);
    }


    /**
     * Get the PDFPage this PDFDestination refers to.
     */
    public abstract PDFPage getPage() throws PDFInvalidDocumentException,
                                             PDFIOException,
                                             PDFSecurityException;
    /**
     * Fit type of the view the destination describes; getCoordinates supplies the values that go
     * with it.
     */
    public abstract PDFPageFit getPageFit() throws PDFInvalidDocumentException,
                                                   PDFIOException,
                                                   PDFSecurityException;
    /**
     * Numeric view parameters for the fit type, returned as Number objects.
     */
    public abstract Number[] getCoordinates() throws PDFInvalidDocumentException,
                                                     PDFIOException,
                                                     PDFSecurityException;
    /**
     * Name of the destination; how explicit destinations answer this is left to the subclass.
     */
    public abstract ASString getName() throws PDFIOException,
                                              PDFInvalidDocumentException,
                                              PDFSecurityException;
}
