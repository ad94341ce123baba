package com.adobe.pdfjt.pdf.utils;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class ContentUtil {

    /**
     * Return null if the contentStream is missing or no resources are available.
     * 
     * @param xForm
     * @param pageResources
     * @return
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static Content getContent(boolean skipChecks, PDFXObjectForm xForm, PDFResources pageResources)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // With skipChecks the form goes to Content as is, and contents and resources are not
        // tested.
        if (skipChecks) {
            return Content.newInstance(xForm);
        }

        final PDFContents contentStream = xForm.getContents();
        final PDFResources resources = xForm.getResources();
        if (xForm.getContents() == null) {
            return null;
        }
        // The form's own resources take precedence. The page resources are used only when the form
        // has none, and null is returned only when both are missing.
        if (resources == null && pageResources == null) {
            return null;
        }

        return Content.newInstance(contentStream, resources != null ? resources
                                                                   : pageResources);
    }

    /**
     * Return null if checks are not skipped and either the contentStream or resources are missing.
     * 
     * @param page
     * @return
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static Content getContent(boolean skipChecks, PDFPage page) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Unlike the form variant, there is no fallback: a page without its own resources yields
        // null unless checks are skipped.
        if (!skipChecks && (page.getContents() == null || page.getResources() == null)) {
            return null;
        }
        return Content.newInstance(page);
    }

    /**
     * Get the coordinate conversion matrix for a PDFPage, based on its CropBox and its rotation.
     * 
     * @param page
     *            pdfpage
     * @return conversion matrix
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * */
    public static ASMatrix computeMatrixFromBox(PDFPage page) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The result maps page space so that the crop box's lower-left corner is the origin, and
        // then applies the page rotation.
        final ASRectangle rCrop = getPageCropBox(page);

        // Move the crop box's lower left corner to the origin
        ASMatrix matrix = new ASMatrix(1, 0, 0, 1, -rCrop.left(), -rCrop.bottom());

        final double w = rCrop.width();
        final double h = rCrop.height();
        final PDFRotation rotate = page.getRotation();
        switch (rotate) {
        case ROTATE_90:
            // In (a b c d e f) order this maps (x, y) to (y, w - x). For a 600 wide crop box, x =
            // 600 maps to y' = 0 and x = 0 to y' = 600, so the rotated box stays non-negative.
            matrix = matrix.concat(new ASMatrix(0, -1, 1, 0, 0, w));
            break;

        case ROTATE_180:
            // Maps (x, y) to (w - x, h - y), so the crop box flips in place onto the same w by h
            // area.
            matrix = matrix.concat(new ASMatrix(-1, 0, 0, -1, w, h));
            break;

        case ROTATE_270:
            // Maps (x, y) to (h - y, x). The height offset keeps x' within 0..h.
            matrix = matrix.concat(new ASMatrix(0, 1, -1, 0, h, 0));
            break;

        // ROTATE_0 and any other value leave only the translation.
        default:
            break;
        }

        return matrix;
    }

    /**
     * Get the page's CropBox, or an unbounded rectangle if it is missing or malformed.
     * 
     * @param page
     * @return
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static ASRectangle getPageCropBox(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        final PDFRectangle pdfRectCrop = page.getCropBox();
        // An array without exactly four entries is treated like a missing box. The near-unbounded
        // rectangle is returned in its place.
        if (pdfRectCrop == null || pdfRectCrop.getCosArray().size() != 4) {
            return new ASRectangle(-Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        }

        return pdfRectCrop.getRectangle();
    }

}
