/*
 * Name tree whose leaf values are destinations, mapping names to targets. The two overrides
 * convert between stored objects and PDFDestination in each direction. Reading goes through
 * PDFDestination.getInstance, so a stored array, dictionary or name becomes the matching
 * destination kind. Writing stores the object that the value wraps.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;

public class PDFNamedDestinations extends PDFNameTree<PDFDestination> {

    private PDFNamedDestinations(final CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Returns null for a missing or PDF null object; otherwise reuses the cached wrapper for that
     * object when one exists.
     */
    public static PDFNamedDestinations getInstance(final CosObject cosObj) throws PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }
        PDFNamedDestinations result = PDFCosObject.getCachedInstance(cosObj, PDFNamedDestinations.class);
        if (result == null) {
            result = new PDFNamedDestinations(cosObj);
        }
        return result;
    }

    /**
     * Creates a new, empty dictionary in the given document to serve as the root of the tree.
     */
    public static PDFNamedDestinations newInstance(final PDFDocument pdf)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        final CosDictionary cosDict = PDFCosObject.newCosDictionary(pdf);

        return new PDFNamedDestinations(cosDict);
    }

    @Override
    protected PDFDestination
    makeValueType(final CosObject cosObj)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        // Null or PDF-null leaves become null rather than a destination.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }

        return PDFDestination.getInstance(cosObj);
    }

    @Override
    protected CosObject
    getCosObjectFromValue(final PDFDestination value)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        // For a destination that was read from a dictionary, this is the object from its D entry,
        // not the enclosing dictionary.
        return value.getCosObject();
    }
}
