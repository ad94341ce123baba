package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** SDK class representing an ExtGState map dictionary object. */

public class PDFExtGStateMap
     extends PDFCosDictionaryMap<PDFExtGState> {
    /**
     * Private so that wrappers come only from getInstance, which reuses a cached one, or from
     * newInstance.
     */
    private PDFExtGStateMap(final CosObject cosObject)
        throws PDFInvalidDocumentException {
        super(cosObject);
    }

    /**
     * Returns an instance of PDFExtGStateMap wrapping the
     * specified CosObject.
     *
     * @param cosDictionaryObject     The CosObject to wrap, must be type
     *                                dictionary.
     * @return the PDFExtGStateMap instance wrapping the specified
     *         CosObject, or <code>null</code> if it is null.
     * @throws PDFInvalidDocumentException if CosObject
     *                                     was a wrong type.
     */
    public static PDFExtGStateMap getInstance(
        final CosObject cosDictionaryObject)
        throws PDFInvalidDocumentException {

        // A null CosObject gives null instead of an exception, so callers must check the result
        // before use.
        if (PDFCosObject.checkNullCosObject(cosDictionaryObject) == null) {
            return null;
        }
        // A wrapper already cached for this CosObject is preferred. A new one is built only when
        // the cache lookup returns null.
        PDFExtGStateMap extGStateMap =
            PDFCosObject.getCachedInstance(cosDictionaryObject, PDFExtGStateMap.class);
        if (extGStateMap == null) {
            extGStateMap = new PDFExtGStateMap(cosDictionaryObject);
        }
        return extGStateMap;
    }

    /**
     * Each entry value is wrapped as a PDFExtGState when it is read from the map.
     */
    @Override
    protected PDFExtGState itemInstantiator(final CosObject itemOb)
        throws PDFInvalidDocumentException {
        return PDFExtGState.getInstance(itemOb);
    }

    /**
     * Returns a newly created PDFExtGStateMap instance bound to a
     * CosDictionary.
     *
     * @param newdoc  The document in which to create the PDFExtGStateMap.
     * @return newly created PDFExtGStateMap instance.
     * @throws PDFInvalidDocumentException  if the document is invalid.
     * @throws PDFIOException               if there is an error reading or
     *                                      writing the document.
     * @throws PDFSecurityException         if encountering operations not
     *                                      allowed by access rights or
     *                                      security policies.
     */
    public static PDFExtGStateMap newInstance(final PDFDocument newdoc) throws
        PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The backing dictionary is created in newdoc, so the map is tied to that document.
        final CosDictionary cos = PDFCosObject.newCosDictionary(newdoc);
        return new PDFExtGStateMap(cos);
    }

    /**
     * Sets the ExtGState with the specified key and value objects.
     *
     * @param key   The key.
     * @param value The PDFExtGState value.
     * @throws PDFInvalidDocumentException  if the document is invalid.
     * @throws PDFIOException               if there is an error reading or
     *                                      writing the document.
     * @throws PDFSecurityException         if encountering operations not
     *                                      allowed by access rights or
     *                                      security policies.
     */
    public void set(final ASName key, final PDFExtGState value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The value is stored under key and replaces any previous entry with that name.
        setDictionaryValue(key, value);
    }
}
