/*
 * Exposes a resource dictionary's Shading entries as a map from names to shading wrappers.
 * getInstance wraps an existing dictionary and reuses a prior wrapper; newInstance creates an
 * empty dictionary in a document. Each stored value becomes a PDFShading in itemInstantiator
 * through PDFShadingFactory. set writes the shading's own dictionary or stream back under the key.
 */
package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The Shading dictionary of a resource dictionary: shadings keyed by resource name.
 */
public class PDFShadingMap extends PDFCosDictionaryMap<PDFShading>
{
    private PDFShadingMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFShadingMap getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFShadingMap instance = PDFCosObject.getCachedInstance(cosObject, PDFShadingMap.class);
        if (instance == null)
        {
            instance = new PDFShadingMap(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty map in the document.
     */
    public static PDFShadingMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFShadingMap(PDFCosObject.newCosDictionary(pdfDocument));
    }

    @Override
    protected PDFShading itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The factory signals an unsupported ShadingType with PDFInvalidParameterException, which
        // this override does not declare. It is rethrown as PDFInvalidDocumentException with the
        // original as its cause, so map readers see a bad shading as a bad document.
        try
        {
            return PDFShadingFactory.getInstance(cosObject);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * A missing key gives null.
     */
    public PDFShading get(ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Guards the inherited lookup so an absent name returns null.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        return null;
    }

    public void set(ASName key, PDFShading value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // getPDFCosObject returns the shading itself for both dictionary and mesh shadings, so the
        // entry refers to the same object the caller holds.
        setDictionaryValue(key, value.getPDFCosObject());
    }
}
