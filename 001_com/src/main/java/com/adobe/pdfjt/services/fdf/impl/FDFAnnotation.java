package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;

/**
 * FDFAnnotation is the class for representation of FDF annotations.
 *
 */
public final class FDFAnnotation
    extends PDFAnnotation
{
    /**
     * Private constructor.
     *
     * @param inCosObject ({@link com.adobe.pdfjt.core.cos.CosDictionary})
     * A CosDictionary that represents an FDF annotation.
     */
    private FDFAnnotation(
        final CosObject inCosObject)
            throws
                PDFInvalidDocumentException,
                PDFIOException,
        		PDFSecurityException
    {
        // Built over the source annotation's Cos object rather than a new dictionary.
        super(inCosObject);
    }

    /**
     * Null in gives null out. Otherwise a new wrapper is made on every call, with no cache lookup,
     * unlike the getInstance methods in this package.
     */
    public static FDFAnnotation
    newInstance(final PDFAnnotation pdfAnnotation)
            throws
                PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
	{
		if (pdfAnnotation == null){
			return null;
		}
		return new FDFAnnotation(pdfAnnotation.getCosObject());
	}

    /**
     * Asks the factory for the typed annotation on every call. The result is not cached.
     */
    public PDFAnnotation
    getPDFAnnotation()
            throws PDFInvalidDocumentException, PDFIOException,
            	PDFSecurityException
    {
        final PDFAnnotation pdfAnnot =
            PDFAnnotationFactory.getInstance(this.getCosObject());

        return (pdfAnnot);
    }

    /**
     * Returns true if this annotation has a page number entry.
     *
     * @return boolean
     */
    public boolean
    hasPageNumber()
            throws
                PDFInvalidDocumentException,
                PDFIOException,
        		PDFSecurityException
    {
        // /Page is optional, so check this before calling getPageNumber.
        return (
            this.dictionaryContains(ASName.k_Page));
    }

    /**
     * Returns the page number of the annotation.
     *
     * @return page number
     */
    public int
    getPageNumber()
            throws
                PDFInvalidDocumentException,
                PDFIOException,
        		PDFSecurityException
    {
        return (
            this.getDictionaryIntValue(
                ASName.k_Page));
    }

    /**
     * Sets the page number of the annotation.
     */
    public void
    setPageNumber(final int inPageNumber)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryIntValue(
                ASName.k_Page, inPageNumber);
    }

    /**
     * Returns the unique identification string of
     * the field to which this FDF annotation is a response.
     */
    public String
    getInReplyTo()
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        return (
            this.getDictionaryTextStringValue(ASName.k_IRT));
    }

    /**
     * Sets the unique identification string of
     * the field to which this FDF annotation is a response.
     */
    public void
    setInReplyTo(final String inInReplyTo)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
    	// A null reply target deletes /IRT instead of storing an empty or null value.
    	if (inInReplyTo == null)
    	{
    		this.removeValue(ASName.k_IRT);
    	}
    	else
    	{
	        this.setDictionaryStringValue(
		            ASName.k_IRT, inInReplyTo);    		
    	}
    }

    @Override
    public void
    transform(final ASMatrix transformationMatrix, final double rotation)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                PDFInvalidParameterException
    {
        // Runs the transform of the annotation's actual subtype, as chosen by the factory, instead
        // of the one inherited from PDFAnnotation.
        this.getPDFAnnotation().transform(transformationMatrix, rotation);
    }

}
