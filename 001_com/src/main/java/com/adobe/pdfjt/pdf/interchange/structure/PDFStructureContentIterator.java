/*
 * Base type for walking the children of a structure content item, with each subclass supplying the
 * traversal. The constructor takes the parent but keeps no reference to it.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Transparent iterator over structure content items.
 *
 */
public abstract class PDFStructureContentIterator
{

    public PDFStructureContentIterator(PDFStructureContentInterface parent)
    {
    }

    public abstract boolean hasNext();
    public abstract PDFStructureContentInterface next()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
    public abstract void remove();
    public abstract boolean  isScalar();

}
