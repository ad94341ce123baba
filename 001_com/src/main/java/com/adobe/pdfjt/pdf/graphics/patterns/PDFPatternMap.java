/*
 * Exposes a resource dictionary's Pattern entries as a map from names to pattern wrappers.
 * Instances come from getInstance, which wraps an existing dictionary, or from newInstance, which
 * creates an empty one in a document. Each value read through the inherited map becomes a pattern
 * object in itemInstantiator, which hands the stored object to PDFPatternFactory to pick the
 * concrete pattern kind. Writes go straight into the underlying dictionary, so the map and the
 * stored dictionary stay the same object.
 */
package com.adobe.pdfjt.pdf.graphics.patterns;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The Pattern dictionary of a resource dictionary: patterns keyed by resource name.
 */
public class PDFPatternMap extends PDFCosDictionaryMap<PDFPattern>
{
    /**
     * Private so every instance comes through getInstance or newInstance.
     */
    private PDFPatternMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFPatternMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Reuses a wrapper already made for this object, so two lookups of the same dictionary
        // yield the same PDFPatternMap.
        PDFPatternMap instance = PDFCosObject.getCachedInstance(cosObject, PDFPatternMap.class);
        if (instance == null)
        {
            instance = new PDFPatternMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFPatternMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFPatternMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFPattern itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Called for each value the inherited map reads; the choice of pattern class is left to
        // the factory.
        return PDFPatternFactory.getInstance(cosObject);
    }

    /**
     * A missing key gives null.
     */
    public PDFPattern get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Checks the key first, so an absent name yields null instead of going through the
        // inherited lookup.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFPattern value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stores the pattern's underlying object, not the wrapper; later reads of the entry go
        // back through itemInstantiator.
        setDictionaryValue(key, value.getPDFCosObject());
    }
}
