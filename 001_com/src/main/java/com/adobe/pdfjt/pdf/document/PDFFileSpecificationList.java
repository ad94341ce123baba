/*
 * Presents a COS array as a typed list of file specifications: PDFCosArrayList holds the array and
 * calls itemInstantiator to turn each element into a PDFFileSpecification.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * An array of file specifications.
 */
public class PDFFileSpecificationList extends PDFCosArrayList<PDFFileSpecification>
{
    private PDFFileSpecificationList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFFileSpecificationList getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // No array gives null rather than an empty list; a wrapper already cached for this object
        // is returned instead of a second one.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFFileSpecificationList instance = PDFCosObject.getCachedInstance(cosObject, PDFFileSpecificationList.class);
        if (instance == null)
        {
            instance = new PDFFileSpecificationList(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty array in the document.
     */
    public static PDFFileSpecificationList newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The array is created in the given document, so the list belongs to that document.
        return new PDFFileSpecificationList(PDFCosObject.newCosArray(pdfDocument));
    }

    @Override
    protected PDFFileSpecification itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each element is converted by PDFFileSpecification.getInstance; this class adds no checks
        // of its own on the element.
        return PDFFileSpecification.getInstance(cosObject);
    }
}
