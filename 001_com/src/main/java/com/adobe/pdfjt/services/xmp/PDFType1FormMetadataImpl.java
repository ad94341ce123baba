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
 * Provides a class to represent metadata for a given Type 1 form.  This
 * information is stored in the PDFCosDictionary which is passed to the
 * constructor.
 *
 */
class PDFType1FormMetadataImpl extends PDFDictionaryMetadataImpl
{
    /**
     * Only forwards to the superclass, which parses the form dictionary's metadata stream, throws
     * PDFInvalidXMLException when that fails, and registers with the listener using the dictionary
     * as key.
     */
    PDFType1FormMetadataImpl(XMPService.XMPServiceListener listener,
            PDFDocument document, MetadataOptions options, PDFCosDictionary cosDict)
            throws PDFInvalidXMLException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        super(listener, document, options, cosDict);
    }
}
