/*
 * Wraps a 3D stream so its preset views entry VA can be read and written as a PDF3DViewArray; the
 * stream data itself is left to the stream base class. Wrappers come from getInstance, which
 * reuses a cached wrapper for the same COS object and returns null for a null one.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;

/**
 * A 3D stream (Type 3D): the 3D artwork data, with its preset views (VA).
 */
public class PDF3DDStream extends PDFCosStream
{
    /**
     * Key under which the preset views array is stored in the stream dictionary.
     */
    public static final ASName k_VA = ASName.create("VA");

    private PDF3DDStream(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDF3DDStream getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDF3DDStream instance = PDFCosObject.getCachedInstance(cosObject, PDF3DDStream.class);
        if (instance == null)
        {
            instance = new PDF3DDStream(cosObject);
        }
        return instance;
    }

    /**
     * The preset views (VA), or null.
     */
    public PDF3DViewArray getPresetViewArtwork() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw VA value is handed to PDF3DViewArray.getInstance, which does the wrapping.
        return PDF3DViewArray.getInstance(getDictionaryCosObjectValue(k_VA));
    }

    /**
     * Sets the preset views (VA); null removes them.
     */
    public void setPresetViewArtwork(PDF3DViewArray views)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(k_VA, views);
    }

    /**
     * Tests only that VA is present, not what kind of object it holds.
     */
    public boolean hasPresetViewArtwork() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_VA);
    }
}
