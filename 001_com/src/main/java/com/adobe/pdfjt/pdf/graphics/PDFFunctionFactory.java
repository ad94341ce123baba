/*
 * Turns a function dictionary into the wrapper class for its FunctionType, so callers get a typed
 * PDFFunction without reading the entry themselves. Types 0, 2, 3 and 4 each have their own class,
 * and any other value goes to the unknown-type wrapper.
 */
package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Picks the function class from the FunctionType entry.
 */
public final class PDFFunctionFactory
{
    private PDFFunctionFactory()
    {
    }

    /**
     * Null or a null object gives null; a dictionary of another type (or without FunctionType)
     * gives a PDFFunctionTypeUnknown, whose apply throws.
     */
    public static PDFFunction getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        if (!(cosObject instanceof CosDictionary))
        {
            // Anything other than a dictionary, such as a number or an array, is rejected here
            // rather than wrapped.
            throw new PDFInvalidDocumentException("CosDictionary expected for a function");
        }
        Integer type = ((CosDictionary)cosObject).getInt(ASName.k_FunctionType);
        // A missing FunctionType becomes -1, so the switch runs on a plain int instead of unboxing
        // null.
        int t = type == null ? -1 : type.intValue();
        switch (t)
        {
        case PDFFunction.FUNCTION_TYPE0:
            return PDFFunctionType0.getInstance(cosObject);
        case PDFFunction.FUNCTION_TYPE2:
            return PDFFunctionType2.getInstance(cosObject);
        case PDFFunction.FUNCTION_TYPE3:
            return PDFFunctionType3.getInstance(cosObject);
        case PDFFunction.FUNCTION_TYPE4:
            return PDFFunctionType4.getInstance(cosObject);
        default:
            return PDFFunctionTypeUnknown.getInstance(cosObject);
        }
    }
}
