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
 * Provides a class to represent metadata for a given ICC profile.
 * This information is stored in the PDFCosDictionary which is passed to the
 * constructor.
 *
 */
class PDFICCProfileMetadataImpl extends PDFDictionaryMetadataImpl
{
    /**
     * All loading happens in the superclass. Construction fails with PDFInvalidXMLException when
     * the profile dictionary's metadata stream does not parse, and the dictionary itself becomes
     * the listener key.
     */
    PDFICCProfileMetadataImpl(XMPService.XMPServiceListener listener,
            PDFDocument document, MetadataOptions options, PDFCosDictionary cosDict)
            throws PDFInvalidXMLException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        super(listener, document, options, cosDict);
    }
}
