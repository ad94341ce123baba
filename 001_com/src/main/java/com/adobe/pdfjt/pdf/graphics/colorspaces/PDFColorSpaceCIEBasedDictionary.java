package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A CIE based color space dictionary. The values in this dictionary are
 * quantitatively defined in the CIE color system.
 */
class PDFColorSpaceCIEBasedDictionary extends PDFCosDictionary
{
    /**
     * Creates an instance of PDFColorSpaceCIEBasedDictionary.
     *
     * @param cosObject the underlying dictionary object
     */
    private PDFColorSpaceCIEBasedDictionary(CosObject cosObject)
                                        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns null when checkNullCosObject yields null. Otherwise it reuses a cached wrapper of
     * this class for the same COS object, and constructs a new one only when none is cached.
     */
    static PDFColorSpaceCIEBasedDictionary getInstance(CosObject cosObject)
                                        throws PDFInvalidDocumentException,
                                        PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        PDFColorSpaceCIEBasedDictionary cieBasedDict = PDFCosObject.
                        <PDFColorSpaceCIEBasedDictionary>getCachedInstance(cosObject,
                                  PDFColorSpaceCIEBasedDictionary.class);
        if (cieBasedDict == null) {
            cieBasedDict = new PDFColorSpaceCIEBasedDictionary(cosObject);
        }
        return cieBasedDict;
    }
}
