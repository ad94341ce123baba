/*
 * Wraps a PDF annotation dictionary as a squiggly text-markup annotation, reached only through two
 * static factories because both constructors are private. getInstance wraps a dictionary that
 * already exists and reuses a wrapper cached for that object when there is one. newInstance builds
 * a new annotation in the given document and marks its subtype as Squiggly. Everything else, such
 * as quad points and markup fields, comes from the text-markup base class.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 *  PDFAnnotationSquiggly is the Squiggly Annotation dictionary
 */
public class PDFAnnotationSquiggly extends PDFAnnotationTextMarkup
{
    /**
     *  Initialize private PDFAnnotationSquiggly object.
     *
     *  @param cosObject underlying CosDictionary object.
     */
    private PDFAnnotationSquiggly(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(cosObject);
    }


    /**
     *  Returns PDFAnnotationSquiggly object from the specified CosObject.
     *
     *  @return PDFAnnotationSquiggly object.
     */
    public static PDFAnnotationSquiggly getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A null or absent object gives null instead of a wrapper, so callers must check the
        // result before use.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // Reusing the cached wrapper keeps one Java object per underlying dictionary for this
        // class.
        PDFAnnotationSquiggly annotSquiggly = PDFCosObject.getCachedInstance(cosObj,
                                           PDFAnnotationSquiggly.class);

        if (annotSquiggly == null)
            annotSquiggly = new PDFAnnotationSquiggly(cosObj);

        return annotSquiggly;
    }


    /**
     *  Initialize private PDFAnnotationSquiggly object.
     */
    private PDFAnnotationSquiggly(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(pdfDoc);
        // The subtype can only be written after the base constructor has created the new
        // dictionary in the document.
        setSubtype(ASName.k_Squiggly);
    }


    /**
     *  Creates and returns a PDFAnnotationSquiggly object.
     *
     *  @return PDFAnnotationSquiggly object.
     */
    public static PDFAnnotationSquiggly newInstance(
       PDFDocument pdfDoc)
       throws PDFInvalidDocumentException,
              PDFIOException,
              PDFSecurityException
    {
        return new PDFAnnotationSquiggly(pdfDoc);
    }
}
