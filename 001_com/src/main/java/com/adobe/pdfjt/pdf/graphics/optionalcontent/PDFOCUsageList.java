/*
 * Wraps a COS array of usage dictionaries as a typed list of PDFOCUsage. getInstance wraps an
 * existing array and reuses a cached wrapper when one exists, while newInstance builds an empty
 * array in a given document. itemInstantiator turns each element into a PDFOCUsage for the base
 * list.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** Concrete Class representing an array of Optional Content Usage dictionaries
*/
public class PDFOCUsageList
    extends PDFCosArrayList < PDFOCUsage >
{
    private PDFOCUsageList(CosObject prmCosObject)
        throws PDFInvalidDocumentException
    {
        super(prmCosObject);
    }

    /** PDFUsage factory method */
    public static PDFOCUsageList getInstance(CosObject prmCosObject)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject yields null, no wrapper is built and the caller gets null.
        if (PDFCosObject.checkNullCosObject(prmCosObject) == null)
        {
            return null;
        }

        // Reusing the cached wrapper keeps one wrapper per array; a new one is made only on a
        // cache miss.
        PDFOCUsageList usageList =
            PDFCosObject.getCachedInstance(prmCosObject, PDFOCUsageList.class);

        if (usageList == null)
        {
            usageList = new PDFOCUsageList(prmCosObject);
        }

        return usageList;
    }

    /** Concrete PDFCosArrayList Item instantiator */
    @Override
    protected PDFOCUsage itemInstantiator(CosObject prmCosObject)
        throws PDFInvalidDocumentException
    {
        // An element that checkNullCosObject treats as null comes back as a null item, because
        // PDFOCUsage.getInstance returns null for it.
        return PDFOCUsage.getInstance(prmCosObject);
    }

    /** Document Level Optional Content empty PDFUsageList factory
        @param prmPDFDoc expects the modifiable document where this will be used
    */
    public static PDFOCUsageList newInstance(PDFDocument prmPDFDoc)
        throws PDFInvalidDocumentException
            , PDFIOException
            , PDFSecurityException
    {
        // The fresh array is made in prmPDFDoc, so no cache lookup is needed before wrapping it.
        CosArray cosArray = PDFCosObject.newCosArray(prmPDFDoc);
        return new PDFOCUsageList(cosArray);
    }
}
