/*
 * Declares the two per-character tests a word builder asks of a classifier: whether a new word
 * starts between a previous and a current character, and whether one character counts as a word
 * character.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

abstract class CharacterMatcher
{

    CharacterMatcher()
    {
    }

    abstract boolean startsNewWord(PDFCharacter preChar, PDFCharacter currChar) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    abstract boolean isWordChar(PDFCharacter currChar) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
