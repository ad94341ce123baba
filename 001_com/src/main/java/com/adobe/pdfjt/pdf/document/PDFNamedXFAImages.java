package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;

/**
 * The PDFNamedXFAImages represents the Names/XFAImages entry in the
 * Names dictionary of a XFA document.
 */
public class PDFNamedXFAImages extends PDFNameTree<PDFStream>
{
    /**
     * Returns a PDFNamedXFAImages for the supplied CosObject.
     * @param  objXFAImages  The Names/XFAImages CosObject
     * @return               The PDFNamedXFAImages, or null if the CosObject 
     *                       is null
     * @throws PDFInvalidDocumentException
     */
    public static PDFNamedXFAImages getInstance(final CosObject objXFAImages)
        throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so an absent Names/XFAImages
        // entry can be passed straight through.
        if (checkNullCosObject(objXFAImages) == null) {
            return null;
        }
        // A non-null cached wrapper for this CosObject is returned unchanged, so repeated lookups
        // share one instance; only on a miss is a new wrapper built.
        PDFNamedXFAImages namedFlashAssets = 
            getCachedInstance(objXFAImages,
                                                  PDFNamedXFAImages.class);
        if (namedFlashAssets == null) {
            namedFlashAssets = new PDFNamedXFAImages(objXFAImages);
        }
        return namedFlashAssets;
    }

    /**
     * Creates a new empty Names/XFAImages object for the supplied PDFDocument.
     * @param  doc  The PDFDocument to create the Names/XFAImages for
     * @return      The created PDFNamedXFAImages object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFUnsupportedFeatureException
     * @throws PDFSecurityException
     */
    public static PDFNamedXFAImages newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFUnsupportedFeatureException,
               PDFSecurityException
    {
        //
        // Create an empty Names/XFAImages dictionary.
        //
        final CosDictionary objImages = newCosDictionary(doc);
        // The returned tree starts with no entries and is built without a cache lookup.
        return new PDFNamedXFAImages(objImages);
    }

    /**
     * Private constructor for PDFNamedXFAImages.
     * @param  objXFAImages  The Names/XFAImages CosObject
     * @throws PDFInvalidDocumentException
     */
    private PDFNamedXFAImages(final CosObject objXFAImages)
        throws PDFInvalidDocumentException
    {
        super(objXFAImages);
    }

    @Override
    protected PDFStream makeValueType(final CosObject cosObject)
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException
    {
        // A null entry value becomes a null value instead of reaching PDFStream.getInstance.
        if (checkNullCosObject(cosObject) == null) {
            return null;
        }
        // Image values are wrapped as plain PDFStream objects, the same as the other XFA name
        // trees.
        return PDFStream.getInstance(cosObject); 
    }

    @Override
    protected CosObject getCosObjectFromValue(final PDFStream value) 
        throws PDFInvalidDocumentException, 
               PDFIOException, 
               PDFSecurityException
    {
        // The value must be non-null; passing null throws NullPointerException here.
        return value.getCosObject();
    }
    
}
