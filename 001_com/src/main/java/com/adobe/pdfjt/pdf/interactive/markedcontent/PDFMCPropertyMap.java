/*
 * Gives typed access to a Properties dictionary, built on PDFCosDictionaryMap, which uses
 * itemInstantiator to turn each stored value into a PDFMCProperty. get checks containsKey before
 * reading, so a missing key gives null, and set writes through setDictionaryValue. Wrappers come
 * either from getInstance, which looks up the cache first, or from newInstance, which builds a new
 * dictionary.
 */
package com.adobe.pdfjt.pdf.interactive.markedcontent;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The Properties dictionary of a resource dictionary: marked-content property lists keyed by
 * resource name.
 */
public class PDFMCPropertyMap extends PDFCosDictionaryMap<PDFMCProperty>
{
    private PDFMCPropertyMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFMCPropertyMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFMCPropertyMap instance = PDFCosObject.getCachedInstance(cosObject, PDFMCPropertyMap.class);
        if (instance == null)
        {
            instance = new PDFMCPropertyMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFMCPropertyMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is new, so the private constructor is used without a cache lookup.
        return new PDFMCPropertyMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFMCProperty itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Turns a stored value into the PDFMCProperty that the base map hands back from its reads.
        return PDFMCProperty.getInstance(cosObject);
    }

    /**
     * A missing key gives null.
     */
    public PDFMCProperty get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The key is checked first, so an absent key always gives null, whatever super.get does on
        // a miss.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFMCProperty value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This writes through the dictionary helper, so an existing entry under the same key is
        // replaced.
        setDictionaryValue(key, value);
    }
}
