package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;

/**
 * The PDFNamedXFAFlashAssets represents the Names/XFAFlashAssets entry in the
 * Names dictionary of a XFA document.
 */
public class PDFNamedXFAFlashAssets extends PDFNameTree<PDFStream>
{
    /**
     * Returns a PDFNamedXFAFlashAssets for the supplied CosObject.
     * @param  objXFAFlashAssets  The Names/XFAFlashAssets CosObject
     * @return                    The PDFNamedXFAFlashAssets, or null if the 
     *                            CosObject is null
     * @throws PDFInvalidDocumentException
     */
    public static PDFNamedXFAFlashAssets getInstance(final CosObject objXFAFlashAssets)
        throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so an absent Names/XFAFlashAssets
        // entry can be passed straight through.
        if (checkNullCosObject(objXFAFlashAssets) == null) {
            return null;
        }
        // A non-null cached wrapper for this CosObject is returned unchanged, so every lookup of
        // the same entry shares one instance; a new wrapper is built only on a miss.
        PDFNamedXFAFlashAssets namedFlashAssets = 
            getCachedInstance(objXFAFlashAssets,
                                                   PDFNamedXFAFlashAssets.class);
        if (namedFlashAssets == null) {
            namedFlashAssets = new PDFNamedXFAFlashAssets(objXFAFlashAssets);
        }
        return namedFlashAssets;
    }

    /**
     * Creates a new empty Names/XFAFlashAssets object for the supplied 
     * PDFDocument.
     * @param  doc  The PDFDocument to create the Names/XFAFlashAssets for
     * @return      The created PDFNamedXFAFlashAssets object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFUnsupportedFeatureException
     * @throws PDFSecurityException
     */
    public static PDFNamedXFAFlashAssets newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFUnsupportedFeatureException,
               PDFSecurityException
    {
        //
        // Create an empty Names/XFAFlashAssets dictionary.
        //
        final CosDictionary objFlashAssets = newCosDictionary(doc);
        // The returned tree starts with no entries and is built without a cache lookup.
        return new PDFNamedXFAFlashAssets(objFlashAssets);
    }

    /**
     * Private constructor for PDFNamedXFAFlashAssets.
     * @param  objXFAFlashAssets  The Names/XFAFlashAssets CosObject
     * @throws PDFInvalidDocumentException
     */
    private PDFNamedXFAFlashAssets(final CosObject objXFAFlashAssets)
        throws PDFInvalidDocumentException
    {
        super(objXFAFlashAssets);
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
        // Every value is wrapped as a plain PDFStream; no more specific stream type is chosen.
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
