package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Dictionary wrapper for an FDF appearance entry. A lookup reuses the cached wrapper for a Cos
 * object before making a new one.
 */
public final class FDFAppearanceRef extends PDFCosDictionary
{
    /**
     * Private constructor. Called from {@link #getInstance(CosObject)}
     *
     * @param inCosObject [in]
     *      A CosObject that represents the CosDictionary
     *      for this class.
     */
    private FDFAppearanceRef(CosObject inCosObject)
    	throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    /**
     * Returns an instance of FDFAppearanceRef that maps to the
     * specified CosObject.
     *
     * @param cosObject [in]
     *            A CosObject that represents an appearance.
     *
     * @return  (FDFAppearanceRef) an FDFAppearanceRef that maps to the
     *          specified CosObject.
     */
    public static FDFAppearanceRef
    getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException      
    {
    	// A Cos object that checkNullCosObject treats as null yields null rather than an
    	// exception.
    	if (PDFCosObject.checkNullCosObject(cosObject)==null)
    	{
    		return null;
    	}
        // Reusing the cached wrapper keeps repeated lookups of the same Cos object on one
        // instance.
        FDFAppearanceRef appearanceRef = 
        	PDFCosObject.getCachedInstance(
        		cosObject, FDFAppearanceRef.class);
        if (appearanceRef == null)
        {
            appearanceRef = new FDFAppearanceRef(cosObject);
        }
        return appearanceRef;
    }

    /**
     * Package-private. Creates a new dictionary in the given document and does not attach it
     * anywhere.
     */
    static FDFAppearanceRef
    newInstance(final PDFDocument document)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(document);
        return new FDFAppearanceRef(cosDictionary);
    }

}
