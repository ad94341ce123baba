/*
 * Presents a PDF array as a typed list of source information dictionaries, with each element
 * wrapped as PDFSourceInfo by itemInstantiator. PDFSpiderContentSet.getSourceInfo uses both
 * factories here: getInstance when SI is already an array, and newInstance to build a one-element
 * list when SI holds a single dictionary.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFSourceInfoArray extends PDFCosArrayList<PDFSourceInfo> {
    /**
     * Private, so instances come only from newInstance or getInstance.
     */
    private PDFSourceInfoArray(final CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    public static PDFSourceInfoArray newInstance(final PDFDocument pdfDocument)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        final CosArray sourceInfo = PDFCosObject.newCosArray(pdfDocument);
        return new PDFSourceInfoArray(sourceInfo);
    }

    public static PDFSourceInfoArray getInstance(final CosObject cosObject) throws PDFInvalidDocumentException {
        // A null COS object gives null, not an empty list.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFSourceInfoArray instance =
                PDFCosObject.getCachedInstance(cosObject, PDFSourceInfoArray.class);
        if (instance == null) instance = new PDFSourceInfoArray(cosObject);
        return instance;
    }

    @Override
    protected PDFSourceInfo
    itemInstantiator(final CosObject cosObject)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {
        // Delegates to PDFSourceInfo.getInstance, so an element that already has a cached wrapper
        // comes back as that same wrapper.
        return PDFSourceInfo.getInstance(cosObject);
    }
}
