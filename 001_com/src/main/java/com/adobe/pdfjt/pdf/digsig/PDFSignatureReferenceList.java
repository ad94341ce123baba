package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Represents a collection of {@link PDFSignatureReference PDF signature references}.
 */
public class PDFSignatureReferenceList extends PDFCosArrayList<PDFSignatureReference>
{
    /**
     * The constructor is private, so instances come only from getInstance, which reuses cached
     * wrappers, or from newInstance, which wraps a new empty array in the given document.
     */
    private PDFSignatureReferenceList(final CosObject cos_obj)
            throws PDFInvalidDocumentException
    {
        super(cos_obj);
    }

    /**
     * Gets the {@link PDFSignatureReferenceList} instance from the parameter supplied.
     *
     * @param cosObject the {@link CosObject}.
     *
     * @return the {@link PDFSignatureReferenceList} instance, null if the input is null.
     *
     * @throws PDFInvalidDocumentException if the conversion could not be performed.
     */
    public static PDFSignatureReferenceList getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosObject) == null)
            return null;

        PDFSignatureReferenceList hit = PDFCosObject.getCachedInstance(cosObject, PDFSignatureReferenceList.class);
        if (null == hit)
            hit = new PDFSignatureReferenceList(cosObject);
        return hit;
    }

    /**
     * Creates a new  {@link PDFSignatureReferenceList} instance within the given document context.
     *
     * @param document the PDF document within which the new instance is created.
     *
     * @return the new {@link PDFSignatureReferenceList} instance.
     *
     * @throws PDFInvalidDocumentException if the document is not valid.
     * @throws PDFIOException an I/O error has occurred.
     * @throws PDFSecurityException the security credentials applied to the document are insufficient to
     *                              access the requested data.
     */
    public static PDFSignatureReferenceList newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        final CosArray ca = PDFCosObject.newCosArray(document);
        return new PDFSignatureReferenceList(ca);
    }


    /**
     * Each element is wrapped through PDFSignatureReference.getInstance, so a cached CosObject
     * yields the same reference object, and a null element yields null.
     */
    @Override
    protected PDFSignatureReference itemInstantiator(final CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        return PDFSignatureReference.getInstance(cosObject);
    }
}
// End of file.
