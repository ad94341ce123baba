/*
 * Presents a COS array as a typed list of PDF3DVDict entries. newInstance creates a fresh empty
 * array in the given document, while getInstance wraps an existing array, reusing a wrapper
 * returned by getCachedInstance and building a new one otherwise; it returns null when
 * checkNullCosObject does.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDF3DViewArray extends PDFCosArrayList<PDF3DVDict>
{

    private PDF3DViewArray(CosObject fBase) throws PDFInvalidDocumentException
    {
        super(fBase);
    }

    public static PDF3DViewArray newInstance(PDFDocument fDoc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(fDoc);
        return new PDF3DViewArray(array);
    }

    public static PDF3DViewArray getInstance(CosObject fBase)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(fBase) == null)
        {
            return null;
        }

        PDF3DViewArray fArray =
            PDFCosObject.getCachedInstance(fBase, PDF3DViewArray.class);

        if (fArray == null)
        {
            fArray = new PDF3DViewArray(fBase);
        }

        return fArray;
    }

    /**
     * Hook for the PDFCosArrayList base that gives each raw element its typed form; the element is
     * passed unchanged to PDF3DVDict.getInstance.
     */
    @Override
    protected PDF3DVDict itemInstantiator(CosObject fObj)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDF3DVDict.getInstance(fObj);
    }

}
