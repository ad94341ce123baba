/*
 * Hands out sequential character IDs shared across one document. getInstance looks the generator
 * up in the document's listener registry and registers a fresh one on first use, so every caller
 * for that document draws from the same counter. It uses the listener registry only as a place to
 * be stored: it ignores document messages and reports no properties.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;

public class CharacterIDGenerator implements DocumentListener
{
    private long characterIdCounter;

    private CharacterIDGenerator()
    {
        characterIdCounter = 0;
    }

    public static CharacterIDGenerator getInstance(PDFDocument document)
    {
        DocumentListener listener;
        listener = document.getListenerRegistry().getListener(CharacterIDGenerator.class);
        
        if(listener == null)
        {
            CharacterIDGenerator generator = new CharacterIDGenerator();
            document.getListenerRegistry().registerListener(CharacterIDGenerator.class,generator);
            return generator;
        }
        else
        {
            return (CharacterIDGenerator)listener;
        }
    }
    
    @Override
    public void message(DocumentMessage message) throws PDFUnableToCompleteOperationException
    {    
    }

    @Override
    public DocumentListenerProperties getProperties()
    {
        return null;
    }

    public long getNewCharacterID()
    {
        // Post-increment, so the first ID after creation or a reset is 0, then 1, 2 and so on.
        return characterIdCounter++;
    }

    public void resetCharacterID()
    {
        characterIdCounter = 0;
    }
}
