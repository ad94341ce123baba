package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;

/**
 * The PDFNamedIcon represents the Names/Icon entry in the Names dictionary
 * of the document.
 */
public class PDFNamedIcon extends PDFNameTree<PDFXObject>
{
    /**
     * Returns a PDFNamedIcon for the supplied CosObject.
     * @param  objIcon  The Names/Icon CosObject
     * @return          The PDFNamedIcon, or null if the CosObject is null
     * @throws PDFInvalidDocumentException
     */
    public static PDFNamedIcon getInstance(final CosObject objIcon)
        throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so callers can pass an absent
        // Names/Icon entry straight through.
        if (checkNullCosObject(objIcon) == null) {
            return null;
        }
        // A non-null cached wrapper for the same CosObject is returned as is, so repeated lookups
        // share one instance; only on a miss is a new one built.
        PDFNamedIcon namedIcon = getCachedInstance(objIcon,
                                                   PDFNamedIcon.class);
        if (namedIcon == null) {
            namedIcon = new PDFNamedIcon(objIcon);
        }
        return namedIcon;
    }

    /**
     * Creates a new empty Names/Icon object for the supplied PDFDocument.
     * @param  doc  The PDFDocument to create the Names/Icon for
     * @return      The created PDFNamedIcon object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFUnsupportedFeatureException
     * @throws PDFSecurityException
     */
    public static PDFNamedIcon newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFUnsupportedFeatureException,
               PDFSecurityException
    {
        //
        // Create an empty Names/Icon dictionary.
        //
        final CosDictionary objIcon = newCosDictionary(doc);
        // The returned tree starts with no entries and never consults the wrapper cache.
        return new PDFNamedIcon(objIcon);
    }

    /**
     * Private constructor for PDFNamedIcon.
     * @param  objIcon  The Names/Icon CosObject
     * @throws PDFInvalidDocumentException
     */
    private PDFNamedIcon(final CosObject objIcon)
        throws PDFInvalidDocumentException
    {
        super(objIcon);
    }

    @Override
    protected PDFXObject makeValueType(final CosObject cosObject)
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException
    {
        // A null entry value maps to a null value instead of being handed to the XObject factory.
        if (checkNullCosObject(cosObject) == null) {
            return null;
        }
        // Values come back as the general PDFXObject type, unlike the XFA name trees, whose values
        // are plain PDFStream objects.
        return PDFXObjectFactory.getInstance(cosObject); 
    }

    @Override
    protected CosObject getCosObjectFromValue(final PDFXObject value) 
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException
    {
        // The value must be non-null; a null value throws NullPointerException here.
        return value.getCosObject();
    }
}
