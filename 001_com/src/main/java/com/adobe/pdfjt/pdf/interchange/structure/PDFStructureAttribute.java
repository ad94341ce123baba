package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * Represent an Attribute object in a StructureElement attribute dictionary.
 * Note that the only interesting thing in this class is to guarantee type safety.
 */
public class PDFStructureAttribute extends PDFCosObject
{
    /**
     * Private. The class only wraps a CosObject so that attributes are typed.
     */
    private PDFStructureAttribute(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFStructureAttribute getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        PDFStructureAttribute retVal = null;

        // A null result from checkNullCosObject gives null. Otherwise a cached wrapper is reused
        // before one is constructed.
        if(checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFStructureAttribute.class);
            if (retVal == null)
                retVal = new PDFStructureAttribute(cosObject);
        }
        return retVal;
    }

    /**
     * Accepts only a CosDictionary and wraps it directly, with no cache lookup.
     */
    public static PDFStructureAttribute newInstance(CosDictionary cosDictionary)
    throws PDFInvalidDocumentException
    {
        return new PDFStructureAttribute(cosDictionary);
    }
}
