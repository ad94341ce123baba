/*
 * Only hasNext declares the document exceptions, since it may read objects to find the next
 * annotation. next and remove declare no checked exceptions.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Walks annotations: those of a page, a page tree, an annotation list or a field's widgets.
 * Unlike java.util.Iterator, finding the next annotation may have to read the document, so
 * hasNext can throw the document's exceptions.
 */
public interface PDFAnnotationIterator
{
    boolean hasNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    PDFAnnotation next();

    void remove();
}
