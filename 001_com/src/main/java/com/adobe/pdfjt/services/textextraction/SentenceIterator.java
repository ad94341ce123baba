package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * SentenceIterator provides access to sentences
 */
public interface SentenceIterator
{
    /**
     * @return true if sentence reader has more sentences.
     * 
     * @throws PDFFontException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
            PDFFontException;

    /**
     * @return the next sentence as a String object.
     * 
     * @throws PDFFontException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException;
}
