/*
 * A typed list over a COS array of reader requirement dictionaries. Each element is wrapped on
 * access through itemInstantiator, which delegates to PDFReaderRequirement.getInstance.
 * newInstance makes an empty array in a document, while getInstance reuses a cached wrapper for an
 * existing array.
 */
package com.adobe.pdfjt.pdf.interactive.readerrequirements;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFReaderRequirementsArray extends PDFCosArrayList<PDFReaderRequirement>
{
    private PDFReaderRequirementsArray(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFReaderRequirementsArray newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        return new PDFReaderRequirementsArray(cosArray);
    }

    public static PDFReaderRequirementsArray getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject yields null, null is returned instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        PDFReaderRequirementsArray pdfReaderRequirementsArray = PDFCosObject
            .getCachedInstance(cosObject, PDFReaderRequirementsArray.class);

        if (pdfReaderRequirementsArray == null)
        {
            pdfReaderRequirementsArray = new PDFReaderRequirementsArray(cosObject);
        }

        return pdfReaderRequirementsArray;
    }

    /**
     * Called by the base list for each element it reads. Elements share cached
     * PDFReaderRequirement wrappers, and an element for which checkNullCosObject yields null comes
     * back as null.
     */
    @Override
    protected PDFReaderRequirement itemInstantiator(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        return PDFReaderRequirement.getInstance(cosObj);
    }

}
