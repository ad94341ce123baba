package com.adobe.pdfjt.services.xmp;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Provides a class to represent metadata for a given page.  This information
 * is stored in the PDFCosDictionary which is passed to the constructor.
 *
 */
class PDFPageMetadataImpl extends PDFDictionaryMetadataImpl
{
    /**
     * The superclass does all the work. It parses the page dictionary's metadata stream, throwing
     * PDFInvalidXMLException on failure, and registers this object with the listener keyed by that
     * dictionary.
     */
    PDFPageMetadataImpl(XMPService.XMPServiceListener listener,
            PDFDocument document, MetadataOptions options, PDFCosDictionary cosDict)
            throws PDFInvalidXMLException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        super(listener, document, options, cosDict);
    }
}
