package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Maps character codes to CIDs.  Used for CMap creation.
 */
public interface CharCodeToCidMapper
{
    /**
     * Maps the given character code to a CID.
     *
     * @param charCode  character code
     * @return the CID for the character code
     */
     public int mapCharCode(final int charCode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

}
