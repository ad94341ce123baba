/*
 * Presents a PDF array of spider content sets as a typed list. newInstance creates an empty array
 * in the given document, and getInstance wraps an existing one, reusing a cached wrapper when
 * there is one. Each element becomes the matching subclass through PDFSpiderContentSetFactory,
 * which picks it from the element's S name: SPS, SIS, or the unknown-subtype wrapper for any other
 * name.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A generic array of SpiderContentSet. Each member of this array must be a {@link PDFSpiderContentSet}.
 */
public class
PDFSpiderContentSetArray extends PDFCosArrayList<PDFSpiderContentSet>
{
    /**
     * Private, so instances come only from newInstance or getInstance.
     */
    private PDFSpiderContentSetArray(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSpiderContentSetArray newInstance(final PDFDocument pdfDocument)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        final CosArray spiderContentSetArray = PDFCosObject.newCosArray(pdfDocument);
        return new PDFSpiderContentSetArray(spiderContentSetArray);
    }

    public static PDFSpiderContentSetArray getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null COS object gives null, not an empty list.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFSpiderContentSetArray instance =
                PDFCosObject.getCachedInstance(cosObject, PDFSpiderContentSetArray.class);
        if (instance == null) instance = new PDFSpiderContentSetArray(cosObject);
        return instance;
    }

    @Override
    protected PDFSpiderContentSet itemInstantiator(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Going through the factory is what yields the right subclass for each element; an element
        // that is not a dictionary, or that lacks S, makes the factory throw
        // PDFInvalidDocumentException.
        return PDFSpiderContentSetFactory.getInstance(cosObject);
    }
}
