/*
 * Exposes a resource dictionary's XObject entries as a map from names to external object wrappers.
 * getInstance wraps an existing dictionary and reuses a prior wrapper; newInstance creates an
 * empty one in a document. Stored values become image, form or PostScript wrappers through
 * itemInstantiator and PDFXObjectFactory, and set writes a value back under a key.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The XObject dictionary of a resource dictionary: external objects keyed by resource name.
 */
public class PDFXObjectMap extends PDFCosDictionaryMap<PDFXObject>
{
    private PDFXObjectMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFXObjectMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFXObjectMap instance = PDFCosObject.getCachedInstance(cosObject, PDFXObjectMap.class);
        if (instance == null)
        {
            instance = new PDFXObjectMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFXObjectMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFXObjectMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFXObject itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A value with an unknown Subtype makes the read throw PDFInvalidDocumentException rather
        // than return null.
        return PDFXObjectFactory.getInstance(cosObject);
    }

    /**
     * A missing key gives null.
     */
    public PDFXObject get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Guards the inherited lookup so an absent name returns null.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFXObject value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike the pattern and shading maps, this passes the wrapper itself to
        // setDictionaryValue rather than its underlying object.
        setDictionaryValue(key, value);
    }
}
