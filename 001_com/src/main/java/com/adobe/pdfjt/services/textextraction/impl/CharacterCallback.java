package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

/**
 * Does nothing; subclasses override onCharacter to receive each character.
 */
class CharacterCallback
{

    /**
     * Callback from a character to the user of the class
     */
    void onCharacter(PDFCharacter c)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {

    }
}
