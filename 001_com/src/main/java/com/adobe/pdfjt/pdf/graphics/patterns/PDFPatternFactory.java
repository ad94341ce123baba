/*
 * Static factory that checks the object is a dictionary, reads its PatternType and hands the
 * object to the getInstance of the tiling or shading class.
 */
package com.adobe.pdfjt.pdf.graphics.patterns;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Picks the pattern class from the PatternType entry.
 */
public final class PDFPatternFactory
{
    private PDFPatternFactory()
    {
    }

    /**
     * Null or a null object gives null; a PatternType other than 1 or 2 throws.
     */
    public static PDFPattern getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both a Java null and a COS null object give null, so an absent pattern can be passed
        // straight in.
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        // Any other non-dictionary object is an error rather than a null result.
        if (!(cosObject instanceof CosDictionary))
        {
            throw new PDFInvalidDocumentException("CosDictionary expected for a pattern");
        }
        // A missing PatternType gives null here and falls through to the final throw, whose
        // message then reads "Unknown pattern type null".
        Integer type = ((CosDictionary)cosObject).getInt(ASName.k_PatternType);
        if (type != null && type.intValue() == 1)
        {
            return PDFPatternTiling.getInstance(cosObject);
        }
        if (type != null && type.intValue() == 2)
        {
            return PDFPatternShading.getInstance(cosObject);
        }
        throw new PDFInvalidDocumentException("Unknown pattern type " + type);
    }
}
