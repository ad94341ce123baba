/*
 * Turns a stored XObject into the matching typed wrapper by reading its Subtype name and
 * dispatching to the image, form or PostScript class. A second entry point accepts an existing
 * wrapper and dispatches on its underlying object, so callers can re-type a generic PDF object.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * Picks the XObject class from the stream's Subtype: Image, Form or PS.
 */
public final class PDFXObjectFactory
{
    private PDFXObjectFactory()
    {
    }

    /**
     * Null or a null object gives null; a missing or unknown Subtype throws.
     */
    public static PDFXObject getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        // Only a dictionary can carry Subtype, so other objects fail before the lookup.
        if (!(cosObject instanceof CosDictionary))
        {
            throw new PDFInvalidDocumentException("CosStream expected for an XObject");
        }
        ASName subtype = ((CosDictionary)cosObject).getName(ASName.k_Subtype);
        // Names are compared with ==, which relies on each name being a single shared ASName
        // instance.
        if (subtype == ASName.k_Image)
        {
            return PDFXObjectImage.getInstance(cosObject);
        }
        if (subtype == ASName.k_Form)
        {
            return PDFXObjectForm.getInstance(cosObject);
        }
        if (subtype == ASName.k_PS)
        {
            return PDFXObjectPostScript.getInstance(cosObject);
        }
        // Any other or absent Subtype lands here, and the message includes the name as read.
        throw new PDFInvalidDocumentException("Unknown XObject subtype " + subtype);
    }

    /**
     * The XObject over the same object as the given wrapper.
     */
    public static PDFXObject getInstance(PDFCosObject pdfCosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unwrapping means the result may be a different class from the wrapper passed in, over
        // the same object.
        return pdfCosObject == null ? null : getInstance(pdfCosObject.getCosObject());
    }
}
