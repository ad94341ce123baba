package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.util.List;

/**
 * ParagraphIterator provides the access to paragraphs of text in the PDF file
 * or some PDFPage.<br>
 * A paragraph is a list of words represented by Word objects.
 *
 */
public interface ParagraphIterator
{
    /**
     * Returns true if the iteration has more paragraphs in the document or on the page.
     *
     * @return true if the iteration has more paragraphs; false otherwise.
     *
     * @throws PDFFontException
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * 
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * 
     * @throws PDFSecurityException
     * 
     */
    public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException;

    /**
     * Returns the next paragraph as a List of Word objects in reading order.
     *
     * @return the paragraph as a List of Word objects in reading order.
     *
     * @throws PDFFontException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public List<List<Word>> next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
            PDFFontException;
}
