package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/*
 * A class to hold value of the Version Key in TrapNetworkAnnotation dictionary.
 */

public class PDFTrapNetVersion extends PDFCosArrayList<PDFCosObject>
{

    private PDFTrapNetVersion(CosObject obj)
    throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Reading an element always throws PDFUnsupportedFeatureException. The array can be wrapped
     * and passed on, but its items cannot be turned into objects here.
     */
    protected PDFCosObject
    itemInstantiator(CosObject cosObject)
    throws PDFIOException,
           PDFInvalidDocumentException, PDFSecurityException
    {
        throw new PDFUnsupportedFeatureException("PDFTrapNetVersion elements cannot be instantiated");
    }

    /**
     * Construct a PDFTrapNetVersion object from the corresponding CosArray
     *
     * @param cosObject is the CosArray object
     * @return a PDFTrapNetVersion object
     * @throws PDFInvalidDocumentException
     */
    public static PDFTrapNetVersion
    getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        PDFTrapNetVersion retVal = null;

        // A null result from checkNullCosObject yields null. Otherwise a cached wrapper is reused
        // before a new one is made.
        if(checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFTrapNetVersion.class);
            if (retVal == null)
                retVal = new PDFTrapNetVersion(cosObject);
        }

        return retVal;
    }

    /**
     * Construct a new empty PDFTrapNetVersion object.
     *
     * @param pdfDoc PDF document for which this object belongs to.
     * @return a PDFTrapNetVersion object
     * @throws PDFInvalidDocumentException
     */
    public static PDFTrapNetVersion newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new array starts empty and is wrapped without a cache lookup.
        CosArray cosArray = newCosArray(pdfDoc);

        PDFTrapNetVersion retVal = new PDFTrapNetVersion(cosArray);

        return retVal;
    }

}
