/*
 * Maps resource names to colour spaces inside a resource dictionary's ColorSpace entry.
 * itemInstantiator builds each value read through the map by calling PDFColorSpaceFactory, so an
 * entry may be a bare family name or an array. Writes go through setDictionaryValue under the
 * given key.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The ColorSpace dictionary of a resource dictionary: colour spaces keyed by resource name.
 */
public class PDFColorSpaceMap extends PDFCosDictionaryMap<PDFColorSpace>
{
    private PDFColorSpaceMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFColorSpaceMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFColorSpaceMap instance = PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceMap.class);
        if (instance == null)
        {
            instance = new PDFColorSpaceMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFColorSpaceMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFColorSpaceMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFColorSpace itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An entry may be a name such as /DeviceRGB or an array such as [/ICCBased stream], so the
        // factory decides the wrapper class rather than one fixed class.
        return PDFColorSpaceFactory.getInstance(cosObject);
    }

    /**
     * A missing key gives null.
     */
    public PDFColorSpace get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The key is checked first, so an absent name returns null without asking the base map to
        // build anything.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFColorSpace value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(key, value);
    }
}
