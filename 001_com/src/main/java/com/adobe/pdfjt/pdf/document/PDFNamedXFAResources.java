package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;

/**
 * The PDFNamedXFAResources represents the Names/XFAResources entry in the
 * Names dictionary of a XFA document.
 */
public class PDFNamedXFAResources extends PDFNameTree<PDFStream>
{
    /**
     * Returns a PDFNamedXFAResources for the supplied CosObject.
     * @param  objXFAResources  The Names/XFAResources CosObject
     * @return                  The PDFNamedXFAResources, or null if the 
     *                          CosObject is null
     * @throws PDFInvalidDocumentException
     */
    public static PDFNamedXFAResources getInstance(final CosObject objXFAResources)
        throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so an absent Names/XFAResources
        // entry can be passed straight through.
        if (checkNullCosObject(objXFAResources) == null) {
            return null;
        }
        // A non-null cached wrapper for this CosObject is returned unchanged, so every lookup of
        // the same entry shares one instance; a new wrapper is built only on a miss.
        PDFNamedXFAResources namedFlashAssets = 
            getCachedInstance(objXFAResources,
                                                     PDFNamedXFAResources.class);
        if (namedFlashAssets == null) {
            namedFlashAssets = new PDFNamedXFAResources(objXFAResources);
        }
        return namedFlashAssets;
    }

    /**
     * Creates a new empty Names/XFAResources object for the supplied PDFDocument.
     * @param  doc  The PDFDocument to create the Names/XFAResources for
     * @return      The created PDFNamedXFAResources object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFUnsupportedFeatureException
     * @throws PDFSecurityException
     */
    public static PDFNamedXFAResources newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFUnsupportedFeatureException,
               PDFSecurityException
    {
        //
        // Create an empty Names/XFAResources dictionary.
        //
        final CosDictionary objResources = newCosDictionary(doc);
        // The returned tree starts with no entries and is built without a cache lookup.
        return new PDFNamedXFAResources(objResources);
    }

    /**
     * Private constructor for PDFNamedXFAResources.
     * @param  objXFAResources  The Names/XFAResources CosObject
     * @throws PDFInvalidDocumentException
     */
    private PDFNamedXFAResources(final CosObject objXFAResources)
        throws PDFInvalidDocumentException
    {
        super(objXFAResources);
    }

    @Override
    protected PDFStream makeValueType(final CosObject cosObject)
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException
    {
        // A null entry value becomes a null value rather than reaching PDFStream.getInstance.
        if (checkNullCosObject(cosObject) == null) {
            return null;
        }
        // Resource values are wrapped as plain PDFStream objects, the same as the other XFA name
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
