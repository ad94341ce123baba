/*
 * Wraps a dictionary of named pages in an FDF document and adds no accessors of its own, so
 * entries are read through the PDFCosDictionary methods it inherits. getInstance returns null for
 * a null object and otherwise reuses a cached wrapper. newInstance is package-private, so only
 * classes in this package can create a new empty dictionary of this kind.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public final class FDFNamedPages extends PDFCosDictionary
{
    private FDFNamedPages(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static FDFNamedPages getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        FDFNamedPages fdfNamedPages = null;
        if (PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            fdfNamedPages = PDFCosObject.getCachedInstance(cosObject, FDFNamedPages.class);
            if (fdfNamedPages == null)
            {
                fdfNamedPages = new FDFNamedPages(cosObject);
            }
        }
        return fdfNamedPages;
    }

    static FDFNamedPages newInstance(PDFDocument document)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(document);
        // The new dictionary belongs to the given document but is not linked from any other object
        // here; the caller must store it.
        return new FDFNamedPages(cosDictionary);
    }
}
