/*
 * Types the entries of a VRI dictionary as PDFValidationRelatedInfo objects. The base map calls
 * itemInstantiator whenever it needs to turn a stored value into a typed entry. getInstance wraps
 * an existing dictionary and reuses the wrapper cached for that COS object. newInstance creates a
 * fresh empty dictionary in the document. get returns null for an absent key, and set writes an
 * entry under the given key.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The VRI dictionary of a document security store: validation-related information keyed by the
 * upper-case hex SHA-1 hash of a signature.
 */
public class PDFVRIMap extends PDFCosDictionaryMap<PDFValidationRelatedInfo>
{
    /**
     * Private, so every wrapper comes through getInstance or newInstance, and the cache lookup in
     * getInstance governs reuse.
     */
    private PDFVRIMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFVRIMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The cache is looked up by COS object and wrapper class, so the same dictionary gets the
        // same PDFVRIMap.
        PDFVRIMap instance = PDFCosObject.getCachedInstance(cosObject, PDFVRIMap.class);
        if (instance == null)
        {
            instance = new PDFVRIMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFVRIMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFVRIMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFValidationRelatedInfo itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each stored value is wrapped through PDFValidationRelatedInfo.getInstance, which applies
        // the same null and cache rules to the entry.
        return PDFValidationRelatedInfo.getInstance(cosObject);
    }

    /**
     * A missing key gives null.
     */
    public PDFValidationRelatedInfo get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // containsKey is tested first, so an absent key yields null without relying on how the
        // base get treats a missing key.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFValidationRelatedInfo value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Writes the value into this dictionary under the key, replacing any entry already stored
        // there.
        setDictionaryValue(key, value);
    }
}
