/*
 * Reads and edits an explicit destination array by position: the page at index 0, the fit name at
 * 1, and the coordinates from 2 on. Every factory goes through make, which builds the array in
 * that order and writes CosNull for a missing page or coordinate. The float overloads take the
 * document from the page, so the page must be given. The Double overloads take the document
 * separately, so the page and any coordinate may be null. Getters read through element, which
 * gives null past the end, and setters write through setElement, which pads the array with nulls.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageFit;

/**
 * An explicit destination: the array [page fit coordinates...]. The page is a page object, or a
 * page number when the destination is in another document; a coordinate may be null, which
 * leaves that value unchanged.
 */
public class PDFDestinationExplicit extends PDFDestination
{
    /**
     * The array positions: the coordinates run from FIRST_COORDINATE to the end, however many
     * there are.
     */
    private static final int PAGE = 0;
    private static final int FIT = 1;
    private static final int FIRST_COORDINATE = 2;

    private PDFDestinationExplicit(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFDestinationExplicit getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFDestinationExplicit instance = PDFCosObject.getCachedInstance(cosObject, PDFDestinationExplicit.class);
        if (instance == null)
        {
            instance = new PDFDestinationExplicit(cosObject);
        }
        return instance;
    }

    /**
     * A destination [null /Fit] whose page and fit are still to be set.
     */
    public static PDFDestinationExplicit newSkeletonInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, null, PDFPageFit.Fit);
    }

    /**
     * The coordinates must come in the fit's own order: left, top and zoom for XYZ, and left,
     * bottom, right and top for FitR.
     */
    private static PDFDestinationExplicit make(PDFDocument pdfDocument, PDFPage page, PDFPageFit fit, Number... coordinates)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(pdfDocument);
        // A missing page becomes CosNull rather than being left out, so the fit name stays at
        // index 1.
        array.add(page == null ? pdfDocument.getCosDocument().createCosNull() : page.getCosObject());
        array.addName(fit.getName());
        for (Number coordinate : coordinates)
        {
            // Each number is stored as a double, and a null becomes CosNull: newDestXYZ(doc, page,
            // null, 500.0, null) gives [page /XYZ null 500 null].
            array.add(coordinate == null ? pdfDocument.getCosDocument().createCosNull()
                      : pdfDocument.getCosDocument().createCosNumeric(coordinate.doubleValue()));
        }
        return new PDFDestinationExplicit(array);
    }

    public static PDFDestinationExplicit newDestXYZ(PDFPage page, float left, float top, float zoom)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The floats are boxed for the varargs and so are never null; every coordinate of these
        // overloads is always written.
        return make(page.getPDFDocument(), page, PDFPageFit.XYZ, left, top, zoom);
    }

    public static PDFDestinationExplicit newDestFit(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.Fit);
    }

    public static PDFDestinationExplicit newDestFitH(PDFPage page, float top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitH, top);
    }

    public static PDFDestinationExplicit newDestFitV(PDFPage page, float left)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitV, left);
    }

    public static PDFDestinationExplicit newDestFitR(PDFPage page, float left, float bottom, float right, float top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitR, left, bottom, right, top);
    }

    public static PDFDestinationExplicit newDestFitB(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitB);
    }

    public static PDFDestinationExplicit newDestFitBH(PDFPage page, float top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitBH, top);
    }

    public static PDFDestinationExplicit newDestFitBV(PDFPage page, float left)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(page.getPDFDocument(), page, PDFPageFit.FitBV, left);
    }

    public static PDFDestinationExplicit newDestXYZ(PDFDocument pdfDocument, PDFPage page, Double left, Double top,
        Double zoom)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.XYZ, left, top, zoom);
    }

    public static PDFDestinationExplicit newDestFit(PDFDocument pdfDocument, PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.Fit);
    }

    public static PDFDestinationExplicit newDestFitH(PDFDocument pdfDocument, PDFPage page, Double top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.FitH, top);
    }

    public static PDFDestinationExplicit newDestFitV(PDFDocument pdfDocument, PDFPage page, Double left)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.FitV, left);
    }

    public static PDFDestinationExplicit newDestFitR(PDFDocument pdfDocument, PDFPage page, Double left, Double bottom,
        Double right, Double top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.FitR, left, bottom, right, top);
    }

    public static PDFDestinationExplicit newDestFitBH(PDFDocument pdfDocument, PDFPage page, Double top)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.FitBH, top);
    }

    public static PDFDestinationExplicit newDestFitBV(PDFDocument pdfDocument, PDFPage page, Double left)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return make(pdfDocument, page, PDFPageFit.FitBV, left);
    }

    private CosObject element(int index) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        // An index past the end gives null instead of throwing, so for the array [page] the fit
        // reads as null.
        return index < array.size() ? array.get(index) : null;
    }

    private void setElement(int index, CosObject value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        // The array is padded with CosNull up to the index: setting the fit on an empty array
        // gives [null /Fit].
        while (array.size() <= index)
        {
            array.add(getPDFDocument().getCosDocument().createCosNull());
        }
        array.set(index, value);
    }

    /**
     * The page, or null when the destination names a page number or none.
     */
    @Override
    public PDFPage getPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject page = element(PAGE);
        // Only a dictionary counts as a page; a number or CosNull gives null here, and
        // getPageNumber covers the number case.
        return page instanceof CosDictionary ? PDFPage.getInstance(page) : null;
    }

    /**
     * Null leaves the destination without a page.
     */
    public void setPage(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setElement(PAGE, page == null ? getPDFDocument().getCosDocument().createCosNull() : page.getCosObject());
    }

    /**
     * Whether the page is given as a number (a page of another document).
     */
    public boolean hasPageNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return element(PAGE) instanceof CosNumeric;
    }

    /**
     * The page number, or -1 when the page is not given as a number.
     */
    public int getPageNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject page = element(PAGE);
        // For example, [3 /Fit] gives 3.
        return page instanceof CosNumeric ? ((CosNumeric)page).intValue() : -1;
    }

    public void setPageNumber(int pageNumber) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setElement(PAGE, getPDFDocument().getCosDocument().createCosNumeric(pageNumber));
    }

    @Override
    public PDFPageFit getPageFit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject fit = element(FIT);
        return fit instanceof CosName ? PDFPageFit.getInstance(((CosName)fit).nameValue()) : null;
    }

    public void setPageFit(PDFPageFit fit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the fit name changes and the coordinates are kept, so after switching XYZ to Fit
        // the old values stay until setCoordinates is called.
        setElement(FIT, getPDFDocument().getCosDocument().createCosName(fit.getName()));
    }

    /**
     * The values after the fit, null for each null value.
     */
    @Override
    public Number[] getCoordinates() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        // Math.max keeps the size from going negative for arrays shorter than two: [page] gives an
        // empty result.
        int count = Math.max(0, array.size() - FIRST_COORDINATE);
        Number[] coordinates = new Number[count];
        for (int i = 0; i < count; i++)
        {
            CosObject value = array.get(FIRST_COORDINATE + i);
            // Non-numeric entries, including CosNull, become null: [p /XYZ 10 null 1] gives {10.0,
            // null, 1.0}.
            coordinates[i] = value instanceof CosNumeric ? Double.valueOf(array.getDouble(FIRST_COORDINATE + i)) : null;
        }
        return coordinates;
    }

    /**
     * Replaces the values after the fit; a null element is written as null.
     */
    public void setCoordinates(Number[] coordinates) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        // Everything after the fit is removed first, then a short array is padded to two, so the
        // new values always start at index 2 and an empty input leaves [page fit].
        while (array.size() > FIRST_COORDINATE)
        {
            array.remove(array.size() - 1);
        }
        while (array.size() < FIRST_COORDINATE)
        {
            array.add(getPDFDocument().getCosDocument().createCosNull());
        }
        for (Number coordinate : coordinates)
        {
            array.add(coordinate == null ? getPDFDocument().getCosDocument().createCosNull()
                      : getPDFDocument().getCosDocument().createCosNumeric(coordinate.doubleValue()));
        }
    }

    /**
     * An explicit destination has no name.
     */
    @Override
    public ASString getName()
    {
        return null;
    }
}
