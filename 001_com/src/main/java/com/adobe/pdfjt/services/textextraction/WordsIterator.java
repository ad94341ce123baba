package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Iterate over the words in a document. The word scape iterator is a utility to
 * help process a PDF's contents. For example, some modifications may need to be
 * made on a word by word or a character by character basis.
 */
public interface WordsIterator {
    /**
     * Returns true if the iteration has more words.
     * 
     * @return boolean - true if the iteration has more words.
     */
    public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException;

    /**
     * Returns the next word in the iteration.
     * 
     * @return word - returns the next word in the iteration.
     */
    public Word next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException;

}
