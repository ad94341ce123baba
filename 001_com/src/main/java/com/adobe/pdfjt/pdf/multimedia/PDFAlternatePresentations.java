/*
 * Abstract base that subclasses extend to wrap an alternate presentation dictionary; it only hands
 * the object on to PDFCosDictionary.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * Base of the alternate presentation dictionaries (such as slide shows) of the
 * AlternatePresentations name tree.
 */
public abstract class PDFAlternatePresentations extends PDFCosDictionary
{
    /**
     * Protected, so only subclasses can wrap a dictionary.
     */
    protected PDFAlternatePresentations(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }
}
