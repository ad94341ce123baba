/*
 * Wraps the FDF catalog dictionary and gives three ways to reach the content dictionary stored
 * under its FDF key. requireContent fails when that entry is absent, findContent returns null, and
 * procureContent creates and stores a new empty one. Before building a new wrapper, getInstance
 * looks in the PDFCosObject cache, so repeated lookups on one CosObject can return the same
 * wrapper.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public final class FDFCatalog extends PDFCosDictionary
{
    /**
     * Private constructor.
     * Called from {@link #getInstance(CosObject)}.
     * @param inCosObject
     *            ({@link com.adobe.pdfjt.core.cos.CosDictionary}) A CosDictionary
     *            that represents a FDF catalog.
     */
    private FDFCatalog(final CosObject inCosObject)
            throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    /**
     * Returns an instance of FDFCatalog that maps to the specified CosObject.
     *
     * @param cosObject [in]
     *   A CosObject that represents an FDFCatalog.
     *
     * @return (FDFCatalog) an FDFCatalog that maps to the specified CosObject.
     *
     * @exception PDFInvalidDocumentException if there is a bad PDF.
     */
    public static FDFCatalog
    getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
    	// When checkNullCosObject gives null for the input, no wrapper is built and null is
    	// returned; requireInstance turns that case into PDFInvalidParameterException.
    	if (PDFCosObject.checkNullCosObject(cosObject)==null)
    	{
    		return null;
    	}
        // A wrapper already cached for this CosObject is reused, and only a cache miss constructs
        // a new one.
        FDFCatalog fdfCatalog = 
        	PDFCosObject.getCachedInstance(cosObject, FDFCatalog.class);
        if (fdfCatalog == null)
        {
            fdfCatalog = new FDFCatalog(cosObject);
        }
        return (fdfCatalog);
    }

    public static FDFCatalog
    requireInstance(final CosObject cosObject)
            throws PDFInvalidParameterException,
                    PDFInvalidDocumentException      
    {
        final FDFCatalog inst = getInstance(cosObject);
        if (inst == null)
        {
            throw new PDFInvalidParameterException(
               "Required instance unable to be constructed.");
        }
        return inst;
    }

    public FDFContent
    requireContent()
            throws
            	PDFInvalidDocumentException,
            	PDFIOException,
            	PDFSecurityException
    {
        try
        {
	        return (
	            FDFContent.addToCache(
	                getDictionaryDictionaryValue(
	                    ASName.k_FDF)));
        }
        catch (final PDFInvalidParameterException exception)
        {
            // addToCache throws PDFInvalidParameterException when the FDF entry yields no content,
            // and it is rethrown as PDFInvalidDocumentException, so a catalog without content
            // counts as a bad document here.
            throw new PDFInvalidDocumentException(
                "Unable to get FDF content", exception);
        }
    }

    FDFContent
    findContent()
            throws
            	PDFInvalidDocumentException,
            	PDFIOException,
            	PDFSecurityException
    {
        // Unlike requireContent, a missing FDF entry gives null here instead of an exception,
        // which lets procureContent decide to create one.
        return FDFContent.getInstance(
            getDictionaryDictionaryValue(
                ASName.k_FDF));
    }

    public FDFContent
    procureContent()
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        FDFContent ret = findContent();
        if (ret == null)
        {
            // The new dictionary is created in the document that owns this catalog and must be
            // stored with setContent, or a later findContent would still return null and each call
            // would create another one.
            ret =
                FDFContent.newInstance(
                		FDFDocumentImpl.getFDFDocument(getCosObject()));
            setContent(ret);
        }

        return ret;
    }

    void
    setContent(final FDFContent content)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryValue(
            ASName.k_FDF,
            content);
    }

}
