package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

/**
 * This is a class which has a static method for comparing unicode strings
 * of two characters.
 *
 *
 */
class UnicodeStringComparator
{
    /**
     * Compare the unicode strings of two PDFCharacter and check if one is less than
     * or equal to the other.
     *
     * @param c1 The first character whose unicode string is to be compared.
     * @param c2 The second character whose unicode string is to be compared.
     *
     *@return <0 if c1 is less than c2.
     *        0  if c1 is equal to c2
     *        >0 if c1 is greater than c2
     *
     * @throws PDFIOException PDFIOException.
     * @throws PDFSecurityException PDFSecurityException.
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException.
     */
    static int compareUnicode(PDFCharacter c1, PDFCharacter c2)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Delegates to PDFCharacter.compareTo; checked exceptions reach the caller, and the
        // comparators here rethrow them unchecked.
        return c1.compareTo(c2);
    }
}
